/*
 * Holds one menu query's id, layout, title, type and reference. Lombok's @Data generates the
 * getters, equals, hashCode and toString. The explicit setters below take the place of Lombok's
 * generated ones, because Lombok skips any method that already exists, and they behave the same
 * way.
 */
package com.zaldatec.unicages.domain;

import lombok.Data;

/*
 *  Esta clase contiene los datos de una query del menú
 */
@Data
public class MenuNew {

    /**
     * The fields have package-level access, so classes in this package can also read and write
     * them directly.
     */
    int id_query;
    String menu_layout;
    String query_title;
    String query_type;
    String query_reference;

    public void setId_query(int id_query) {
        this.id_query = id_query;
    }

    public void setMenu_layout(String menu_layout) {
        this.menu_layout = menu_layout;
    }

    public void setQuery_reference(String query_reference) {
        this.query_reference = query_reference;
    }
    public void setQuery_title(String query_title) {
        this.query_title = query_title;
    }

    public void setQuery_type(String query_type) {
        this.query_type = query_type;
    }

}
