/*
 * Holds the logged-in user's data: menus, partner lists, campaigns, credentials, company and
 * series values, and campaign date ranges, plus two per-instance integers.
 */
package com.zaldatec.unicages.session;

import com.zaldatec.unicages.domain.Campana;
import com.zaldatec.unicages.domain.Menu;
import com.zaldatec.unicages.domain.Socio;

import java.util.ArrayList;
import java.util.HashMap;

public class UserPreference {

    /**
     * Static fields are shared by every instance and are ignored by Jackson by default, so
     * SessionManager.save does not write them and clear does not reset them.
     */
    public static ArrayList<Menu> arraymenu = new ArrayList<>();
    public static ArrayList<Socio> envasesSocios = new ArrayList<>();
    public static ArrayList<Campana> campanas = new ArrayList<>();
    public static HashMap<String, Integer> mapa_sesion = new HashMap<>();

    public static String user;
    public static String password;
    public static String presenciaID;
    public static String usuarioID;
    public static String empresa;
    public static int queryid;
    public static String nombre;
    public static String nombreEmpresa;
    public static String cajaSerie;
    public static String pedidosserie;
    public static String cmrserie;
    public static String token;
    public static String bearer;
    public static String CampFin;
    public static String CampIni;
    public static String CampFinAnt;
    public static String CampIniAnt;
    public static String CampNombre;

    /**
     * Only these two instance fields go into the JSON session and come back through read.
     */
    public int huellaE = 0;
    public int posicionMenu = 0;

}
