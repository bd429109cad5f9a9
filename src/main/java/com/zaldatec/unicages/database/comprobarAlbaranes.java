/*
 * Cleans up and resumes pending albaran uploads. For each Alb_Cabecera id it counts rows in
 * Alb_Cajas, Alb_CajasERP and Alb_firmas. It deletes the header when none remain and otherwise
 * marks work as pending. If anything is pending, it runs the box, signature and ERP uploaders in
 * that order, each inside its own open and close. open must be called before comprobarEnviados.
 */
package com.zaldatec.unicages.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class comprobarAlbaranes{
    
    private databaseHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;
    private actuCajas actuCajas;
    private actuCajasERP actuCajasErp;
    private actuFirmas actuFirmas;
    
    public comprobarAlbaranes(Context c){
        context=c;
        actuCajas = new actuCajas(context);
        actuCajasErp = new actuCajasERP(context);
        actuFirmas = new actuFirmas(context);
    }
    
    public comprobarAlbaranes open() throws SQLException {
        dbHelper = new databaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }
    
    /**
     * Returns true when at least one albaran still had queued rows, which means uploads were
     * started. Their server outcome is not known when this returns.
     */
    public Boolean comprobarEnviados(){
        Boolean hayPendientes = false;
        Cursor aCursor=db.query("Alb_Cabecera", new String[] {"id"}, null, null, null, null, null);
        int idAlb=0;
        if(aCursor!=null && aCursor.moveToFirst()){
            do {
                // pendiente covers the current albaran only and decides whether its header is
                // deleted, while hayPendientes accumulates across all albaranes.
                boolean pendiente=false;
                idAlb = aCursor.getInt(0);

                Cursor cCursor=db.query("Alb_Cajas", new String[] {"id","numero"}, "id="+idAlb, null, null, null, null);
                if(cCursor!=null && cCursor.getCount()>0){
                    hayPendientes = true;
                    pendiente=true;
                    cCursor.moveToFirst();
                    Log.i("COMPROBAR PENDIENTE", "hay cajas:"+cCursor.getInt(0)+"-"+cCursor.getString(1)+"tot:"+cCursor.getCount());
                }
                cCursor.close();

                Cursor dCursor=db.query("Alb_CajasERP", new String[] {"numero"}, "id="+idAlb, null, null, null, null);
                if(dCursor!=null && dCursor.getCount()>0){
                    hayPendientes = true;
                    pendiente=true;
                    Log.i("COMPROBAR PENDIENTE", "hay cajas ERP");
                }
                dCursor.close();

                Cursor eCursor=db.query("Alb_firmas", new String[] {"numero"}, "id="+idAlb, null, null, null, null);
                if(eCursor!=null && eCursor.getCount()>0){
                    hayPendientes = true;
                    pendiente=true;
                    Log.i("COMPROBAR PENDIENTE", "hay firma");
                }
                eCursor.close();

                // A header goes only once all three child tables are empty for it, so the
                // uploaders can still find ids with remaining rows.
                if (!pendiente){
                    Log.i("COMPROBAR ALABARANES", "BORRANDO CABECERA:" + idAlb);
                    db.execSQL("DELETE FROM Alb_Cabecera WHERE id=" + idAlb);
                }
            } while (aCursor.moveToNext());
        }
        aCursor.close();
        
        if (hayPendientes){
            Log.i("COMPROBAR ALBARANES", "enviando lineas pendientes.");
            actuCajas.open();actuCajas.actualizarCajas();actuCajas.close();
            actuFirmas.open();actuFirmas.actualizarFirmas();actuFirmas.close();
            actuCajasErp.open();actuCajasErp.actualizarCajasERP();actuCajasErp.close();
        } else {
            Log.i("COMPROBAR ALBARANES", "No hay lineas pendientes de enviar.");
        }
        
        return hayPendientes;
    }
    
}
