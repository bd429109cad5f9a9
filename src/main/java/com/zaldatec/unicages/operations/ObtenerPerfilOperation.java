/*
 * Loads the profile menu using the token, platform, revision and bearer, rebuilding
 * Sesion.nuevoArraymenu from results.menu. Entries with an empty or "null" query_reference are
 * skipped. Every other entry becomes a MenuNew, and its reference is mapped to id_query in
 * Sesion.mapa_sesion. Listeners get true on status OK, otherwise the raw response string.
 */
package com.zaldatec.unicages.operations;

import android.util.Log;

import com.zaldatec.unicages.domain.MenuNew;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationController;
import com.zaldatec.unicages.librerias.operations.QueryOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtenerPerfilOperation extends OperationController {

    @Override
    protected void prepare(QueryOperation query) {
        query.url("https://api.backend.example/api-service/provider/profile");
        query.params("token", Sesion.token);
        query.params("platform", "ANDROID");
        query.params("revision", "1.37");
        query.params("bearer", Sesion.bearer);
        Log.i("PARAMS",query.params().keySet().toString());
    }

    @Override
    protected Object response(QueryOperation query, String response) throws Exception {
        Log.i("PERFIL OPERATION:",response);
        try {
            // Cleared before parsing, so a non-OK or unparsable response leaves the list empty
            // rather than keeping the previous menu.
            Sesion.nuevoArraymenu.clear();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("OK")) { // status OK
                JSONArray arrayjson = jsonObject.getJSONObject("results").getJSONArray("menu");
                for (int i = 0; i < arrayjson.length(); i++) {
                    JSONObject jsonobject = arrayjson.getJSONObject(i);
                    String refence = jsonobject.getString("query_reference");
                    // On Android's org.json a JSON null reads back as the text "null", so this
                    // check also skips null references.
                    if(refence.equals("null") || refence.isEmpty()){
                        // NO HACER NADA
                    }
                    else{
                        Log.i("ENTRANDO...", "..........");
                        MenuNew menu = new MenuNew();
                        menu.setId_query(jsonobject.getInt("id_query"));
                        menu.setMenu_layout(jsonobject.getString("menu_layout"));
                        menu.setQuery_title(jsonobject.getString("query_title"));
                        menu.setQuery_type(jsonobject.getString("query_type"));
                        menu.setQuery_reference(jsonobject.getString("query_reference"));
                        // This method only adds to the map, so a repeated reference overwrites its
                        // earlier id; if a later entry throws, entries already added stay in both
                        // collections.
                        Sesion.mapa_sesion.put(refence, jsonobject.getInt("id_query"));
                        Sesion.nuevoArraymenu.add(menu);
                    }
                }
                return true;
            } else { // status ERROR
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
}
