/*
 * Writes new albaran data into the local queue tables that the uploaders later send. open must be
 * called first. insertAlb creates the header and returns its id, and that id is then passed to
 * insertCajas, insertCajasERP and insertFirma so their rows are linked to the header. Values come
 * from the static Sesion and EnvasesDB.socio state as well as from the Caja and datosAlbaran
 * arguments.
 */
package com.zaldatec.unicages.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.domain.datosAlbaran;

import java.text.DecimalFormat;

public class insertarAlbaran {

    private databaseHelper dbHelper;
    private SQLiteDatabase db;
    private DecimalFormat decimalFormat=new DecimalFormat("000");
    private Context context;
    
    public insertarAlbaran(Context c){
        context=c;
    }
    
    public insertarAlbaran open() throws SQLException {
        dbHelper = new databaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
    
    /**
     * Returns the new row id of the header, which SQLite assigns from the INTEGER PRIMARY KEY.
     * SQLiteDatabase.insert returns -1 when the insert fails, so callers would receive -1.
     */
    public int insertAlb(){
        ContentValues cb = new ContentValues();
        cb.put("idalmacen", Sesion.empresa);
        cb.put("usuario", Sesion.usuarioID);
        cb.put("serie", Sesion.cajaSerie);
        cb.put("idproveedor", EnvasesDB.socio.getIdSocio());
        long ultimoID = db.insert("Alb_Cabecera", null, cb);
        return (int)ultimoID;
    }
    
    /**
     * Any exception is caught and only logged, so a failed box line is silently missing from the
     * queue.
     */
    public void insertCajas(int id,Caja datos){
        try{
            ContentValues caj = new ContentValues();
            caj.put("id", id);
            caj.put("idarticulo", datos.getEnvases_idarticulo());
            caj.put("cantidad", datos.getEnvases_cantidad());
            caj.put("tipo", datos.getEnvases_tipo());
            caj.put("serie", datos.getEnvases_serie());
            caj.put("numero", datos.getEnvases_numero());
            db.insert("Alb_Cajas", null, caj);
        }catch(Exception ex){
            Log.i("ERROR", "error insertando caja: "+ex.getMessage());
        }
    }
    
    /**
     * Unlike insertCajas, this method does not catch exceptions, so a non-numeric Sesion.empresa
     * throws NumberFormatException to the caller.
     */
    public void insertCajasERP(int id,Caja datos){
        ContentValues cajERP = new ContentValues();
        cajERP.put("id", id);
        cajERP.put("idarticulo", datos.getEnvases_idarticulo());
        cajERP.put("serie", datos.getEnvases_serie());
        cajERP.put("cantidad", datos.getEnvases_cantidad());
        cajERP.put("tipo", datos.getEnvases_tipo());
        cajERP.put("numero", datos.getEnvases_numero());
        cajERP.put("fecha", datos.getEnvases_fecha());
        cajERP.put("idproveedor", EnvasesDB.socio.getIdSocio());
        // The company code is padded to three digits: "7" becomes "007", and "1234" stays "1234".
        cajERP.put("almaori", decimalFormat.format(Integer.parseInt(Sesion.empresa)));
        db.insert("Alb_CajasERP", null, cajERP);
    }
    
    public void insertFirma(int id, datosAlbaran datosAlb, String img){
        ContentValues cf = new ContentValues();
        cf.put("id", id);
        cf.put("serie", datosAlb.getAlbaranSerie());
        cf.put("numero", datosAlb.getAlbaranNumero());
        cf.put("imagen", img);
        db.insert("Alb_firmas", null, cf);
    }
    
    /**
     * Stores a signature with empty serie and numero, and the uploader sends those empty values.
     */
    public void insertFirma(int id, String img){
        ContentValues cf = new ContentValues();
        cf.put("id", id);
        cf.put("serie", "");
        cf.put("numero", "");
        cf.put("imagen", img);
        db.insert("Alb_firmas", null, cf);
    }
}
