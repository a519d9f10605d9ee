/*
 * Turns a category response into a list of VODKind rows and saves it. An "all" entry comes first,
 * with the same paging defaults as every parsed category. Each category name is a "/"-separated
 * pair, and the part used depends on the device region. Outside China the chosen names are sent as
 * one newline-separated text for translation, and any translation found replaces the name. The
 * list is written to the database and the kind cache is cleared only when the response holds at
 * least one category entry.
 */
package app.parse;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hdvod.cr.R;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import java.util.Map;
import app.util.RegionUtils;
import translator.TranslatorClient;

public final class KindParser {
    public JsonParser parser = new JsonParser();

    public final void parseKinds(Context ctx, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Gson throws if the text is not valid JSON or if its root is not an object, so such input
        // leaves this method by exception rather than through the null check.
        JsonObject jsonObject = this.parser.parse(str).getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        boolean isCN = RegionUtils.isChina(ctx);
        boolean notCN = !isCN;

        MLog.d("d", String.format("VODKindParser isCN=%b", isCN));
        JsonObject data = JsonHelper.getJsonObject(jsonObject, "data");
        JsonArray arr = data == null ? null : JsonHelper.getJsonArray(data, "category");
        int size = 0;
        ArrayList<VODKind> arrayList = new ArrayList<>();
        // The synthetic "all" entry has kid -5 and pid 0 and is never translated.
        VODKind vodKind = new VODKind();
        vodKind.setPid(0);
        vodKind.setKid(-5);
        vodKind.setName(ctx.getString(R.string.all));
        vodKind.setUiPageIndex(-1);
        vodKind.setCachePageMod(0);
        vodKind.setCachePageIndex(-1);
        vodKind.setCachePageTotalNum(0);
        vodKind.setUiPageTotalNum(0);
        vodKind.setTotalMovieNum(0);
        arrayList.add(vodKind);
        if (arr != null) {
            size = arr.size();
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            try {
                JsonObject obj = (JsonObject) arr.get(i);
                String name = JsonHelper.getString(obj, "name");
                // Names come as "local/other"; outside China the second part is used
                String[] names = name.split("/");
                int len = names.length;
                // A category without "pid" gets -5, and one without "id" gets kid 0.
                int pid = JsonHelper.getInt(obj, "pid", -5);
                int id = JsonHelper.getInt(obj, "id", 0);

                VODKind kindItem = new VODKind();
                kindItem.setPid(pid);
                kindItem.setKid(id);
                // For example, "A/B" gives "B" outside China and "A" in China. A name without "/"
                // is used whole in both regions.
                kindItem.setName(len > 1 ? names[notCN ? 1 : 0] : names[0]);
                // Chosen names are collected one per line in list order, so the text sent for
                // translation splits on the same "\n" separator passed below.
                builder.append(kindItem.getName()).append("\n");
                kindItem.setUiPageIndex(-1);
                kindItem.setCachePageMod(0);
                kindItem.setCachePageIndex(-1);
                kindItem.setCachePageTotalNum(0);
                kindItem.setUiPageTotalNum(0);
                kindItem.setTotalMovieNum(0);
                arrayList.add(kindItem);
                MLog.d("d", kindItem.toString());
            } catch (Exception e) {
                // An entry whose handling throws adds no row and no line to the text for
                // translation, and the loop goes on with the next entry.
                continue;
            }
        }
        if (!isCN) { //如果是中国地区,那么不用翻译
            TranslatorClient client = TranslatorClient.getInstance();
            String paramstr = ctx.getString(R.string.google_translation_tl_params);
            SrcNameParser parser = new SrcNameParser();
            Map<String, String> translations = client.translate(builder.toString(), paramstr, "\n", parser);
            if (translations != null) {
                // The index is offset by one so the "all" entry at position 0 is skipped. Each
                // name is looked up by its current text, and an empty or missing translation keeps
                // it.
                for (int i = 0; i < arrayList.size() - 1; i++) {
                    VODKind k = arrayList.get(i + 1);
                    String translated = translations.getOrDefault(k.getName(), null);
                    if (!TextUtils.isEmpty(translated)) {
                        k.setName(translated);
                    }
                }
            }
        }
        // The guard uses the number of raw entries, not of rows built. An empty or missing
        // category array therefore writes nothing, not even the "all" entry.
        if (size > 0) {
            DBMgr.Ins().insertVodKinds(arrayList);
            DBMgr.Ins().clearVodKindCache();
        }
    }
}
