/*
 * Queries the notifications endpoint with only the token and returns results.unread as an Integer
 * on status OK. Any other status or a parse failure returns the raw response string, so listeners
 * distinguish by type.
 */
package com.zaldatec.unicages.operations;

import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;

import org.json.JSONObject;

public class NumeroNotificacionesOperation extends OperationController {
    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/notifications");
        query.params("token", Sesion.token);
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getString("status").equals("OK")) { // status OK
                JSONObject jsonObject = jsonResponse.getJSONObject("results");
                // org.json's getInt also accepts a numeric string and throws on anything else.
                return jsonObject.getInt("unread");
            } else { // status ERROR
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
}
