package com.zaldatec.unicages.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Esta clase contiene el código y las fechas de una campaña
 */

@Data
@AllArgsConstructor
public class Campana {

    private String codigo;
    private String fechaInicial;
    private String fechaFinal;

}
