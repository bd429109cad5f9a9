/*
 * Uploads the box lines queued locally for each albaran and deletes them once the server accepts
 * them. actualizarCajas reads each Alb_Cabecera id, turns that albaran's Alb_Cajas rows into Caja
 * objects and sends them as one JSON batch through FormOperation. This object is the callback, so
 * operationResponseSuccess decides whether the rows are removed. open must run first, because db
 * is only assigned there. Each send clears the static EnvasesStatus.actuCajas flag and each
 * successful reply sets it again.
 */
package com.zaldatec.unicages.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesStatus;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.FormOperation;

import java.util.ArrayList;

import org.json.JSONObject;

public class actuCajas implements OperationProtocol{
    
    private databaseHelper dbHelper;
    private SQLiteDatabase db;
    private Gson geson=new Gson();
    private Context context;
    
    public actuCajas(Context c){
        this.context = c;
    }
    
    public actuCajas open() throws SQLException {
        dbHelper = new databaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
    
    /**
     * Returns false if any query or send step throws and true otherwise, even when nothing was
     * sent. The server's verdict is handled only in operationResponseSuccess.
     */
    public boolean actualizarCajas(){
        try {
            Cursor aCursor=db.query("Alb_Cabecera", new String[] {"id"}, null, null, null, null, null);
            int idAlb=0;
            if(aCursor!=null && aCursor.moveToFirst()){
                do {
                    idAlb = aCursor.getInt(0);
                    Cursor cCursor=db.query("Alb_Cajas", new String[] {"idarticulo","cantidad","tipo","serie","numero"}, "id="+idAlb, null, null, null, null);
                    if(cCursor!=null && cCursor.moveToFirst()){
                        ArrayList<Caja> aux = new ArrayList<Caja>();
                        do {    
                            // Fields follow the query's column order: idarticulo, cantidad turned
                            // into text (an INTEGER 5 becomes "5"), tipo, serie and numero.
                            aux.add(new Caja(
                                    cCursor.getString(0),
                                    String.valueOf(cCursor.getInt(1)),
                                    cCursor.getString(2),
                                    cCursor.getString(3),
                                    cCursor.getString(4)));
                        } while(cCursor.moveToNext());

                        if (aux.size()>0){
                            EnvasesStatus.actuCajas = false;
                            QueryOperation query=new QueryOperation();
                            FormOperation operation=new FormOperation();
                            // The albaran id travels as the operation option, and the success
                            // callback deletes rows using its op argument as that id.
                            operation.setOpcion(idAlb);
                            query.params("token",Sesion.token);
                            query.params("data",geson.toJson(aux));
                            query.params("idquery", Sesion.mapa_sesion.get("EnvasesGestionAlbaranLineas"));
                            query.params("idaction", "INSERT");
                            operation.execute(query, this, ResponseManager.instance);
                            Log.i("URL INSERT Cajas:",query.url());
                        }
                    }
                    cCursor.close();

                } while (aCursor.moveToNext());
            }
            aCursor.close();
        } catch (Exception ex) {
            return false;
        }
        
        return true;
    }
    
    private void borrarCajas(int id){
        db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM Alb_Cajas WHERE id=" + id); 
        db.close();
    }
    
    @Override
    public void operationResponseSuccess(QueryOperation operation, Object response, int op) {
        try{
            EnvasesStatus.actuCajas = true;
                        
            Log.i("RESULTADO CAJA INSERT", response.toString());
            JSONObject json= new JSONObject(response.toString());
            // Rows are deleted only when status is "OK" and results.exception is an empty array.
            // For example, {"status":"OK","results":{"exception":[]}} with op 12 deletes Alb_Cajas
            // rows with id 12. Any other status, a non-empty exception list or unparsable text
            // leaves the rows queued for the next run.
            if(json.getString("status").equals("OK")){
                JSONObject resul=json.getJSONObject("results");
                String excepciones=resul.getJSONArray("exception").toString();

                if(excepciones.trim().equals("[]")){
                    borrarCajas(op);
                }
            }
        }catch(Exception e){
            
        }
    }

    /**
     * On error nothing happens: the rows stay in Alb_Cajas and the flag keeps the false value set
     * before sending.
     */
    @Override
    public void operationResponseError(QueryOperation operation, Exception error) {
        
    }
}
