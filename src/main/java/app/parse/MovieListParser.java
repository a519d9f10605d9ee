/*
 * Parses one page of a movie list response for a kind into VODMovie rows and saves them. When the
 * reported total differs from the kind's stored total, or on refresh, it recomputes the kind's
 * cache and UI page counts and indexes and saves the kind. Image paths that do not start with
 * "http" are prefixed with the host resource. Outside China each title is replaced first from
 * stored source-to-English pairs, and titles without a stored pair are sent for translation in
 * batches of about 1000 characters. The rows built are exposed in movies and usedCache, both reset
 * at the start of each call.
 */
package app.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hdvod.cr.R;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import androidx.collection.ArrayMap;
import java.util.Map;
import query.SrcNameQuery;
import app.util.RegionUtils;
import translator.TranslatorClient;

public final class MovieListParser {
    public JsonParser parser = new JsonParser();
    /**
     * This becomes true only when the total shrank and the kind's cache page index was at or past
     * the new number of cache pages, which moves the kind to its last pages.
     */
    public boolean usedCache;
    /**
     * This is null after an early return. Otherwise it holds the rows built by the last call, and
     * it is the same list that is inserted.
     */
    public ArrayList<VODMovie> movies;

    public final void parseMovies(Context ctx, String str, VODKind kind, boolean refresh) {
        this.movies = null;
        this.usedCache = false;
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Gson throws on invalid JSON or a non-object root, so that input leaves by exception.
        JsonObject json = this.parser.parse(str).getAsJsonObject();
        if (json == null) {
            return;
        }
        DBMgr db = DBMgr.Ins();
        JsonObject data = JsonHelper.getJsonObject(json, "data");
        JsonArray list = data == null ? null : JsonHelper.getJsonArray(data, "list");
        int count = list == null ? 0 : list.size();

        MLog.d("e", String.format("VODMovieParser parse %d movies", count));
        int totalCount = JsonHelper.getInt(data, "totalCount", 0);
        int oldTotalCount = kind.getTotalMovieNum();
        // Pages hold 12 movies and a cache fetch holds 12 pages, or 144 movies. The kind with kid
        // -1 uses 8 per page and 96 per fetch.
        int cacheNumPerTime = 12 * 12;
        int uiNumPerPage = 12;
        if (kind.getKid() == -1) {
            cacheNumPerTime = 8 * 12;
            uiNumPerPage = 8;
        }
        if ((oldTotalCount != totalCount) || refresh) {
            // Both page counts are rounded up. For example, a total of 300 with 144 per fetch
            // gives 2 full cache pages and a remainder of 12, so 3 cache pages. With 12 per page
            // it gives 25 UI pages and a remainder of 0.
            int numOfCachePages = totalCount / cacheNumPerTime;
            int modPageOfCaches = totalCount % cacheNumPerTime;
            if (modPageOfCaches != 0) {
                numOfCachePages++;
            }
            int numOfUIPages = totalCount / uiNumPerPage;
            int modPageOfUIs = totalCount % uiNumPerPage;
            if (modPageOfUIs != 0) {
                numOfUIPages++;
            }
            // A zero total or a refresh resets the UI index to -1 and the cache index to 1.
            if (totalCount == 0 || refresh) {
                kind.setUiPageIndex(-1);
                kind.setCachePageIndex(1);
            } else if (totalCount < oldTotalCount) {
                // Only a shrinking total can move the indexes. For example, if the total goes from
                // 300 to 150, there are 2 cache pages and 13 UI pages. A cache index of 3 then
                // becomes 2, and the UI index becomes 12. A growing total leaves the indexes as
                // they were.
                if (kind.getCachePageIndex() >= numOfCachePages) {
                    kind.setUiPageIndex(numOfUIPages > 1 ? numOfUIPages - 1 : -1);
                    kind.setCachePageIndex(numOfCachePages);
                    this.usedCache = true;
                }
            }
            kind.setCachePageMod(modPageOfCaches);
            kind.setCachePageTotalNum(numOfCachePages);
            kind.setUiPageTotalNum(numOfUIPages);
            kind.setTotalMovieNum(totalCount);
            // The kind row is updated before the kind cache is cleared.
            db.updateVodKind(kind);
            db.clearVodKindCache();
        }
        int kindId = kind.getKid();
        int kindPid = kind.getPid();
        ArrayList<VODMovie> arrayList = this.movies = new ArrayList<>(count);
        StringBuilder builder;
        ArrayList<StringBuilder> titleList = new ArrayList<>(0);
        int needTranslateNum = 0;
        boolean isCN = RegionUtils.isChina(ctx);

        builder = new StringBuilder();
        SparseIntArray originMap = new SparseIntArray();
        String host = ctx.getString(R.string.cr_host);
        // One query object is made once and re-filtered for each title.
        SrcNameQuery<SrcName2Oth> snQuery = db.getQueryForSrcName2Oth("");
        for (int i = 0; i < count; i++) {
            JsonObject movieJo;
            VODMovie oVODMovie;
            try {
                // Titles to translate are sent in batches of about 1000 characters
                if (builder.length() >= 1000) {
                    titleList.add(builder);
                    builder = new StringBuilder();
                }
                movieJo = (JsonObject) list.get(i);
                oVODMovie = new VODMovie();
                String title = JsonHelper.getString(movieJo, "title");
                oVODMovie.setTitle(title);
                oVODMovie.setMid(JsonHelper.getInt(movieJo, "id", 0));
                String img = JsonHelper.getString(movieJo, "img");
                if (!TextUtils.isEmpty(img)) {
                    // Any image already starting with "http", https included, is kept as it came.
                    if (!img.startsWith("http")) {//如果不是http做头,那么加上host
                        img = String.format("%s%s", host, img);
                    }
                }
                oVODMovie.setImg(img);
                oVODMovie.setKid(kindId);
                oVODMovie.setPid(kindPid);
                oVODMovie.setPlayPos(-1);
                if (!isCN) {//如果不是中国地区
                    // A stored English name is used without a request. Only titles without one are
                    // queued for translation.
                    snQuery.filter(oVODMovie.getTitle());
                    SrcName2Oth bean = snQuery.findFirst();
                    String enName = bean == null ? "" : bean.getEnName();
                    if (!TextUtils.isEmpty(enName)) {
                        oVODMovie.setTitle(enName);
                    } else {
                        builder.append(oVODMovie.getTitle());
                        builder.append("\n");
                        // Maps the n-th title to translate to the movie's index in arrayList, which
                        // leaves out the entries that failed.
                        originMap.put(needTranslateNum, arrayList.size());
                        needTranslateNum++;
                    }
                }
                arrayList.add(oVODMovie);
                MLog.d("e", oVODMovie.toString());
            } catch (Exception e) {
            }
        }
        // The last batch is added even when empty. It is sent only when at least one title needs
        // translation.
        titleList.add(builder);

        // An empty list writes no movies. movies is then an empty list, not null.
        if (count > 0) {
            if (needTranslateNum > 0) {
                String tlParam = ctx.getString(R.string.google_translation_tl_params);
                TranslatorClient tc = TranslatorClient.getInstance();
                SrcNameParser parser = new SrcNameParser();
                int size = titleList.size();
                // The results of all batches are merged into one map keyed by the source title.
                Map<String, String> translations = new ArrayMap<>();
                for (int j = 0; j < size; j++) {
                    ArrayMap<String, String> chunk = tc.translate(titleList.get(j).toString(), tlParam, "\n", parser);
                    if (chunk != null) {
                        translations.putAll(chunk);
                    }
                }
                for (int i = 0; i < needTranslateNum; i++) {
                    int j = originMap.get(i);
                    VODMovie m = arrayList.get(j);
                    // The title is still the source text here, so it matches the keys sent for
                    // translation. A missing translation keeps it.
                    String enTitle = translations.getOrDefault(m.getTitle(), null);
                    if (!TextUtils.isEmpty(enTitle)) {
                        m.setTitle(enTitle);
                    }
                }
            }
            db.insertVodMovies(this.movies);
            db.clearVodMovieCache();
        }
    }

    /**
     * Reads only data.totalCount, with 0 for empty text or a missing value, and leaves movies and
     * usedCache untouched.
     */
    public final int parseTotalCount(String str) {
        int totalCount;
        if (TextUtils.isEmpty(str)) {
            totalCount = 0;
        } else {
            JsonObject jsonObject = this.parser.parse(str).getAsJsonObject();
            if (jsonObject == null) {
                totalCount = 0;
            } else {
                totalCount = JsonHelper.getInt(JsonHelper.getJsonObject(jsonObject, "data"), "totalCount", 0);
            }
        }

        return totalCount;
    }
}
