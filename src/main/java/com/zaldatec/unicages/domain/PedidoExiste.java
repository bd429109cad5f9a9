/*
 * Carries an id and a lot value, both starting as empty strings.
 */
package com.zaldatec.unicages.domain;

public class PedidoExiste {
    public String pedidoId = "";
    public String pedidoLote = "";

    public PedidoExiste() {
    }
}
