/*
 * Callback pair through which OperationController reports each call's parsed result with its
 * opcion, or its failure.
 */
package com.zaldatec.unicages.librerias.operations;

public interface OperationProtocol {
    void operationResponseSuccess(QueryOperation query, Object response,int opcion);
    void operationResponseError(QueryOperation query, Exception exception);
}
