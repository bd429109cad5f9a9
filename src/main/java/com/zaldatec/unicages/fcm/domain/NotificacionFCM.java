package com.zaldatec.unicages.fcm.domain;

/**
 * Clase para el almacenamiento temporal de los parametros recibidos
 */
public class NotificacionFCM {
    /**
     * Titulo
     */
    public String title = "";
    /**
     * Mensaje
     */
    public String body = "";
    /**
     * Referencia para el tipo de pantalla
     */
    public String reference = "";
    /**
     * Recurso al que hace referencia
     */
    public String resource = "";
    /**
     * Id del Recurso
     */
    public String idresource = "";
}
