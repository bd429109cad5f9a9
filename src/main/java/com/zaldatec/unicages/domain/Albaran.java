/*
 * Holds one albaran record as plain strings: its series, number, date, time, combined date-time
 * and quantity, together with the socio's provider value, code, fiscal id, name and two surnames.
 * The twelve-argument constructor fills every field. The three-argument one fills only series,
 * number and date. Every field can be changed afterwards through its setter, and no value is
 * parsed or validated anywhere in the class.
 */
package com.zaldatec.unicages.domain;

public class Albaran {
    private String albaranSerie;
    private String albaranNumero;
    private String albaranFecha;
    private String albaranFechaHora;
    private String albaranHora;
    /**
     * The quantity is kept as text. Callers must parse it themselves before doing any arithmetic
     * with it.
     */
    private String albaranCantidad;
    private String socioProveedor;
    private String socioCodigo;
    private String socioFiscal;
    private String socioNombre;
    private String socioPrimerApellido;
    private String socioSegundoApellido;

    /**
     * The parameter order differs from the field order: albaranFechaHora comes before albaranFecha
     * and albaranHora. Every argument is a String, so if two are swapped the code still compiles
     * but the wrong values are stored.
     */
    public Albaran(String albaranSerie, String albaranNumero, String albaranFechaHora, String albaranFecha, String albaranHora
            , String albaranCantidad, String socioProveedor, String socioCodigo, String socioFiscal, String socioNombre,
                   String socioPrimerApellido, String socioSegundoApellido) {
        this.albaranSerie = albaranSerie;
        this.albaranNumero = albaranNumero;
        this.albaranFechaHora = albaranFechaHora;
        this.albaranFecha = albaranFecha;
        this.albaranHora = albaranHora;
        this.albaranCantidad = albaranCantidad;
        this.socioProveedor = socioProveedor;
        this.socioCodigo = socioCodigo;
        this.socioFiscal = socioFiscal;
        this.socioNombre = socioNombre;
        this.socioPrimerApellido = socioPrimerApellido;
        this.socioSegundoApellido = socioSegundoApellido;
    }

    /**
     * Only series, number and date are set. The other nine fields stay null, so on objects built
     * this way getters such as getSocioNombre or getAlbaranCantidad return null.
     */
    public Albaran(String albaranSerie, String albaranNumero, String albaranFecha) {
        this.albaranSerie = albaranSerie;
        this.albaranNumero = albaranNumero;
        this.albaranFecha = albaranFecha;
    }

    public String getAlbaranSerie() {
        return albaranSerie;
    }

    public void setAlbaranSerie(String albaranSerie) {
        this.albaranSerie = albaranSerie;
    }

    public String getAlbaranNumero() {
        return albaranNumero;
    }

    public void setAlbaranNumero(String albaranNumero) {
        this.albaranNumero = albaranNumero;
    }

    public String getAlbaranFechaHora() {
        return albaranFechaHora;
    }

    public void setAlbaranFechaHora(String albaranFechaHora) {
        this.albaranFechaHora = albaranFechaHora;
    }

    public String getAlbaranFecha() {
        return albaranFecha;
    }

    public void setAlbaranFecha(String albaranFecha) {
        this.albaranFecha = albaranFecha;
    }

    public String getAlbaranHora() {
        return albaranHora;
    }

    public void setAlbaranHora(String albaranHora) {
        this.albaranHora = albaranHora;
    }

    public String getAlbaranCantidad() {
        return albaranCantidad;
    }

    public void setAlbaranCantidad(String albaranCantidad) {
        this.albaranCantidad = albaranCantidad;
    }

    public String getSocioProveedor() {
        return socioProveedor;
    }

    public void setSocioProveedor(String socioProveedor) {
        this.socioProveedor = socioProveedor;
    }

    public String getSocioCodigo() {
        return socioCodigo;
    }

    public void setSocioCodigo(String socioCodigo) {
        this.socioCodigo = socioCodigo;
    }

    public String getSocioFiscal() {
        return socioFiscal;
    }

    public void setSocioFiscal(String socioFiscal) {
        this.socioFiscal = socioFiscal;
    }

    public String getSocioNombre() {
        return socioNombre;
    }

    public void setSocioNombre(String socioNombre) {
        this.socioNombre = socioNombre;
    }

    public String getSocioPrimerApellido() {
        return socioPrimerApellido;
    }

    public void setSocioPrimerApellido(String socioPrimerApellido) {
        this.socioPrimerApellido = socioPrimerApellido;
    }

    public String getSocioSegundoApellido() {
        return socioSegundoApellido;
    }

    public void setSocioSegundoApellido(String socioSegundoApellido) {
        this.socioSegundoApellido = socioSegundoApellido;
    }
}
