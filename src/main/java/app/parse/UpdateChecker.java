/*
 * Finds an update download URL for the running app. The constructor reads the package name and
 * installed versionCode from the application context. parse streams a JSON array with JsonReader
 * and hands each object element to parseItem. An entry qualifies when it has a url, a version and
 * a package name equal to this app's and a whole-number version above the installed one. Its url
 * is stored in updateUrl, which stays null when no entry qualifies.
 */
package app.parse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;

import java.io.IOException;
import java.io.StringReader;

import utils.AppMain;

public final class UpdateChecker {
    /**
     * This stays 0 if the package lookup fails, so any positive version then counts as newer.
     */
    public int currentVersionCode;
    public String packageName;
    /**
     * Each qualifying entry overwrites this, so the last one in the array wins. It is not cleared
     * between parse calls.
     */
    public String updateUrl;

    public UpdateChecker() {
        Context ctx = AppMain.ctx();
        this.packageName = ctx.getPackageName();
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(this.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.currentVersionCode = versionCode;
    }

    public final void parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        StringReader stringReader = new StringReader(str);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            // A non-array top level makes Gson throw IllegalStateException, which the IOException
            // handler does not catch. It leaves parse after the finally block runs.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                MLog.d("b", "parse " + peek);
                if (JsonToken.BEGIN_OBJECT.equals(peek)) {
                    parseItem(jsonReader);
                } else {
                    // Elements that are not objects are skipped.
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close step has its own try, so a failure in one does not stop the others.
            try {
                jsonReader.endArray();
            } catch (Exception e) {
            }
            try {
                jsonReader.close();
            } catch (Exception e) {
            }
            try {
                stringReader.close();
            } catch (Exception e) {
            }
        }
    }

    // Keeps the url of an entry for this package whose version is newer than the installed one.
    public final void parseItem(JsonReader jsonReader) {
        String version = null;
        String pkgName = null;
        String url = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                MLog.d("b", "parseItem " + peek);
                if (JsonToken.NAME.equals(peek)) {
                    String nextName = jsonReader.nextName();
                    if (nextName.equals("url")) {
                        url = jsonReader.nextString();
                    } else if (nextName.equals("version")) {
                        version = jsonReader.nextString();
                    } else if (nextName.equals("package_name")) {
                        pkgName = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }
        // All three fields are needed, and the package name must match exactly.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || TextUtils.isEmpty(pkgName) || !pkgName.equals(this.packageName)) {
            return;
        }
        try {
            // The version must parse as a whole number. For example, "105" against 104 sets the
            // URL, while "1.0.5" fails to parse and is ignored.
            if (Integer.parseInt(version) > this.currentVersionCode) {
                this.updateUrl = url;
            }
        } catch (Exception e) {
        }
    }
}
