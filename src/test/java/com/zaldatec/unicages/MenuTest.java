package com.zaldatec.unicages;

import android.widget.GridView;

import com.zaldatec.unicages.controllers.Menu.MenuActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest extends AppTest {

    @Test
    public void menu() {
        MenuActivity menu = iniciarSesion("demo", "demo123");
        GridView grid = menu.findViewById(R.id.gv_menu);
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        assertEquals(2, grid.getNumColumns());
    }
}
