/*
 * RecyclerView decoration that adds a fixed right gap to every item, on top of the default
 * offsets. The gap is read once from a dimension resource, in pixels.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hdvod.cr.R;

public final class FilterItemDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset;

    public FilterItemDecoration(Context context) {
        this.rightOffset = (int) context.getResources().getDimension(R.dimen.filter_category_item_right_offset);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds rather than assigns, keeping whatever the superclass set: a base of 0 with an
        // offset of 12 gives a right inset of 12.
        outRect.right += rightOffset;
    }
}
