/*
 * Three shared update flags, each false until some code sets it.
 */
package com.zaldatec.unicages.domain;

/* Indicadores de actualización */


public class EnvasesStatus {

    public static boolean actuFirmas =  false;
    public static boolean actuCajas =  false;
    public static boolean actuCajasErp = false;


}
