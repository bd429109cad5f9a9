/*
 * Runs one server call as a POST through a single static Volley queue. A subclass's prepare fills
 * the QueryOperation, and execute sends it as a multipart request when files are attached or as a
 * form-encoded string request otherwise. The subclass's response turns the body into a result.
 * That result, or any Volley error or exception raised while handling the body, goes to up to two
 * OperationProtocol listeners, the specific one before the common one. The callbacks read the
 * query, listeners and opcion from fields at the time of the answer, so calling execute again on
 * the same instance before the first reply arrives redirects both replies to the newer listeners.
 */
package com.zaldatec.unicages.librerias.operations;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.librerias.volley.MultipartRequest;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

public abstract class OperationController {

    /**
     * Created once when the class loads, from the application context, and shared by every
     * controller instance.
     */
    private static RequestQueue queue = Volley.newRequestQueue(AppDelegate.getContext());

    private QueryOperation query;
    private OperationProtocol operation;
    private OperationProtocol common;

    /**
     * Handed unchanged to operationResponseSuccess so a listener can tell calls apart; it stays 0
     * unless setOpcion runs before the response is delivered.
     */
    private int opcion = 0;

    /**
     * Clears the whole shared cache before each call. query.operation(this) tags the query with
     * this controller's class before prepare sets its URL and params, which are read when the
     * request is built below.
     */
    public void execute(QueryOperation query, OperationProtocol operation, OperationProtocol common) {
        // clear cache
        queue.getCache().clear();
        // prepare operation
        query.operation(this); this.query = query; this.operation = operation; this.common = common; prepare(query);
        // callback handler
        Response.Listener<String> listener = new Response.Listener<String> () {
            @Override
            public void onResponse(String response) {
                try {
                    // An exception from the subclass parser, or from a listener inside success, is
                    // routed to error.
                    Object parsed = OperationController.this.response(query, response);
                    OperationController.this.success(parsed);
                } catch (Exception e) {
                    OperationController.this.error(e);
                }
            }
        };
        // error handler
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OperationController.this.error(error);
            }
        };
        // multipart request
        Request request;
        // A single attached file switches to multipart; params and files are then sent as separate
        // parts, each file built from its key and bytes.
        if (query.files().size() > 0) {
            request = new MultipartRequest(Request.Method.POST, query.url(), listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    // Params are read when Volley builds the body, so they are the query's values
                    // at send time.
                    return query.params();
                }
                @Override
                protected Map<String, MultipartRequest.DataPart> getByteData() {
                    Map<String, MultipartRequest.DataPart> parts = new HashMap<>();
                    Map<String, byte[]> files = query.files();
                    for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                        parts.put(entry.getKey(), new MultipartRequest.DataPart(entry.getKey(), entry.getValue()));
                    }
                    return parts;
                }
            };
        } else {
            // general request
            request = new StringRequest(Request.Method.POST, query.url(), listener, errorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return query.params();
                }
            };
        }
        // 15000 ms initial timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // enqueue
        queue.add(request);
    }

    public void setOpcion(int op){

        opcion= op;

    }

    /**
     * The overloads pass null for absent listeners; success and error skip null ones, so
     * execute(query) sends the call and drops its outcome.
     */
    public void execute(QueryOperation query, OperationProtocol operation) {
        execute(query, operation, null);
    }
    public void execute(QueryOperation query) {
        execute(query, null, null);
    }

    /**
     * The specific listener is notified before the common one; both get the same query and result
     * object.
     */
    private void success(Object response) {
        if (operation != null)
            operation.operationResponseSuccess(query, response,opcion);
        if (common != null)
            common.operationResponseSuccess(query, response,opcion);
    }
    private void error(Exception exception) {
        if (operation != null)
            operation.operationResponseError(query, exception);
        if (common != null)
            common.operationResponseError(query, exception);
    }

    /**
     * Runs before the request is built and must set the URL, since execute reads it immediately
     * after.
     */
    protected abstract void prepare(QueryOperation query);
    /**
     * The returned object is what listeners receive; throwing sends the exception to
     * operationResponseError instead.
     */
    protected abstract Object response(QueryOperation query, String response) throws Exception;

    private static class NullX509TrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {}
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {}
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
