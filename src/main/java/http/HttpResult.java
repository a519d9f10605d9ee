package http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The answer to an API request of the given type: value holds the server's message when it
 * succeeded (code 0), error the message, or the body it could not read, when it did not.
 */
public final class HttpResult {
    public final int type;
    public String value;
    public String error;

    public HttpResult(int type) {
        this.type = type;
    }

    public void setBody(String body) {
        value = null;
        error = body;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            String msg = json.has("msg") ? json.get("msg").getAsString() : null;
            if (json.get("code").getAsInt() == 0) {
                value = msg;
                error = null;
            } else {
                error = msg;
            }
        } catch (Exception e) {
            // not an answer: error keeps the body
        }
    }
}
