package app.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of a JsonObject's members: a null object, a missing key, JSON null or a value of
 * another type gives null, or the default for getInt.
 */
public final class JsonHelper {

    public static JsonObject getJsonObject(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static String getString(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // A number or a numeric string; anything else gives def.
    public static int getInt(JsonObject obj, String key, int def) {
        JsonElement e = get(obj, key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static JsonElement get(JsonObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }
}
