/*
 * Describes one envase line as strings: article id, code, name, alias, quantity, type, albaran
 * series and number, date, provider id, almaori value, line id and a photo URL. Each constructor
 * fills a different subset of fields, and the fields it does not set stay null. The exception is
 * envaseurlFoto, which starts as an empty string. All values are Strings, so each constructor's
 * positional order must be matched exactly. Any field can be changed later through its setter.
 */
package com.zaldatec.unicages.domain;

public class Caja { // Almacena todos los datos del envase

    /**
     * Defaults to an empty string, so getEnvaseurlFoto returns "" rather than null for every
     * constructor except the ten-argument one, which overwrites it with whatever value it is
     * given.
     */
    private String envaseurlFoto ="";
    private String envases_idarticulo;
    private String envaseCodigo;
    private String envaseNombre;
    private String envases_alias;
    private String envases_cantidad;
    private String envases_tipo;
    private String envases_serie;
    private String envases_numero;
    private String envases_fecha;
    private String envases_idproveedor;
    private String envases_almaori;

    /**
     * This accessor pair comes before its field's declaration, which Java allows. Only the nine-
     * and ten-argument constructors or setEnvases_linea give the field a value.
     */
    public String getEnvases_linea() {
        return envases_linea;
    }

    public void setEnvases_linea(String envases_linea) {
        this.envases_linea = envases_linea;
    }

    private String envases_linea;

    /**
     * Leaves every field null except envaseurlFoto, which stays "".
     */
    public Caja() {
    }

    /**
     * The IDEnvase argument is stored as envases_idarticulo. The same mapping is used by the other
     * constructors that take IDEnvase.
     */
    public Caja(String IDEnvase, String envaseCodigo, String envaseNombre) {
        this.envases_idarticulo = IDEnvase;
        this.envaseCodigo = envaseCodigo;
        this.envaseNombre = envaseNombre;
    }

    public Caja(String IDEnvase, String envases_alias, String envaseCodigo, String envaseNombre) {
        this.envases_idarticulo = IDEnvase;
        this.envases_alias = envases_alias;
        this.envaseCodigo = envaseCodigo;
        this.envaseNombre = envaseNombre;
    }

    /**
     * The order is id, quantity, type, series, number. The six-argument constructor below puts the
     * series second and the quantity fifth, so calls to the two cannot be swapped.
     */
    public Caja(String IDEnvase, String cantidad, String tipo, String albaranSerie, String numeroAlbaran) {
        this.envases_idarticulo = IDEnvase;
        this.envases_cantidad = cantidad;
        this.envases_tipo = tipo;
        this.envases_serie = albaranSerie;
        this.envases_numero = numeroAlbaran;
    }

    /**
     * The series comes right after the id here, followed by code, name, quantity and type. The
     * number, date and line stay null.
     */
    public Caja(String IDEnvase,String albaranSerie, String envaseCodigo, String envaseNombre, String cantidad, String tipo) {
        this.envases_idarticulo = IDEnvase;
        this.envases_serie = albaranSerie;
        this.envaseCodigo = envaseCodigo;
        this.envaseNombre = envaseNombre;
        this.envases_cantidad = cantidad;
        this.envases_tipo = tipo;
    }

    /**
     * This is the only constructor that sets date, provider id and almaori. Code, name and alias
     * stay null.
     */
    public Caja(String envases_idarticulo, String envases_serie, String envases_cantidad, String envases_tipo, String envases_numero, String envases_fecha, String envases_idproveedor, String envases_almaori)
    {
        this.envases_idarticulo = envases_idarticulo;
        this.envases_serie=envases_serie;
        this.envases_cantidad = envases_cantidad;
        this.envases_tipo = envases_tipo;
        this.envases_numero = envases_numero;
        this.envases_fecha = envases_fecha;
        this.envases_idproveedor = envases_idproveedor;
        this.envases_almaori = envases_almaori;
    }

    /**
     * IDLinea is stored as envases_linea and AlbaranNumero as envases_numero. The photo URL keeps
     * its "" default.
     */
    public Caja(String envases_idarticulo, String envases_alias, String envases_serie, String envaseCodigo, String envaseNombre, String cantidad, String tipo, String IDLinea, String AlbaranNumero)
    {
        this.envases_idarticulo = envases_idarticulo;
        this.envases_alias = envases_alias;
        this.envases_serie=envases_serie;
        this.envaseCodigo = envaseCodigo;
        this.envaseNombre = envaseNombre;
        this.envases_cantidad = cantidad;
        this.envases_tipo = tipo;
        this.envases_linea = IDLinea;
        this.envases_numero = AlbaranNumero;
    }
    /**
     * Same mapping as the nine-argument constructor, except that envaseurlFoto is also replaced.
     * Passing null here makes getEnvaseurlFoto return null.
     */
    public Caja(String envases_idarticulo, String envases_alias, String envases_serie, String envaseCodigo, String envaseNombre, String cantidad, String tipo, String IDLinea, String AlbaranNumero, String envaseurlFoto)
    {
        this.envases_idarticulo = envases_idarticulo;
        this.envases_alias = envases_alias;
        this.envases_serie=envases_serie;
        this.envaseCodigo = envaseCodigo;
        this.envaseNombre = envaseNombre;
        this.envases_cantidad = cantidad;
        this.envases_tipo = tipo;
        this.envases_linea = IDLinea;
        this.envases_numero = AlbaranNumero;
        this.envaseurlFoto = envaseurlFoto;


    }

    public String getEnvases_numero() {
        return envases_numero;
    }

    public void setEnvases_numero(String envases_numero) {
        this.envases_numero = envases_numero;
    }

    public String getEnvases_idarticulo() {
        return envases_idarticulo;
    }

    public void setEnvases_idarticulo(String envases_idarticulo) {
        this.envases_idarticulo = envases_idarticulo;
    }

    public String getEnvases_serie() {
        return envases_serie;
    }

    public void setEnvases_serie(String envases_serie) {
        this.envases_serie = envases_serie;
    }



    public String getEnvaseCodigo() {
        return envaseCodigo;
    }

    public void setEnvaseCodigo(String envaseCodigo) {
        this.envaseCodigo = envaseCodigo;
    }

    public String getEnvaseNombre() {
        return envaseNombre;
    }

    public void setEnvaseNombre(String envaseNombre) {
        this.envaseNombre = envaseNombre;
    }

    public String getEnvases_cantidad() {
        return envases_cantidad;
    }

    public void setEnvases_cantidad(String envases_cantidad) {
        this.envases_cantidad = envases_cantidad;
    }

    public String getEnvases_tipo() {
        return envases_tipo;
    }

    public void setEnvases_tipo(String envases_tipo) {
        this.envases_tipo = envases_tipo;
    }

    public String getEnvases_alias() {
        return envases_alias;
    }

    public void setEnvases_alias(String envases_alias) {
        this.envases_alias = envases_alias;
    }

    public String getEnvaseurlFoto() {
        return envaseurlFoto;
    }

    public void setEnvaseurlFoto(String envaseurlFoto) {
        this.envaseurlFoto = envaseurlFoto;
    }

    public String getEnvases_fecha() {
        return envases_fecha;
    }

    public void setEnvases_fecha(String envases_fecha) {
        this.envases_fecha = envases_fecha;
    }

    public String getEnvases_idproveedor() {
        return envases_idproveedor;
    }

    public void setEnvases_idproveedor(String envases_idproveedor) {
        this.envases_idproveedor = envases_idproveedor;
    }

    public String getEnvases_almaori() {
        return envases_almaori;
    }

    public void setEnvases_almaori(String envases_almaori) {
        this.envases_almaori = envases_almaori;
    }

}
