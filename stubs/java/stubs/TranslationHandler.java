// Stand-in for the translation service (the Google translate endpoint TranslatorClient calls): it
// answers every text with a computed "translation" in the service's JSON shape, no canned answers.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * GET ?...&q=TEXT answers [[[translated, source], ...], null, "zh-CN"]: one segment per line of
 * TEXT, each non-empty line translated to "EN " + line and every line break kept, so the
 * translation splits into as many parts as the source. Without q it answers 400.
 */
public class TranslationHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String text = param(exchange.getRequestURI().getRawQuery(), "q");
        if (text == null) {
            send(exchange, 400, "text/plain; charset=utf-8", "missing q");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", translate(text).toString());
    }

    static JsonArray translate(String text) {
        JsonArray segments = new JsonArray();
        int start = 0;
        while (start < text.length()) {
            int nl = text.indexOf('\n', start);
            int end = nl < 0 ? text.length() : nl + 1;
            String source = text.substring(start, end);
            String line = source.endsWith("\n") ? source.substring(0, source.length() - 1) : source;
            JsonArray segment = new JsonArray();
            segment.add((line.trim().isEmpty() ? line : "EN " + line) + source.substring(line.length()));
            segment.add(source);
            segments.add(segment);
            start = end;
        }
        JsonArray answer = new JsonArray();
        answer.add(segments);
        answer.add(JsonNull.INSTANCE);
        answer.add("zh-CN");
        return answer;
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
