/*
 * Defines the local SQLite schema: an albaran header table, three queues keyed by the header id
 * (boxes, ERP boxes, signature paths) and a table for completed albaranes. onCreate builds all
 * five tables on a fresh install. onUpgrade adds only the completed-albaran table when it is
 * missing and leaves the other tables unchanged.
 */
package com.zaldatec.unicages.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class databaseHelper extends SQLiteOpenHelper{
    
    String sqlCreate1 = "CREATE TABLE Alb_Cabecera (id INTEGER PRIMARY KEY, idalmacen VARCHAR(30),usuario VARCHAR(30),serie VARCHAR(30),idproveedor VARCHAR(30))";
    /**
     * The child tables have no primary key or constraint, so several rows share one header id and
     * are always selected and deleted by it.
     */
    String sqlCreate2 = "CREATE TABLE Alb_Cajas (id INTEGER, idarticulo VARCHAR(30), cantidad INTEGER, tipo VARCHAR(5), serie VARCHAR(30),numero VARCHAR(30))";
    String sqlCreate3 = "CREATE TABLE Alb_CajasERP (id INTEGER, idarticulo VARCHAR(30), serie VARCHAR(30), cantidad INTEGER, tipo VARCHAR(5), numero VARCHAR(30), fecha VARCHAR(30), idproveedor VARCHAR(30), almaori VARCHAR(30))"; 
    String sqlCreate4 = "CREATE TABLE Alb_firmas (id INTEGER, serie VARCHAR(30),numero VARCHAR(30),imagen VARCHAR(250))"; 
    String sqlCreate5 = "CREATE TABLE Alb_completo (id INTEGER PRIMARY KEY, serie VARCHAR(30), idalmacen VARCHAR(30), idproveedor VARCHAR(30), usuario VARCHAR(30), lineas TEXT)";
    
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
     * only adds Alb_completo.
     */
    private final static int DATABASE_VERSION=7;
    private final static String DATABASE_NAME="applicationdata";
    
    public databaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(sqlCreate1);
        sqLiteDatabase.execSQL(sqlCreate2);
        sqLiteDatabase.execSQL(sqlCreate3);
        sqLiteDatabase.execSQL(sqlCreate4);
        sqLiteDatabase.execSQL(sqlCreate5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int versionAnterior, int versionNueva) {
        // An install that already has the completed-albaran table keeps it
        if (DatabaseUtils.queryNumEntries(sqLiteDatabase, "sqlite_master", "type = 'table' AND name = ?", new String[]{"Alb_completo"}) == 0) {
            sqLiteDatabase.execSQL(sqlCreate5);
        }
    }
    
}
