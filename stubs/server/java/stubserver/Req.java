// Part of the stand-in for the app's backend (which can't be had): one request's parameters and files.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();

    /** Merges the query string and the body (form, multipart or JSON object), all UTF-8. */
    Req(String rawQuery, String contentType, byte[] body) {
        StubServer.parseForm(rawQuery, params);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.toLowerCase().indexOf("boundary=") + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            StubServer.parseMultipart(body, semi < 0 ? boundary : boundary.substring(0, semi), params, files);
        } else if (ct.contains("json") || text.startsWith("{")) {
            StubServer.parseJson(text, params);
        } else {
            StubServer.parseForm(text, params);
        }
    }

    public String p(String name) {
        return params.get(name);
    }

    public String p(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** Param "page", 1 when absent or blank. */
    public int page() {
        String v = params.get("page");
        return v == null || v.isBlank() ? 1 : Integer.parseInt(v.trim());
    }

    public Map<String, String> params() {
        return params;
    }

    public Map<String, Upload> files() {
        return files;
    }

    /** The acting user: the first non-blank of userid, userId, uid ("" when none). */
    public String uid() {
        for (String k : new String[] {"userid", "userId", "uid"}) {
            String v = params.get(k);
            if (v != null && !v.isBlank()) return v.trim();
        }
        return "";
    }
}
