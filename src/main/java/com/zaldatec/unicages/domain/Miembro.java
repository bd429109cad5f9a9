package com.zaldatec.unicages.domain;

import lombok.Data;

/**
 * Esta clase contiene el código y el nombre de un socio
 */

@Data
public class Miembro {

    private String codigoSocio;
    private String socioNombre;

}
