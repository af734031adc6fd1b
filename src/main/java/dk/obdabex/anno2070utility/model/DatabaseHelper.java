package dk.obdabex.anno2070utility.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt database from assets and opens it directly. The version is fixed at 1 and
 * onCreate and onUpgrade are empty, so the schema comes only from the copied file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Database filename
     */
    private static String DB_NAME = "anno2070staticv7.db";
    
    /**
     * The databases directory, taken from the context, so it is where getReadableDatabase
     * creates files and the copy and open find them.
     */
    private static String DB_PATH;
    private static DatabaseHelper instance = null;
    
    private SQLiteDatabase db;
    private final Context context;
    
    
    /**
     * Default constructor.
     * 
     * @param context
     */
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        // The copy has to finish before openDatabase, which opens the file at this path
        // read-write.
        this.createDataBase();
        this.openDatabase();
    }
    
    /**
     * Returns the active instance of DatabaseHelper.
     * If none exists, one is created with the given Context: the static
     * database file is copied to the device if missing, the database is
     * opened and the new DatabaseHelper object returned.
     * 
     * @param context
     * @return DatabaseHelper instance
     */
    public synchronized static DatabaseHelper getDatabase(Context context) {
        if(instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////// Start Database Loading //////////////////////////
    ////////////////////////////////////////////////////////////////////////////
 
    /**
     * If not present on device, this method creates an empty database.
     * It then proceeds to copy static data into this database.
     */
    private void createDataBase() {
        boolean dbExist = checkDatabase();
        if(!dbExist) {
            // Creates the databases directory and an empty file so the stream below can write
            // there. Closing first releases the helper's handle before the file is overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                this.copyDatabase();
            } catch (IOException e) {
                // A failed copy is fatal: fatalException throws Error.
                ErrorHandler.fatalException(e, "db copy error");
            }
        }
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } 
        catch (SQLiteException e) { /** database does't exist yet. */ }
 
        // A null handle means the open failed, taken as the file not existing yet.
        if(checkDB != null) checkDB.close();
        return checkDB != null ? true : false;
    }
    
    /**
     * Copies the database from local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * 
     */
    private void copyDatabase() throws IOException {
        
        // Deletes old databases
        this.deleteOldDatabases();
        
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
 
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
 
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
 
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    
    /**
     * Removes all old copies of database.
     */
    private void deleteOldDatabases() {
        File dir = new File(DB_PATH);
        // createDataBase has already made this directory through getReadableDatabase.
        File[] files = dir.listFiles();
        for(File f : files) {
            String fileName = f.getAbsoluteFile().getName();
            // String.matches needs the whole name to match, so journal files and unrelated
            // databases are left. The current DB_NAME is always kept.
            if(fileName.matches("anno2070staticv([0-9]+).db")) {
                if(fileName.equals(DB_NAME)) continue;
                Log.i("Deleting old database:", f.getAbsoluteFile().getName());
                f.delete();
            }
        }
    }
    
    /**
     * Open the database for reading and writing.
     */
    private void openDatabase() throws SQLException {
        //Open the database
        if(db == null) {
            String myPath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }
 
    @Override
	public synchronized void close() {
	        // Closes the direct handle as well as the one SQLiteOpenHelper manages.
	        if(db != null) {
                db.close();
	        }
	        super.close();
	}
	
	///////////////////////////////////////////////////////////////////////////
	/////////////////////////////// Start Queries /////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns a cursor from performing the given query.
	 * 
	 * @param query
	 * @return Cursor
	 */
	public Cursor getCursor(String query) {
	    return db.rawQuery(query, null);
	}
	
	/**
	 * Performs the given query without caring about the results. In
	 * a transaction to ensure db integrity. Mostly used for setting data.
	 * 
	 * @param query
	 * @return true if successful.
	 */
	public boolean execQuery(String query) {
	    // Any exception returns false. Without setTransactionSuccessful, endTransaction rolls the
	    // change back.
	    db.beginTransaction();
	    try {
	        db.execSQL(query);
	        db.setTransactionSuccessful();
	    }
	    catch(Exception e) { return false; }
	    finally { db.endTransaction(); }
	    return true;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
