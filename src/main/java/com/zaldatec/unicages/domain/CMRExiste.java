/*
 * Carries an id, series and number as public fields, each starting empty.
 */
package com.zaldatec.unicages.domain;

public class CMRExiste {
    public String cmrId = "";
    public String cmrSerie = "";
    public String cmrNumero = "";

    public CMRExiste() {
    }
}
