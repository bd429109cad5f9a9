package com.zaldatec.unicages.domain;

public class CajaSection extends Caja { // Cabecera de sección (RETIRA / ENTREGA) en la lista de envases

    private String titulo;

    public CajaSection(String titulo) {
        this.titulo = titulo;
    }

    public String getTitulo() {
        return titulo;
    }
}
