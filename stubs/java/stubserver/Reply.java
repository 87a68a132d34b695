/*
 * Part of the stand-in for the app's REST server, which can't be had: one HTTP answer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, List<String>> headers = new HashMap<>();

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** JSON answers carry no cache headers, so the app's HTTP cache keeps none of them. */
    static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=UTF-8",
                GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, int code, String message) {
        return json(status, ApiServer.errorJson(status, code, message));
    }

    static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply redirect(String location) {
        Reply reply = new Reply(302, null, new byte[0]);
        reply.headers.put("Location", Collections.singletonList(location));
        return reply;
    }

    /** Handlers answer a Reply, or a JsonElement that goes out with status 200. */
    static Reply of(Object answer) {
        return answer instanceof Reply ? (Reply) answer : json(200, (JsonElement) answer);
    }
}
