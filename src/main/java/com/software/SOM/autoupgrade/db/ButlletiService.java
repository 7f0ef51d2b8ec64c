/*
 * Replaces the AGENT table in an SQLite database file located by PathsUtils, as one transaction. A
 * single lazily created instance is shared. Each update opens the database, deletes every row,
 * inserts one row per agent and closes it again, logging and rethrowing any failure.
 */
package com.software.SOM.autoupgrade.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.utils.Logger;
import com.software.SOM.autoupgrade.utils.PathsUtils;

import java.util.ArrayList;

public class ButlletiService {
    private static ButlletiService instance;
    private Logger logger;
    
    private ButlletiService() {
        this.logger = Logger.getInstance();
    }
    
    public static ButlletiService getInstance() {
        if (instance == null) {
            instance = new ButlletiService();
        }
        
        return instance;
    }
    
    private SQLiteDatabase openDb() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(PathsUtils.rutaArxiuButlleti(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.disableWriteAheadLogging();
        
        return db;
    }
    
    private void closeDb(SQLiteDatabase db) {
        if (db != null) {
            // Ending a transaction that was never marked successful rolls it back, so a failed
            // update leaves the old rows in place.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    
    // Borrar la lista de agentes
    // Insertar la nueva lista
    public void updateAgentes(ArrayList<Agente> agentes) {
        SQLiteDatabase db = null;
        try {
            db = openDb();
            
            // The delete and all inserts commit together or not at all; an empty list still
            // commits and leaves the table empty.
            db.beginTransaction();
            
            db.execSQL("delete from AGENT");
            
            for (Agente item : agentes) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("AGEDBOIDE", item.dboide);
                initialValues.put("AGECODPAS", item.password);
                initialValues.put("CODIAGENT", item.codigo);
                initialValues.put("AGEAZUL", item.esAgenteAzul);
                initialValues.put("AGENOMCOM", item.nombreCompuesto);
                initialValues.put("AGEGRUA", item.esAgenteGrua);
                initialValues.put("AGETICKET", item.esAgenteTicket);
                initialValues.put("ReferenciaIntegracion", item.referenciaIntegracion);
                
                // insertOrThrow raises an exception on a failed insert, such as a constraint
                // violation, which skips setTransactionSuccessful and undoes the delete.
                long insertId = db.insertOrThrow("AGENT", null, initialValues);
    
                Log.d("wi", String.valueOf(insertId));
            }
            
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("wi-error", ex.toString());
            this.logger.logError(ex);
            // Rethrown after logging so that callers see the failure; closeDb in finally still
            // runs and rolls back.
            throw ex;
        } finally {
            closeDb(db);
        }
    }
}
