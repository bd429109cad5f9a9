/*
 * Holds one socio's internal id, code, fiscal id, name, surnames as a single string, and a
 * from-date, all kept as text. The six-argument constructor sets every field. The five-argument
 * one leaves fechaDesde null. Every field can also be replaced through its setter, and no value is
 * checked or parsed.
 */
package com.zaldatec.unicages.domain;

public class Socio { // Almacena y devuelve los datos del socio

    private String idSocio;
    private String codigoSocio;
    private String socioFiscal;
    private String socioNombre;
    /**
     * The surnames are kept together in one string here, while Albaran stores the first and second
     * surname separately.
     */
    private String socioApellidos;
    private String fechaDesde;

    /**
     * Argument order: id, code, fiscal id, name, surnames, date. Since all are Strings, swapping
     * any two still compiles.
     */
    public Socio(String idSocio, String codigoSocio, String socioFiscal, String socioNombre, String socioApellidos, String fechaDesde) {
        this.idSocio = idSocio;
        this.codigoSocio = codigoSocio;
        this.socioFiscal = socioFiscal;
        this.socioNombre = socioNombre;
        this.socioApellidos = socioApellidos;
        this.fechaDesde = fechaDesde;
    }

    /**
     * fechaDesde is not set here, so getFechaDesde returns null until setFechaDesde is called.
     */
    public Socio(String idSocio, String codigoSocio, String socioFiscal, String socioNombre, String socioApellidos) {
        this.idSocio = idSocio;
        this.codigoSocio = codigoSocio;
        this.socioFiscal = socioFiscal;
        this.socioNombre = socioNombre;
        this.socioApellidos = socioApellidos;
    }

    public String getIdSocio() {
        return idSocio;
    }

    public void setIdSocio(String idSocio) {
        this.idSocio = idSocio;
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

    public String getSocioApellidos() {
        return socioApellidos;
    }

    public void setSocioApellidos(String socioApellidos) {
        this.socioApellidos = socioApellidos;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    /**
     * Reads the code set by either constructor or by setCodigoSocio. It is kept separate from
     * idSocio.
     */
    public String getCodigoSocio() {
        return codigoSocio;
    }

    public void setCodigoSocio(String codigoSocio) {
        this.codigoSocio = codigoSocio;
    }
}
