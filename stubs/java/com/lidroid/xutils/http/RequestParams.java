// Stand-in for xUtils 2's RequestParams, which no registry serves: the body of a request sent by
// HttpUtils (form fields, multipart when a file is added, or a raw entity).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {
    private final String charset;
    /** In the order added; value is a String or a File. */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private boolean hasFile;
    private HttpEntity bodyEntity;
    private String contentType;
    /** Set by getBody; the multipart boundary needs it. */
    private String bodyContentType;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    /** The entity is sent as the whole body; body parameters are dropped. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        names.clear();
        values.clear();
        hasFile = false;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Used by HttpUtils: the encoded body, empty when there is nothing to send. */
    public byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bodyEntity != null) {
            bodyEntity.writeTo(out);
            bodyContentType = bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue();
        } else if (hasFile) {
            String boundary = UUID.randomUUID().toString();
            for (int i = 0; i < names.size(); i++) {
                Object value = values.get(i);
                out.write(("--" + boundary + "\r\n").getBytes(charset));
                if (value instanceof File) {
                    File file = (File) value;
                    out.write(("Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                    out.write(Files.readAllBytes(file.toPath()));
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + names.get(i)
                            + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
                    out.write(text(value).getBytes(charset));
                }
                out.write("\r\n".getBytes(charset));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(charset));
            bodyContentType = "multipart/form-data; boundary=" + boundary;
        } else if (!names.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(names.get(i), charset)).append('=')
                        .append(URLEncoder.encode(text(values.get(i)), charset));
            }
            out.write(form.toString().getBytes(charset));
            bodyContentType = "application/x-www-form-urlencoded; charset=" + charset;
        } else {
            bodyContentType = null;
        }
        return out.toByteArray();
    }

    /** Used by HttpUtils after getBody: setContentType wins, else the body's own type (null if empty). */
    public String getContentType() {
        return contentType != null ? contentType : bodyContentType;
    }

    /** A null value is sent as an empty field. */
    private static String text(Object value) {
        return value == null ? "" : (String) value;
    }
}
