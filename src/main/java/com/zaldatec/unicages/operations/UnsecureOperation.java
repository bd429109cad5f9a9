/*
 * Posts to the unsecure endpoint with only the params the caller set and passes the raw body to
 * listeners unchanged, leaving parsing to them.
 */
package com.zaldatec.unicages.operations;

import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;

public class UnsecureOperation extends OperationController{
    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/unsecure");
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {
        return response;
    }
}
