/*
 * Serves as the translation listener. It pairs each part of the source text with the matching part
 * of the translated text, stores the pairs in the database and keeps them in translations. The
 * translated text is rebuilt by joining the first string of each segment in the response, and both
 * texts are split on the same regex. Pairs are made only when both splits give the same number of
 * parts.
 */
package app.parse;

import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import androidx.collection.ArrayMap;
import listener.TranslationListener;

public final class SrcNameParser implements TranslationListener {
    /**
     * This is set only when pairs are saved, so a call that saves nothing keeps the previous
     * count.
     */
    public int savedCount;
    public ArrayList srcNameList;
    /**
     * Each source part maps to its translation, both trimmed. It is null after an early return.
     */
    public ArrayMap<String, String> translations;

    public SrcNameParser() {
        this.srcNameList = null;
    }

    // Pairs each separated source text with its translated counterpart and stores the pairs.
    @Override
    public final void parseSrcNames(String srcName, String translatedJson, String regex) {
        this.srcNameList = null;
        this.translations = null;
        if (TextUtils.isEmpty(translatedJson) || TextUtils.isEmpty(srcName)) {
            return;
        }
        // Gson throws on invalid JSON or a non-array root.
        JsonArray asJsonArray = new JsonParser().parse(translatedJson).getAsJsonArray();
        if (asJsonArray == null || asJsonArray.size() == 0) {
            return;
        }
        // The first element holds the translated segments, each segment's text at index 0
        JsonArray segments = (JsonArray) asJsonArray.get(0);
        int index = 0;
        int size = segments == null ? 0 : segments.size();
        if (size == 0) {
            return;
        }
        this.srcNameList = new ArrayList<>();
        this.translations = new ArrayMap<>();
        StringBuilder sb = new StringBuilder();
        // Segment texts are joined in order and null texts are skipped. For example, segments
        // "A\n" and "B" join to "A\nB".
        for (int i = 0; i < size; i++) {
            JsonArray segment = (JsonArray) segments.get(i);
            if ((segment == null ? 0 : segment.size()) > 0) {
                JsonElement jsonElement = segment.get(0);
                MLog.d("a", jsonElement.toString());
                if (!(jsonElement instanceof JsonNull)) {
                    sb.append(jsonElement.getAsString());
                }
            }
        }
        // The separator is a regular expression for String.split, and trailing empty parts are
        // dropped from both sides.
        String[] srcNames = srcName.split(regex);
        String[] enNames = sb.toString().split(regex);
        int length = srcNames.length;
        int length2 = enNames.length;
        // The pairing is by position, so it needs equal counts. For example, 3 source parts and 2
        // translated parts store nothing, and the list and map stay empty rather than null.
        if (length == length2) {
            while (index < length2) {
                SrcName2Oth src2Oth = new SrcName2Oth();
                String srcText = srcNames[index].trim();
                String enText = enNames[index].trim();
                src2Oth.setSrcName(srcText);
                src2Oth.setEnName(enText);
                this.srcNameList.add(src2Oth);
                // A repeated source text overwrites its map entry, while the list keeps both
                // pairs.
                this.translations.put(srcText, enText);

                index++;
            }
            DBMgr.Ins().insertSrcName2Oths(this.srcNameList);
            this.savedCount = length2;
        }
    }
}
