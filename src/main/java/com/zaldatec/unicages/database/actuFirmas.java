/*
 * Sends the signature image stored for each albaran and, once the server accepts it, deletes both
 * the image file and its database row. actualizarFirmas reads each Alb_Cabecera id and looks up
 * its Alb_firmas rows. It sends the first row's serie, numero and decoded image as one request,
 * with this object as the callback. operationResponseSuccess then calls borrarFirmas. The static
 * EnvasesStatus.actuFirmas flag is cleared before each send and set on each success reply.
 */
package com.zaldatec.unicages.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.domain.EnvasesStatus;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.FormOperation;

import java.io.File;

import org.json.JSONObject;

public class actuFirmas implements OperationProtocol{
    
    private databaseHelper dbHelper;
    private SQLiteDatabase db;
    private Gson geson=new Gson();
    private Context context;
    
    public actuFirmas(Context c){
        context=c;
    }
    
    public actuFirmas open() throws SQLException {
        dbHelper = new databaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
    
    /**
     * Returns false if any step throws, including decoding a path that does not resolve, and true
     * otherwise.
     */
    public boolean actualizarFirmas(){
        try {
            Cursor aCursor=db.query("Alb_Cabecera", new String[] {"id"}, null, null, null, null, null);
            int idAlb=0;
            if(aCursor!=null && aCursor.moveToFirst()){
                do {
                    idAlb = aCursor.getInt(0);
                    
                    Cursor cCursor=db.query("Alb_firmas", new String[] {"serie","numero","imagen"}, "id="+idAlb, null, null, null, null);
                    if(cCursor!=null && cCursor.getCount()>0){
                        // Only the first signature row of an albaran is sent, even when several
                        // exist.
                        cCursor.moveToFirst();

                        EnvasesStatus.actuFirmas = false;
                        
                        QueryOperation query=new QueryOperation();
                        FormOperation operation=new FormOperation();
                        operation.setOpcion(idAlb);
                        query.params("token",Sesion.token);
                        query.params("serie", cCursor.getString(0));
                        query.params("numero", cCursor.getInt(1));
                        // The imagen column holds a file path, and the file is decoded into a
                        // bitmap that is attached as the "imagen" upload.
                        query.files("imagen",BitmapFactory.decodeFile(cCursor.getString(2)));                            
                        query.params("idquery", Sesion.mapa_sesion.get("EnvasesEnviarFirma"));
                        query.params("idaction", "INSERT");

                        operation.execute(query, this, ResponseManager.instance);
                        Log.i("URL INSERT Firmas:",query.url());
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
     * Deletes only the file named in the first row, then every Alb_firmas row for the id. If there
     * are no rows, nothing is removed.
     */
    private void borrarFirmas(int id){
        db = dbHelper.getWritableDatabase();
        
        Cursor bCursor=db.query("Alb_firmas", new String[] {"imagen"}, "id="+id, null, null, null, null);
        if(bCursor!=null && bCursor.getCount()>0){
            bCursor.moveToFirst();
            File myFile = new File(bCursor.getString(0));
            if (myFile.exists()){
                myFile.delete();
            }
            db.execSQL("DELETE FROM Alb_firmas WHERE id=" + id);            
        }
        db.close();
    }
    
    @Override
    public void operationResponseSuccess(QueryOperation operation, Object response, int op) {
        Log.i("RESULTADO FIRMA INSERT", response.toString());
        EnvasesStatus.actuFirmas = true;
        try {
            JSONObject json= new JSONObject(response.toString());
            if(json.getString("status").equals("OK")){
                JSONObject resul=json.getJSONObject("results");
                String excepciones=resul.getJSONArray("exception").toString();

                // Unlike the box uploaders, this check does not trim, so the exception array must
                // serialize as exactly "[]" before the signature is deleted.
                if(excepciones.equals("[]")){
                    borrarFirmas(op);
                }
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Errors leave the signature file and row in place and the flag false.
     */
    @Override
    public void operationResponseError(QueryOperation operation, Exception error) {
        
    }
}
