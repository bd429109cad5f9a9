/*
 * Uploads the ERP box lines queued in Alb_CajasERP, batching one request per albaran listed in
 * Alb_Cabecera. The rows are deleted when the server answers without exceptions. It follows the
 * same open, actualizarCajasERP, close sequence as the plain box uploader, but uses its own table,
 * its own query key and the EnvasesStatus.actuCajasErp flag. The flag is cleared before each send
 * and set again when any success reply arrives.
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

public class actuCajasERP implements OperationProtocol{
    
    private databaseHelper dbHelper;
    private SQLiteDatabase db;
    private Gson geson=new Gson();
    private Context context;
    
    public actuCajasERP(Context c){
        context=c;
    }
    
    public actuCajasERP open() throws SQLException {
        dbHelper = new databaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
        
    /**
     * Returns false if a query or send throws and true otherwise. The return value says nothing
     * about whether the server stored the lines.
     */
    public boolean actualizarCajasERP(){
        try {
            ArrayList<Caja> aux = new ArrayList<Caja>();
            Cursor aCursor=db.query("Alb_Cabecera", new String[] {"id"}, null, null, null, null, null);
            int idAlb=0;
            if(aCursor!=null && aCursor.moveToFirst()){
                do {
                    idAlb = aCursor.getInt(0);
                    // A fresh list is created for every albaran, so one request never carries
                    // another albaran's lines.
                    aux = new ArrayList<Caja>();

                    Cursor cCursor=db.query("Alb_CajasERP", new String[] {"idarticulo","serie","cantidad","tipo","numero","fecha","idproveedor","almaori"}, "id="+idAlb, null, null, null, null);

                    if(cCursor!=null && cCursor.moveToFirst()){
                        do {    
                            // Eight fields in query order: idarticulo, serie, cantidad as text,
                            // tipo, numero, fecha, idproveedor and almaori. Here serie comes
                            // before cantidad, which differs from the plain box table.
                            aux.add(new Caja(
                                    cCursor.getString(0),
                                    cCursor.getString(1),
                                    String.valueOf(cCursor.getInt(2)),
                                    cCursor.getString(3),
                                    cCursor.getString(4),                                    
                                    cCursor.getString(5),
                                    cCursor.getString(6),
                                    cCursor.getString(7)
                                    ));
                        } while(cCursor.moveToNext());

                        if (aux.size()>0){
                            EnvasesStatus.actuCajasErp = false;
                            QueryOperation query=new QueryOperation();
                            FormOperation operation=new FormOperation();
                            // Passing idAlb as the option lets the success callback delete by that
                            // id through its op argument.
                            operation.setOpcion(idAlb);
                            query.params("token",Sesion.token);
                            query.params("data",geson.toJson(aux));
                            query.params("idquery", Sesion.mapa_sesion.get("EnvasesGestionAlbaranesERP"));
                            query.params("idaction", "INSERT");
                            operation.execute(query, this, ResponseManager.instance);
                            Log.i("URL INSERT CajasERP:",query.url());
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
    
    /**
     * Deletes every ERP line of the given albaran and closes db.
     */
    private void borrarCajasERP(int id){
        db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM Alb_CajasERP WHERE id=" + id);
        db.close();
    }
    
    @Override
    public void operationResponseSuccess(QueryOperation operation, Object response, int op) {
        Log.i("RESULTADO ERP INSERT", response.toString());
        // The flag is set before the reply is parsed, so even a reply that cannot be parsed marks
        // the ERP send as finished.
        EnvasesStatus.actuCajasErp = true;
        try {
            JSONObject json= new JSONObject(response.toString());
            if(json.getString("status").equals("OK")){
                JSONObject resul=json.getJSONObject("results");
                String excepciones=resul.getJSONArray("exception").toString();

                // The exception list is trimmed and compared with "[]". An empty list with op 5
                // deletes Alb_CajasERP rows with id 5. Anything else keeps them for a later retry.
                if(excepciones.trim().equals("[]")){
                    borrarCajasERP(op);
                }
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Errors are ignored: the rows stay queued and actuCajasErp stays false.
     */
    @Override
    public void operationResponseError(QueryOperation operation, Exception error) {
        
    }
}
