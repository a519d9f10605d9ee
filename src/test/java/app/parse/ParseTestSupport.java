package app.parse;

import android.database.Cursor;

import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import translator.TranslatorClient;

/**
 * The translation stand-in and reads of the store, shared by the parser tests.
 */
final class ParseTestSupport {
    private static StandInServer server;

    // Points TranslatorClient at the stand-in's translation, the server started once per test JVM.
    static synchronized void useTranslationStandIn() throws IOException {
        if (server == null) {
            server = StandInServer.start();
        }
        TranslatorClient.serviceUrl = server.url() + "/translate";
    }

    // Nothing listens there: any translation request fails.
    static void useDeadTranslationService() {
        TranslatorClient.serviceUrl = "http://127.0.0.1:1/translate";
    }

    static String storedEnName(String srcName) {
        SrcName2Oth n = DBMgr.Ins().getQueryForSrcName2Oth(srcName).findFirst();
        return n == null ? null : n.getEnName();
    }

    // The first column of each row the query returns.
    static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = DBMgr.Ins().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}
