/*
 * Keeps the envase lists, the current socio and albaran, and two flags in static fields, so every
 * part of the process shares them. The clear method resets this shared state before new work
 * starts.
 */
package com.zaldatec.unicages.domain;

import java.util.ArrayList;

public class EnvasesDB { // Contiene todos los envases
    public static ArrayList<Caja> cajas = new ArrayList<>();
    public static ArrayList<Caja> arrayCajasentregadas = new ArrayList<>();
    public static ArrayList<Caja> arrayCajasretiradas = new ArrayList<>();
    public static ArrayList<Caja> arraynuevosEdicion = new ArrayList<>();
    public static ArrayList<Caja> arraycajasBorrar = new ArrayList<>();
    public static Socio socio;
    public static Albaran albaran;
    public static boolean edicion;
    public static boolean primerosPasos;

    /**
     * Nulls the albaran and socio and empties all five lists, but leaves edicion and primerosPasos
     * as they were.
     */
    public static void clear(){
        EnvasesDB.albaran = null;
        EnvasesDB.socio = null;
        cajas.clear();
        arrayCajasretiradas.clear();
        arrayCajasentregadas.clear();
        arraynuevosEdicion.clear();
        arraycajasBorrar.clear();
    }
}
