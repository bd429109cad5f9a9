/*
 * Plain holder for an albaran's number, series and date, all as strings; Lombok's @Data supplies
 * the accessors, and the three explicit setters take the place of the generated ones.
 */
package com.zaldatec.unicages.domain;

import lombok.Data;

/**
 * Datos del albaran
 */
@Data
public class datosAlbaran {

    private String albaranNumero;
    private String albaranSerie;
    private String albaranFecha;

    public void setAlbaranFecha(String albaranFecha) {
        this.albaranFecha = albaranFecha;
    }
    public void setAlbaranNumero(String albaranNumero) { this.albaranNumero = albaranNumero; }
    public void setAlbaranSerie(String albaranSerie) {
        this.albaranSerie = albaranSerie;
    }
}
