/*
 * Keeps the catalogue in one SQLite helper reached through Ins, which opens a fresh helper when
 * the application context changes. Each insert method writes inside a transaction, except
 * insertVodMovieDetail, which does a single insert, and relies on the tables' unique keys with
 * CONFLICT_REPLACE. getVodKinds and getVodMovies read their table once, in _id order, and keep the
 * list; no write clears it, so a caller who writes and then wants to read the new rows must call
 * the matching clear method first. Translated names are read through a SrcNameQuery that wraps the
 * private lookup. The data methods are synchronized on the one instance.
 */
package com.data.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import query.SrcNameQuery;
import utils.AppMain;

/**
 * The SQLite store of the catalogue: kinds, movies, movie details, play urls and translated names.
 * Kinds and movies read back are kept in memory until their clear...Cache method is called.
 */
public final class DBMgr extends SQLiteOpenHelper {
    /**
     * The file name in the context's database directory.
     */
    public static final String DB_NAME = "vod.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table listed in TABLES.
     */
    public static final int DB_VERSION = 1;

    public static final String T_KIND = "vod_kind";
    public static final String T_MOVIE = "vod_movie";
    public static final String T_DETAIL = "vod_movie_detail";
    public static final String T_URL = "vod_movie_url";
    public static final String T_SRC_NAME = "src_name_2_oth";

    // Rows are read back in _id order, which is the order they were inserted in.
    public static final String[] SCHEMA = {
            "CREATE TABLE " + T_KIND + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid INTEGER NOT NULL UNIQUE,"
                    + " pid INTEGER, name TEXT, ui_page_index INTEGER, cache_page_mod INTEGER,"
                    + " cache_page_index INTEGER, cache_page_total_num INTEGER, ui_page_total_num INTEGER,"
                    + " total_movie_num INTEGER)",
            "CREATE TABLE " + T_MOVIE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid INTEGER, pid INTEGER,"
                    + " mid INTEGER, title TEXT, img TEXT, play_pos INTEGER, UNIQUE (kid, pid, mid))",
            // A detail carries no movie id: it is known by its title.
            "CREATE TABLE " + T_DETAIL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, area TEXT,"
                    + " language TEXT, year TEXT, director TEXT, actor TEXT, content TEXT, img_url TEXT,"
                    + " duration TEXT, play_url_num INTEGER, page_titles TEXT)",
            "CREATE TABLE " + T_URL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid INTEGER, pid INTEGER,"
                    + " mid INTEGER, url_index INTEGER, url TEXT, UNIQUE (kid, pid, mid, url_index))",
            "CREATE TABLE " + T_SRC_NAME + " (src_name TEXT PRIMARY KEY, en_name TEXT)",
    };
    /**
     * Every table in SCHEMA must be listed here, or onUpgrade would leave it in place and
     * onCreate's CREATE TABLE for it would then fail.
     */
    public static final String[] TABLES = {T_KIND, T_MOVIE, T_DETAIL, T_URL, T_SRC_NAME};

    /**
     * The single helper; Ins replaces it when the application context changes.
     */
    private static DBMgr ins;

    public final Context ctx;
    /**
     * Null means not read yet. The getters hand out these lists themselves, so callers share them
     * and any change a caller makes shows in later reads.
     */
    private ArrayList<VODKind> kindCache;
    private ArrayList<VODMovie> movieCache;

    /**
     * Private, so every instance comes from Ins.
     */
    private DBMgr(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        this.ctx = ctx;
    }

    /**
     * Synchronized on the class, so two threads cannot each create a helper for the same context.
     */
    public static synchronized DBMgr Ins() {
        Context ctx = AppMain.ctx();
        // A new Application (each Robolectric test has one) gets the store in its own data dir.
        if (ins == null || ins.ctx != ctx) {
            if (ins != null) {
                // Closes the old helper's open database before the new one opens the file.
                ins.close();
            }
            ins = new DBMgr(ctx);
        }
        return ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no database yet; the statements run in SCHEMA's order.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Everything here can be fetched again from the server.
        for (String table : TABLES) {
            // IF EXISTS keeps a table that is missing from failing the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The tables come back empty, so stored paging state and play positions are lost.
        onCreate(db);
    }

    // Replaces all stored kinds with these, keeping their order.
    public synchronized void insertVodKinds(List<VODKind> kinds) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all the inserts commit together; if any throws, endTransaction rolls back
        // and the previous kinds stay.
        db.beginTransaction();
        try {
            db.delete(T_KIND, null, null);
            for (VODKind kind : kinds) {
                ContentValues cv = kindValues(kind);
                // kindValues leaves out kid, so it is added here for the insert.
                cv.put("kid", kind.getKid());
                // A kid repeated in the list replaces its earlier row with a new _id, so kids [3,
                // 5, 3] are read back as 5, then 3.
                db.insertWithOnConflict(T_KIND, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        MLog.d("db", "insertVodKinds " + kinds.size());
    }

    public synchronized void updateVodKind(VODKind kind) {
        // Matches on kid only and never adds a row: n is 0 when the kid is not stored. Since
        // kindValues has no kid, the key itself never changes.
        int n = getWritableDatabase().update(T_KIND, kindValues(kind), "kid = ?",
                new String[]{String.valueOf(kind.getKid())});
        MLog.d("db", "updateVodKind kid=" + kind.getKid() + " rows=" + n);
    }

    public synchronized ArrayList<VODKind> getVodKinds() {
        if (kindCache == null) {
            ArrayList<VODKind> list = new ArrayList<>();
            // Ordering by _id gives insertion order, and try-with-resources closes the cursor even
            // if a column is missing.
            try (Cursor c = getReadableDatabase().query(T_KIND, null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    VODKind k = new VODKind();
                    k.setKid(c.getInt(c.getColumnIndexOrThrow("kid")));
                    k.setPid(c.getInt(c.getColumnIndexOrThrow("pid")));
                    k.setName(c.getString(c.getColumnIndexOrThrow("name")));
                    k.setUiPageIndex(c.getInt(c.getColumnIndexOrThrow("ui_page_index")));
                    k.setCachePageMod(c.getInt(c.getColumnIndexOrThrow("cache_page_mod")));
                    k.setCachePageIndex(c.getInt(c.getColumnIndexOrThrow("cache_page_index")));
                    k.setCachePageTotalNum(c.getInt(c.getColumnIndexOrThrow("cache_page_total_num")));
                    k.setUiPageTotalNum(c.getInt(c.getColumnIndexOrThrow("ui_page_total_num")));
                    k.setTotalMovieNum(c.getInt(c.getColumnIndexOrThrow("total_movie_num")));
                    list.add(k);
                }
            }
            // An empty table is cached as an empty list and is not read again until
            // clearVodKindCache.
            kindCache = list;
        }
        return kindCache;
    }

    public synchronized void clearVodKindCache() {
        kindCache = null;
    }

    // A movie already stored under the same kind is replaced.
    public synchronized void insertVodMovies(List<VODMovie> movies) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (VODMovie m : movies) {
                ContentValues cv = new ContentValues();
                cv.put("kid", m.getKid());
                cv.put("pid", m.getPid());
                cv.put("mid", m.getMid());
                cv.put("title", m.getTitle());
                cv.put("img", m.getImg());
                cv.put("play_pos", m.getPlayPos());
                // Replacing deletes the old row and inserts a new one with a new _id, so a
                // re-inserted movie moves to the end of getVodMovies' order, and its play_pos
                // becomes the incoming value.
                db.insertWithOnConflict(T_MOVIE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        MLog.d("db", "insertVodMovies " + movies.size());
    }

    public synchronized ArrayList<VODMovie> getVodMovies() {
        // The same caching as getVodKinds: the first call reads the table and later calls return
        // the cached list.
        if (movieCache == null) {
            ArrayList<VODMovie> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query(T_MOVIE, null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    VODMovie m = new VODMovie();
                    m.setKid(c.getInt(c.getColumnIndexOrThrow("kid")));
                    m.setPid(c.getInt(c.getColumnIndexOrThrow("pid")));
                    m.setMid(c.getInt(c.getColumnIndexOrThrow("mid")));
                    m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                    m.setImg(c.getString(c.getColumnIndexOrThrow("img")));
                    m.setPlayPos(c.getInt(c.getColumnIndexOrThrow("play_pos")));
                    list.add(m);
                }
            }
            movieCache = list;
        }
        return movieCache;
    }

    public synchronized void clearVodMovieCache() {
        movieCache = null;
    }

    // A detail with the same title is replaced. Page titles are stored joined by ",".
    public synchronized void insertVodMovieDetail(VODMovieDetail d) {
        ContentValues cv = new ContentValues();
        cv.put("title", d.getTitle());
        cv.put("area", d.getArea());
        cv.put("language", d.getLanguage());
        cv.put("year", d.getYear());
        cv.put("director", d.getDirector());
        cv.put("actor", d.getActor());
        cv.put("content", d.getContent());
        cv.put("img_url", d.getImgUrl());
        cv.put("duration", d.getDuration());
        cv.put("play_url_num", d.getPlayUrlNum());
        // ["Part 1", "Part 2"] is stored as "Part 1,Part 2"; a null list is stored as NULL and an
        // empty list as "".
        cv.put("page_titles", d.getPageTitles() == null ? null : TextUtils.join(",", d.getPageTitles()));
        // Replacement goes by the UNIQUE title; SQLite lets several NULL titles coexist, so
        // details without a title are never replaced.
        getWritableDatabase().insertWithOnConflict(T_DETAIL, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // The urls of each movie in the list replace that movie's stored urls.
    public synchronized void insertVodMovieUrls(List<VODMovieUrl> urls) {
        SQLiteDatabase db = getWritableDatabase();
        // Movie keys whose old urls were already deleted during this call.
        HashSet<String> cleared = new HashSet<>();
        db.beginTransaction();
        try {
            for (VODMovieUrl u : urls) {
                String[] movie = {String.valueOf(u.getKid()), String.valueOf(u.getPid()), String.valueOf(u.getMid())};
                // The key joins kid, pid and mid, such as "1/2/7". Only the first url of each
                // movie in the list deletes that movie's old urls, so its later urls in the same
                // list are kept; movies not in the list keep theirs.
                if (cleared.add(TextUtils.join("/", movie))) {
                    db.delete(T_URL, "kid = ? AND pid = ? AND mid = ?", movie);
                }
                ContentValues cv = new ContentValues();
                cv.put("kid", u.getKid());
                cv.put("pid", u.getPid());
                cv.put("mid", u.getMid());
                cv.put("url_index", u.getUrlIndex());
                cv.put("url", u.getUrl());
                // Two urls of one movie with the same url_index in the list leave only the last.
                db.insertWithOnConflict(T_URL, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // A name already stored gets the new translation.
    public synchronized void insertSrcName2Oths(List<SrcName2Oth> names) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SrcName2Oth n : names) {
                ContentValues cv = new ContentValues();
                cv.put("src_name", n.getSrcName());
                cv.put("en_name", n.getEnName());
                // src_name is the primary key, so a name already stored gets its en_name replaced.
                db.insertWithOnConflict(T_SRC_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public SrcNameQuery<SrcName2Oth> getQueryForSrcName2Oth(String srcName) {
        // The lookup is findSrcName2Oth, passed as a method reference bound to this store,
        // together with the name to look up.
        return new SrcNameQuery<>(this::findSrcName2Oth, srcName);
    }

    /**
     * Synchronized on the same instance as the writes. It returns null when no row has this name.
     */
    private synchronized SrcName2Oth findSrcName2Oth(String srcName) {
        try (Cursor c = getReadableDatabase().query(T_SRC_NAME, new String[]{"src_name", "en_name"},
                "src_name = ?", new String[]{srcName}, null, null, null, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            SrcName2Oth n = new SrcName2Oth();
            // Indices 0 and 1 follow the order of the projection above.
            n.setSrcName(c.getString(0));
            n.setEnName(c.getString(1));
            return n;
        }
    }

    /**
     * Shared by insert and update; it leaves out kid so that an update cannot change a kind's key.
     */
    private static ContentValues kindValues(VODKind kind) {
        ContentValues cv = new ContentValues();
        cv.put("pid", kind.getPid());
        cv.put("name", kind.getName());
        cv.put("ui_page_index", kind.getUiPageIndex());
        cv.put("cache_page_mod", kind.getCachePageMod());
        cv.put("cache_page_index", kind.getCachePageIndex());
        cv.put("cache_page_total_num", kind.getCachePageTotalNum());
        cv.put("ui_page_total_num", kind.getUiPageTotalNum());
        cv.put("total_movie_num", kind.getTotalMovieNum());
        return cv;
    }
}
