package com.zaldatec.unicages.domain;

import lombok.Data;

/**
 * Esta clase contiene el código y el nombre de un almacén
 */

@Data
public class Centros {

    private String IdCentro;
    private String NomCentro;

}
