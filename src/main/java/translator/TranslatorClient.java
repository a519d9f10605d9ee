package translator;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.parse.SrcNameParser;
import listener.TranslationListener;

/**
 * Sends text to the translation service and hands the answer to a listener.
 */
public final class TranslatorClient {
    // The translation service. StartApp and tests point it at the local stand-in.
    public static String serviceUrl = "https://translate.googleapis.com/translate_a/single";

    private static TranslatorClient instance;

    public static synchronized TranslatorClient getInstance() {
        if (instance == null) {
            instance = new TranslatorClient();
        }
        return instance;
    }

    /**
     * GETs serviceUrl?params&q=text and passes the JSON to listener.parseSrcNames(text, json,
     * separator). Returns the source-to-translation pairs the listener made, or null when the
     * text is empty or nothing usable came back.
     */
    public ArrayMap<String, String> translate(String text, String params, String separator, TranslationListener listener) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String url;
        try {
            url = serviceUrl + "?" + params + "&q=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String json = OKHttpUtils.getIns().getUrlStr(url);
        if (TextUtils.isEmpty(json)) {
            MLog.e("t", "translate: no answer from " + serviceUrl);
            return null;
        }
        try {
            listener.parseSrcNames(text, json, separator);
        } catch (RuntimeException e) {
            // An answer that is not the expected JSON translates nothing.
            MLog.e("t", "translate: unreadable answer " + e);
            return null;
        }
        return listener instanceof SrcNameParser ? ((SrcNameParser) listener).translations : null;
    }
}
