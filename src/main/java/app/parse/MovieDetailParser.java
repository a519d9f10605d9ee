/*
 * Builds a movie's detail record and its play URLs from a detail response, then stores both. A
 * single "url" field gives one play URL, and otherwise each element of "vurl" gives one URL tagged
 * with the movie's kid, pid and mid. The URLs are also summarised as page titles in groups of 40.
 * Outside China the text fields are translated in one request joined by blank lines, and content
 * too long for that request is translated separately in 5000-character chunks. A missing root,
 * "data" or "detail" object ends the call before anything is written.
 */
package app.parse;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hdvod.cr.R;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import java.util.Map;
import app.util.RegionUtils;
import translator.TranslatorClient;

public final class MovieDetailParser {
    public JsonParser parser = new JsonParser();

    /**
     * vodMovie only supplies the kid, pid and mid copied onto every URL row; it is not changed
     * here.
     */
    public final void parseMovieDetail(Context ctx, VODMovie vodMovie, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Gson throws if the JSON is invalid or its root is not an object, so that case leaves by
        // exception before the null check.
        JsonObject rootO = this.parser.parse(json).getAsJsonObject();
        if (rootO == null) {
            return;
        }
        VODMovieDetail vodMovieDetail = new VODMovieDetail();
        JsonObject data = JsonHelper.getJsonObject(rootO, "data");
        if (data == null) {
            return;
        }
        JsonObject jsonObject = JsonHelper.getJsonObject(data, "detail");
        if (jsonObject == null) {
            return;
        }
        DBMgr dbMgr = DBMgr.Ins();

        String title = JsonHelper.getString(jsonObject, "title");
        String language = JsonHelper.getString(jsonObject, "language");
        String area = JsonHelper.getString(jsonObject, "area");
        String director = JsonHelper.getString(jsonObject, "director");
        String content = JsonHelper.getString(jsonObject, "content");
        String actor = JsonHelper.getString(jsonObject, "actor");

        vodMovieDetail.setTitle(title);
        vodMovieDetail.setArea(area);
        vodMovieDetail.setLanguage(language);
        vodMovieDetail.setYear(JsonHelper.getString(jsonObject, "year"));
        vodMovieDetail.setDirector(director);
        vodMovieDetail.setActor(actor);
        vodMovieDetail.setContent(content);
        vodMovieDetail.setImgUrl(JsonHelper.getString(jsonObject, "img"));
        // The "long" value, or 0 when absent, is formatted through the detail_duration_fmt string
        // resource.
        vodMovieDetail.setDuration(ctx.getString(R.string.detail_duration_fmt, JsonHelper.getInt(jsonObject, "long", 0)));

        ArrayList<VODMovieUrl> urls = new ArrayList();
        String playUrl = JsonHelper.getString(jsonObject, "url");
        // A non-empty "url" takes precedence, and the "vurl" array is read only when it is empty.
        if (TextUtils.isEmpty(playUrl)) {
            JsonArray jsonArray = JsonHelper.getJsonArray(jsonObject, "vurl");
            int count = jsonArray == null ? 0 : jsonArray.size();

            // The URL count is the array size, and each URL's index is its position in the array,
            // starting at 0.
            vodMovieDetail.setPlayUrlNum(count);
            for (int i = 0; i < count; ++i) {
                JsonObject urlObject = jsonArray.get(i).getAsJsonObject();
                VODMovieUrl vodMovieUrl = new VODMovieUrl();
                vodMovieUrl.setUrl(JsonHelper.getString(urlObject, "url"));
                vodMovieUrl.setUrlIndex(i);
                vodMovieUrl.setKid(vodMovie.getKid());
                vodMovieUrl.setPid(vodMovie.getPid());
                vodMovieUrl.setMid(vodMovie.getMid());
                urls.add(vodMovieUrl);
                MLog.d("c", vodMovieUrl.toString());
            }
        } else {

            // The single-URL case always has one URL, at index 0.
            vodMovieDetail.setPlayUrlNum(1);
            VODMovieUrl urlBeans = new VODMovieUrl();
            urlBeans.setUrl(playUrl);
            urlBeans.setUrlIndex(0);
            urlBeans.setKid(vodMovie.getKid());
            urlBeans.setPid(vodMovie.getPid());
            urlBeans.setMid(vodMovie.getMid());
            urls.add(urlBeans);
            MLog.d("c", urlBeans.toString());
        }
        ArrayList<String> titles = new ArrayList();
        // Page titles group urls by 40. For example, 95 urls gives fullPageNum = 2 full pages,
        // "1-40" and "41-80", and pageNum = 3. The extra page is "81-95". With 0 urls there are no
        // titles.
        int fullPageNum = vodMovieDetail.getPlayUrlNum() / 40;
        int pageNum = vodMovieDetail.getPlayUrlNum() % 40 != 0 ? fullPageNum + 1 : fullPageNum;
        for (int page = 0; page < fullPageNum; ++page) {
            int n = page * 40;
            int n2 = n + 40;
            if (n2 > vodMovieDetail.getPlayUrlNum()) {
                n2 = vodMovieDetail.getPlayUrlNum();
            }

            titles.add(String.format("%d-%d", n + 1, n2));
        }
        // This runs at most once, because pageNum - fullPageNum is 0 or 1.
        for (int i = 0; i < pageNum - fullPageNum; i++) {//完成小数部分
            int n = fullPageNum * 40;
            int n2 = n + 40;
            // For the partial page the end is always clamped to the URL count, because the
            // remainder is below 40.
            if (n2 > vodMovieDetail.getPlayUrlNum()) {
                n2 = vodMovieDetail.getPlayUrlNum();
            }

            titles.add(String.format("%d-%d", n + 1, n2));
        }
        // The translation below runs only outside China. Inside China the detail keeps the
        // response text as it is.
        if (!RegionUtils.isChina(ctx)) {
            //如果是中国地区,那么不用翻译
            String tlParams = ctx.getString(R.string.google_translation_tl_params);
            TranslatorClient tc = TranslatorClient.getInstance();
            SrcNameParser parser = new SrcNameParser();
            StringBuilder builder = new StringBuilder();
            // Fields are joined by blank lines, the same "\n\n" separator passed to translate, so
            // the result can be paired back field by field.
            builder.append(title).append("\n\n");
            builder.append(language).append("\n\n");
            builder.append(area).append("\n\n");
            builder.append(director).append("\n\n");
            builder.append(actor).append("\n\n");
            // The limit counts the five joined fields plus content. For example, 300 characters of
            // fields plus 4800 of content gives 5100, so content is chunked and left out of the
            // main request.
            final int preLen = builder.length() + (TextUtils.isEmpty(content) ? 0 : content.length());
            if (preLen > 5000) {
                // Too long for one request: the content is translated on its own, in chunks
                StringBuilder contentBuilder = new StringBuilder();
                int contentLen = TextUtils.isEmpty(content) ? 0 : content.length();
                // The number of chunks is the content length divided by 5000 and rounded up. For
                // example, 12000 characters gives 2 + 1 = 3 chunks: 0-5000, 5000-10000 and
                // 10000-12000.
                int count = (contentLen / 5000);
                if (contentLen % 5000 != 0) {
                    count++;
                }
                int begin;
                int end;
                for (int i = 0; i < count; i++) {
                    begin = 5000 * i;
                    end = begin + 5000;
                    if (end > contentLen)
                        end = contentLen;
                    String subContent = content.substring(begin, end);
                    // Each chunk is its own translate call, and chunks are appended in order so
                    // the content keeps its sequence.
                    Map<String, String> translations = tc.translate(subContent, tlParams, "\n\n", parser);
                    if (translations != null) {
                        // Each chunk's translation is looked up by the whole chunk text. A chunk
                        // without one is kept as it came.
                        String translatedPart = translations.getOrDefault(subContent, null);
                        contentBuilder.append(TextUtils.isEmpty(translatedPart) ? subContent : translatedPart);
                    } else {
                        contentBuilder.append(subContent);
                    }
                }

                String translatedContent = contentBuilder.toString();
                if (!TextUtils.isEmpty(translatedContent)) {
                    vodMovieDetail.setContent(translatedContent);
                }
            } else {
                // In the short case the content goes last, so one request covers all six fields.
                builder.append(content);
            }

            String translateInput = builder.toString();
            Map<String, String> translations = tc.translate(translateInput, tlParams, "\n\n", parser);
            if (translations != null) {
                // A field without a translation becomes null here. The guarded setters below then
                // leave the response text already stored in the detail.
                title = translations.getOrDefault(title, null);
                language = translations.getOrDefault(language, null);
                area = translations.getOrDefault(area, null);
                director = translations.getOrDefault(director, null);
                actor = translations.getOrDefault(actor, null);
                // In the chunked case the content was never added to the input, so this branch is
                // skipped and the chunked result set above stays.
                if (content != null && translateInput.contains(content)) {//如果内容没有过长,那么翻译内容就包含其中
                    content = translations.getOrDefault(content, null);
                    if (!TextUtils.isEmpty(content)) {
                        vodMovieDetail.setContent(content);
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    vodMovieDetail.setTitle(title);
                }
                if (!TextUtils.isEmpty(language)) {
                    vodMovieDetail.setLanguage(language);
                }
                if (!TextUtils.isEmpty(area)) {
                    vodMovieDetail.setArea(area);
                }
                if (!TextUtils.isEmpty(director)) {
                    vodMovieDetail.setDirector(director);
                }
                if (!TextUtils.isEmpty(actor)) {
                    vodMovieDetail.setActor(actor);
                }
            }
        }
        // Page titles are set whether or not translation ran. The detail is inserted before its
        // URLs.
        vodMovieDetail.setPageTitles(titles);
        dbMgr.insertVodMovieDetail(vodMovieDetail);
        dbMgr.insertVodMovieUrls(urls);
    }
}
