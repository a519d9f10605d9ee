/*
 * Reads a login response JSON string with Gson's streaming JsonReader, keeping the top-level code
 * and msg and handing the data object's app, client and server members to parseApp, parseClient
 * and parseServer. Those write their results into the UsrInfo and HostUtil singletons and the
 * AppAdapter store. parseApp can go on through parseUpgrade and parseUpgradeEntry to fill
 * updateList with newer app versions. Each nested parser consumes its own object or array and
 * closes it in a finally block, so the caller's reader resumes after that value. parseResponse
 * must run before the getters, and it ends by mapping code to UsrInfo login flags.
 */
package app.heart;

import utils.StringUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class LoginResponseParser {
    /**
     * Used only by parseUpgrade to read the configured package and tip arrays; reset sets it to
     * null.
     */
    public AppAdapter adapter;
    public Context context;
    /**
     * Holds the UpdateApp items appended by parseUpgradeEntry; parseResponse replaces it with a
     * fresh list on every call and reset sets it to null.
     */
    public ArrayList<UpdateApp> updateList;

    /**
     * Stays -1 when the input is empty or no integer code value is read; after a non-empty parse
     * that finds no code, the default branch below marks the login as failed.
     */
    public int code = -1;
    public String message;

    public LoginResponseParser(Context context) {
        this.context = context;
        this.adapter = AppAdapter.getInstance(context);
    }

    public final void parseResponse(String JSONString) {
        if (updateList != null) {
            updateList.clear();
            updateList = null;
        }

        // The list is recreated, and code and message reset, before the empty check, so after any
        // call getUpdates returns a list, which may be empty, and never null.
        updateList = new ArrayList<UpdateApp>();
        code = -1;
        message = null;

        // An empty or null string returns here, before the UsrInfo flags are touched, so they keep
        // whatever a previous call set.
        if (TextUtils.isEmpty(JSONString)) {
            return;
        }

        StringReader stringReader = new StringReader(JSONString);
        JsonReader reader = new JsonReader(stringReader);
        // name holds the most recent key. Keys other than data, code and msg are skipped at once,
        // so the value branches below only ever see one of those three.
        String name = null;
        try {
            // At the top level, hasNext is true while a document value remains; once the root
            // object's closing brace is consumed it turns false and the loop ends.
            while (reader.hasNext()) {
                JsonToken obj = reader.peek();
                StringUtils.check(obj);
                if (JsonToken.BEGIN_OBJECT.equals(obj)) {
                    // No key has been read yet, so this is the root object being entered.
                    if (TextUtils.isEmpty(name)) {
                        reader.beginObject();
                    } else if (name.equals("data")) {
                        // parseData consumes the whole data object itself, including its closing
                        // brace.
                        parseData(reader);
                    }
                } else if (JsonToken.END_OBJECT.equals(obj)) {
                    reader.endObject();
                } else if (JsonToken.NAME.equals(obj)) {
                    name = reader.nextName();
                    if (!Utils.isNeedKey(name, new String[]{"data", "code", "msg"})) {
                        reader.skipValue();
                    }
                } else if (JsonToken.STRING.equals(obj)) {
                    String value = reader.nextString();
                    if (name.equals("msg")) {
                        message = value;
                        MLog.d("b", "parse msg " + message);
                    }
                } else if (JsonToken.NUMBER.equals(obj)) {
                    // nextInt throws for a fractional or out-of-range number; the catch below then
                    // ends parsing with code unchanged.
                    int numberVal = reader.nextInt();
                    if (name.equals("code")) {
                        code = numberVal;
                    }
                } else {
                    if (JsonToken.BEGIN_ARRAY.equals(obj)) {
                        // A data value given as an array holds nothing this parser reads, so it is
                        // skipped whole.
                        if (name.equals("data")) {
                            reader.skipValue();
                        }
                    } else {
                        // null or a boolean is not read, but consumed so the loop moves on
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("b", "parseAct err");
        } finally {
            // Both readers are closed whether parsing finished or threw, and any failure to close
            // is ignored.
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                stringReader.close();
            } catch (Exception e) {
            }
        }

        UsrInfo usrInfo = UsrInfo.Ins();
        int info = code;
        // Codes 0, 10012, 10020 and 10017 all reach the success flags below. 10015 sets only
        // needPS, 10016 only needPay, and any other value, including -1 from a failed parse,
        // clears all three. For example, code 10016 gives loginOk false, needPay true and needPS
        // false.
        if (info != 0 && info != 10012 && info != 10020) {
            switch (info) {
                case 10015:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPay(false);
                    usrInfo.setNeedPS(true);
                    return;
                case 10016:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPay(true);
                    usrInfo.setNeedPS(false);
                    return;
                case 10017:
                    // treated as a successful login
                    break;
                default:
                    usrInfo.setLoginOk(false);
                    usrInfo.setNeedPay(false);
                    usrInfo.setNeedPS(false);
                    return;
            }
        }
        usrInfo.setLoginOk(true);
        usrInfo.setNeedPay(false);
        usrInfo.setNeedPS(false);
    }

    /**
     * Reads the app object. contact is saved as a string under "contact", and an upgrade array
     * goes to parseUpgrade unless the user has refused updates, in which case it is skipped and no
     * UpdateApp is collected. The reader must be positioned at the object's opening brace.
     */
    public final void parseApp(JsonReader reader) {
        // Read once before the loop, so the preference in force when parsing starts decides the
        // whole upgrade array.
        boolean isUserRefuseUpdate = AppAdapter.getInstance(context).getB("KEY_USR_REFUSE_UPDATE");
        Object obj;
        String name = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                obj = reader.peek();
                if (JsonToken.NAME.equals(obj)) {
                    name = reader.nextName();
                    if (!Utils.isNeedKey(name, new String[]{"contact", "upgrade"})) {
                        reader.skipValue();
                    }
                } else if (JsonToken.STRING.equals(obj)) {
                    String str = reader.nextString();
                    if (name.equals("contact")) {
                        MLog.d("b", String.format("login contact=%s", str));
                        AppAdapter.getInstance(context).saveStr("contact", str);
                    }
                } else {
                    if (JsonToken.BEGIN_ARRAY.equals(obj)) {
                        if (name.equals("upgrade")) {
                            if (!isUserRefuseUpdate)
                                parseUpgrade(reader);
                            else
                                reader.skipValue();
                        } else
                            reader.skipValue();
                    } else {
                        // contact or upgrade as null, a number or an object is skipped
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // After the loop ends this consumes the object's closing brace, which the caller
                // relies on to continue with the next key.
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the client object's expire_time, token, client_id, password and duration into
     * UsrInfo. Gson's nextString also accepts numeric tokens, so these values may arrive as JSON
     * numbers or as strings.
     */
    public final void parseClient(JsonReader reader) {
        String name;
        String duration;
        Object obj;
        UsrInfo usrInfo = UsrInfo.Ins();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                obj = reader.peek();
                if (JsonToken.NAME.equals(obj)) {
                    name = reader.nextName();
                    if (name.equals("expire_time")) {
                        // expire_time must be a decimal long. Anything else throws
                        // NumberFormatException, caught below, which abandons the rest of the
                        // object so that later keys are not stored.
                        usrInfo.setExpireTimeStamp(Long.valueOf(reader.nextString()));
                    } else if (name.equals("token")) {
                        usrInfo.setUsrTOKEN(reader.nextString());
                    } else if (name.equals("client_id")) {
                        usrInfo.setUsrID(reader.nextString());
                    } else if (name.equals("password")) {
                        usrInfo.setUsrPS(reader.nextString());
                    } else if (name.equals("duration")) {
                        duration = reader.nextString();
                        usrInfo.setExpire(duration);
                        MLog.d("b", String.format("expire=%s", duration));
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Walks the data object and dispatches the app, client and server sub-objects to their
     * parsers; every other key's value is skipped as soon as its name is read.
     */
    public final void parseData(JsonReader reader) {
        String name = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken obj = reader.peek();
                StringUtils.check(obj);
                if (JsonToken.NAME.equals(obj)) {
                    name = reader.nextName();
                    if (!Utils.isNeedKey(name, new String[]{"app", "client", "server"}))
                        reader.skipValue();

                    // The value for a wanted key is handled on the next pass, where name still
                    // holds that key.
                    continue;
                }
                if (JsonToken.BEGIN_OBJECT.equals(obj)) {
                    if (name.equals("app")) {
                        parseApp(reader);
                    } else if (name.equals("client")) {
                        parseClient(reader);
                    } else if (name.equals("server")) {
                        parseServer(reader);
                    }
                    continue;
                }
                // an array, a string or null under app, client or server is skipped
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the url of each object in a host array, dropping empty and duplicate urls while
     * keeping first-seen order; for [{"url":"a"},{"url":"a"},{"url":"b"}] it returns [a, b]. An
     * error stops collection, but the urls found so far are still returned.
     */
    public final List<String> parseHostList(JsonReader reader) {
        ArrayList<String> hosts = new ArrayList<String>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                Object obj = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(obj)) {
                    String url = parseHostUrl(reader);
                    if (!TextUtils.isEmpty(url) && hosts.indexOf(url) < 0)
                        hosts.add(url);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
        return hosts;
    }

    /**
     * Returns the url member's string, or null if the object has none; if url appears more than
     * once, the last one wins.
     */
    public final String parseHostUrl(JsonReader reader) {
        String url = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                Object obj = reader.peek();
                if (JsonToken.NAME.equals(obj)) {
                    String name = reader.nextName();
                    if (name.equals("url")) {
                        url = reader.nextString();
                    } else
                        reader.skipValue();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * Reads the server object: hosts or host gives the host list, api gives a path suffix, and vod
     * gives a URL passed straight to HostUtil.
     */
    public final void parseServer(JsonReader reader) {
        HostUtil hostUtil = HostUtil.Ins();
        String api = null;
        StringBuilder buffer = new StringBuilder();
        List<String> urls = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                Object obj = reader.peek();
                if (JsonToken.NAME.equals(obj)) {
                    String name = reader.nextName();
                    // Only the first of hosts or host is parsed; a later one fails the null check
                    // and falls through to skipValue.
                    if (urls == null && (name.equals("hosts") || name.equals("host")))
                        urls = parseHostList(reader);
                    else if (name.equals("api")) {
                        api = reader.nextString();
                    } else if (name.equals("vod")) {
                        hostUtil.setVodUrl(reader.nextString());
                    } else
                        reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }

        int length = urls == null ? 0 : urls.size();
        if (length > 0) {
            ArrayList<String> apiUrls = new ArrayList<String>(length);
            for (int i = 0; i < length; i++) {
                String url = urls.get(i);
                // The builder is reused for each host, so it is emptied before each concatenation.
                buffer.setLength(0);
                buffer.append(url).append(api);
                String apiUrl = buffer.toString();

                hostUtil.addApiHost(apiUrl);
                hostUtil.addDataHost(url);

                apiUrls.add(apiUrl);
            }

            // The combined API urls are also persisted through the AppAdapter singleton.
            AppAdapter.getInstance(null).saveHost(apiUrls);

            apiUrls.clear();
            urls.clear();
        }
    }

    /**
     * Builds the list of packages that can receive updates, then reads the upgrade array, passing
     * each object to parseUpgradeEntry and skipping any other element.
     */
    public final void parseUpgrade(JsonReader reader) {
        // Both arrays come from the adapter's stored objects; a missing array counts as length
        // zero.
        String[] packages = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        String[] descriptions = (String[]) adapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");

        int packLength = packages == null ? 0 : packages.length;
        int descLength = descriptions == null ? 0 : descriptions.length;

        PackageManager manager = context.getPackageManager();

        // These three lists are parallel: the same index gives a package, its installed version
        // code and its tip. parseUpgradeEntry relies on that alignment; the tip list stops short
        // when fewer tips are configured.
        ArrayList<String> packageNames = new ArrayList<String>();
        ArrayList<String> descriptionList = new ArrayList<String>();
        ArrayList<Integer> versionCodes = new ArrayList<Integer>();

        // the first tip belongs to this app, the rest to the configured packages in order
        String selfPackageName = context.getPackageName();
        try {
            // If this app's own package can't be looked up, the exception is swallowed and the
            // lists start with the first configured package instead.
            PackageInfo selfInfo = manager.getPackageInfo(selfPackageName, 0);

            packageNames.add(selfPackageName);
            versionCodes.add(selfInfo.versionCode);

            if (descLength > 0)
                descriptionList.add(descriptions[0]);

        } catch (Exception e) {
        }
        String pkgName;
        for (int i = 0; i < packLength; i++) {
            String str = packages[i];
            if (!TextUtils.isEmpty(str)) {
                // entries look like "package-flag"; flag "1" requires the package to be installed
                String[] items = str.split("-");
                // Entries that don't split into exactly two parts are ignored.
                if (items.length == 2) {
                    pkgName = items[0];
                    MLog.d("b", "parseUpgrade " + pkgName);
                    PackageInfo info = null;
                    int versionCode = 0;
                    try {
                        info = manager.getPackageInfo(pkgName, 0);
                        versionCode = info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // && binds tighter than ||, so a package is kept when its flag is "0", or when
                    // its flag is "1" and it is installed. A "0" package that isn't installed
                    // keeps version code 0, so any server version above 0 offers it. For "com.y-1"
                    // with com.y absent, nothing is added.
                    if (items[1].equals("0") || items[1].equals("1") && info != null) {
                        packageNames.add(pkgName);
                        versionCodes.add(versionCode);
                        // The index is i + 1 because index 0 of the tip array belongs to this app.
                        if (descLength > (i + 1))
                            descriptionList.add(descriptions[i + 1]);
                    }
                }
            }
        }
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                Object obj = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(obj)) {
                    parseUpgradeEntry(reader, packageNames, versionCodes, descriptionList);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads one upgrade object's packagename, version and url. It adds an UpdateApp to updateList
     * when the package is in packageList and the server version is strictly higher than the
     * installed code at the same index.
     */
    public final void parseUpgradeEntry(JsonReader reader, List<String> packageList, List<Integer> versionCodeList, List<String> descriptionList) {
        String pkgName = null;
        String versionCode = null;
        String url = null;
        int index = 0;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                Object obj = reader.peek();
                if (JsonToken.NAME.equals(obj)) {
                    String name = reader.nextName();
                    if (name.equals("packagename")) {
                        pkgName = reader.nextString().trim();
                        // indexOf returns -1 for a package not in the list, which rejects the
                        // entry below. index keeps its default 0 only when packagename is absent,
                        // and the empty pkgName then rejects the entry as well.
                        index = packageList.indexOf(pkgName);
                    } else if (name.equals("version")) {
                        versionCode = reader.nextString().trim();
                    } else if (name.equals("url")) {
                        url = reader.nextString().trim();
                    } else
                        reader.skipValue();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index >= 0 && !(TextUtils.isEmpty(pkgName)
                || TextUtils.isEmpty(versionCode)
                || TextUtils.isEmpty(url))) {
            try {
                // version must parse as an int; a non-numeric value throws and the entry is
                // dropped by the catch below. With installed code 12, server version "13" adds an
                // update, while "12" adds nothing.
                int version = Integer.valueOf(versionCode);
                if (versionCodeList.get(index) < version) {
                    UpdateApp app = new UpdateApp();
                    app.setPackageName(pkgName);
                    app.setVersion(version);
                    // The tip uses the same index as the package. The description list is shorter
                    // when fewer tips are configured, and the packages past its end get none.
                    if (descriptionList.size() > index)
                        app.setTips(descriptionList.get(index));

                    app.setUrl(url);
                    updateList.add(app);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the update list, adapter, context and message. code keeps its last value, and
     * getUpdates returns null until parseResponse runs again.
     */
    public final void reset() {
        if (updateList != null) {
            updateList.clear();
            updateList = null;
        }
        adapter = null;
        message = null;
        context = null;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Returns the field itself. A later parseResponse or reset clears this same list before
     * replacing it, so a caller holding the result will see it emptied.
     */
    public final List<UpdateApp> getUpdates() {
        return updateList;
    }
}
