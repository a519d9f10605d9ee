/*
 * Lays out a real horizontal RecyclerView of three fixed-size items with FilterItemDecoration
 * attached, then reads back the offsets the decoration gave each child. Measure and layout run
 * before the checks because item offsets and positions are only set during layout.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterItemDecorationTest {

    @Test
    public void addsTheDimensionToEachItemsRightOffset() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // 30 x 30 px items, so the decoration's share can be read off the left edges.
                item.setLayoutParams(new RecyclerView.LayoutParams(30, 30));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // All three items fit in 500 px, so all three are laid out as children.
                return 3;
            }
        });
        list.addItemDecoration(new FilterItemDecoration(context));
        // Exact 500 x 100 specs give the list a fixed size without attaching it to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 100);

        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            // 12dp at the default mdpi density; the other sides stay 0
            assertEquals(12, layout.getRightDecorationWidth(item));
            assertEquals(0, layout.getLeftDecorationWidth(item));
            // Each item takes 30 px plus the 12 px right offset, so the left edges step by 42: 0,
            // 42, 84.
            assertEquals(i * 42, item.getLeft());
        }
    }
}
