/*
 * Keeps process-wide session data in static fields: company and user identity, token and bearer
 * strings, per-document series, menu entries, warehouse centers and campaign dates. Any class can
 * read or overwrite these fields at any time. Nothing here resets them, so values remain until
 * some code replaces them.
 */
package com.zaldatec.unicages.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class Sesion {

    public static String empresa;
    public static String empresaP;
    public static String nombreEmpresa;
    public static String token;
    public static String user;
    public static String usuarioID;
    public static String presenciaID;
    public static String nombre;
    public static String password;
    public static String cmrserie;
    public static String cajaSerie;
    public static String pedidosserie;
    public static String bearer;
    public static boolean touchID;

    // Datos MENU
    public static HashMap<String, Integer> mapa_sesion = new HashMap<>();
    /**
     * arraymenu holds Menu entries and nuevoArraymenu holds MenuNew queries. Both start empty.
     */
    public static ArrayList<Menu> arraymenu = new ArrayList<>();
    public static ArrayList<MenuNew> nuevoArraymenu = new ArrayList<>();

    // Datos CENTROS
    public static ArrayList<Centros> ListaCentros = new ArrayList<>();

    // Datos CAMPANAS
    public static String CampNombre;
    public static String CampIni;
    public static String CampFin;
    public static String CampIniAnt;
    public static String CampFinAnt;
    public static ArrayList<Campana> campanas = new ArrayList<>();

    /**
     * Both ints default to 0 until some code assigns them.
     */
    public static int posicionMenu;
    public static int queryid;

}
