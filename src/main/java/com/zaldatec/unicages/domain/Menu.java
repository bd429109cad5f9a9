/*
 * Describes one menu entry with a reference, a title, an optional parameter, a query type, a
 * position, an integer key and a color. Constructors set only reference, title, key and optionally
 * position. Everything else is filled through setters and otherwise stays null or 0.
 */
package com.zaldatec.unicages.domain;

public class Menu {

    private String reference;
    private String titulo;
    private String parametro;
    private String query_type;
    private int posicion;
    private int idkey;
    private int color;

    public Menu(String reference, String titulo, int posicion, int idkey) {
        this.reference = reference;
        this.titulo = titulo;
        this.posicion = posicion;
        this.idkey = idkey;
    }

    /**
     * posicion stays 0 here, and parametro, query_type and color keep their defaults.
     */
    public Menu(String reference, String titulo, int idkey) {
        this.reference = reference;
        this.titulo = titulo;
        this.idkey = idkey;
    }

    /**
     * Every string field is null and every int field is 0 until a setter runs.
     */
    public Menu(){



    }

    public int getIdkey() { return idkey; }

    /**
     * This reads query_type, which is written by setType near the end of the class, not by a
     * setter named after the field.
     */
    public String getQueryType() {return this.query_type;}

    public void setIdkey(int idkey) { this.idkey = idkey; }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    /**
     * Holds a plain int, defaulting to 0 until setColor is called.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setType(String qtype){
        this.query_type=qtype;
    }

}
