/*
 * Volley request that writes a multipart/form-data body: one text part for each getParams entry,
 * then one file part for each getByteData entry, then the closing boundary. Subclasses supply the
 * files by overriding getByteData. The answer is decoded to a String and given to the listener.
 */
package com.zaldatec.unicages.librerias.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MultipartRequest extends Request<String> {

    private static final String CRLF = "\r\n";
    /**
     * Set per instance from the clock, and used by both the content type header and every
     * delimiter of the body.
     */
    private final String boundary = "unicages-" + System.currentTimeMillis();
    private final Response.Listener<String> listener;

    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    // files: key -> part, overridden by the caller
    protected Map<String, DataPart> getByteData() {
        // With no override there are no file parts, and only the text fields are sent.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // text parts
            Map<String, String> params = getParams();
            // Each text part is delimiter, Content-Disposition with the key as name, a blank line,
            // then the value and CRLF, encoded in Volley's params encoding.
            if (params != null) for (Map.Entry<String, String> entry : params.entrySet()) {
                bos.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
                        + entry.getValue() + CRLF).getBytes(getParamsEncoding()));
            }
            // file parts
            Map<String, DataPart> data = getByteData();
            if (data != null) for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                // Every file part is labelled image/jpeg whatever its bytes; the raw bytes follow
                // the blank line and are closed by a CRLF.
                bos.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + entry.getValue().getFileName() + "\"" + CRLF + "Content-Type: image/jpeg" + CRLF + CRLF).getBytes(getParamsEncoding()));
                bos.write(entry.getValue().getData());
                bos.write(CRLF.getBytes());
            }
            // closing boundary
            bos.write(("--" + boundary + "--" + CRLF).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If a write throws, the IOException is only printed and the bytes written so far are
        // sent.
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers, falling back to the platform
            // default if that charset is unknown.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache headers are parsed from the response as Volley's own string request does.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * A file part's name in the form plus its bytes, both fixed at construction.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public String getFileName() { return fileName; }
        public byte[] getData() { return data; }
    }
}
