package com.zaldatec.unicages.operations;

import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;

import org.json.JSONObject;

public class ActualizarOperation extends OperationController {

    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/forms");
        query.params("platform", "ANDROID");
        query.params("revision", "1.37");
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {
        try {
            JSONObject jsonresponse = new JSONObject(response);
            if (jsonresponse.getString("status").equals("OK")) {
                return false;
            } else {
                // forzar actualizacion: the 903 goes on as it came, so ResponseManager opens the
                // update screen with the server's message, version and download URL
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
}
