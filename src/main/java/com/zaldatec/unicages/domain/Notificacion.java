package com.zaldatec.unicages.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Esta clase contiene los datos de una notificación. cabecera es la categoría de su fecha
 * (Recientes, Ayer, Esta semana, Anteriores).
 */

@Data
@AllArgsConstructor
public class Notificacion {

    private String resource;
    private String idResource;
    private String username;
    private String reference;
    private String summary;
    private String message;
    private String review;
    private String update;
    private String cabecera;

}
