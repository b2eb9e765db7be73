/*
 * Creates and versions the SQLite database that holds the single Session table. The column-name
 * constants let other code build queries against that table. Raising dbVersion makes
 * SQLiteOpenHelper call onUpgrade, which drops the table and rebuilds it empty.
 */
package com.quameria.bedchampslib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public final static String dbName = "bedchamps.db";
	/**
	 * Any change to this number on an installed database runs onUpgrade and erases every stored
	 * session.
	 */
	public final static int dbVersion = 2;

    public static final String sessionTable = "Session";
    
    public static final String sessionColID = "SessionID";
    public static final String sessionColSound = "Sound";
    public static final String sessionColActivity = "Activity";
    public static final String sessionColDuration = "Duration";
    public static final String sessionColStartTime = "StartTime";
    
    public static final String sessionColRating = "Rating";
    public static final String sessionColNote = "Note";
    public static final String sessionColTracks = "Tracks";
    public static final String sessionColSoundMax = "SoundMax";
    public static final String sessionColActivityMax = "ActivityMax";
    public static final String sessionColScore = "Score";
    public static final String sessionColPoints  = "Points";
    public static final String sessionColAudioRecord = "AudioRecord";

    
    public DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// SessionID is INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and assigns it when
    	// an insert leaves it out.
    	String sql = 
    			"" +
    			"CREATE TABLE " + sessionTable + " (" + sessionColID + " INTEGER PRIMARY KEY " +
    			", " + sessionColSound + " INTEGER " +
    			", " + sessionColActivity + " INTEGER " + 
    			", " + sessionColDuration + " INTEGER " + 
    			", " + sessionColStartTime + " INTEGER " + 
    			", " + sessionColRating + " REAL " + 
    			", " + sessionColNote + " TEXT " + 
    			", " + sessionColTracks + " TEXT " + 
    			", " + sessionColSoundMax + " INTEGER " +
    			", " + sessionColActivityMax + " INTEGER" + 
        		", " + sessionColScore + " TEXT" + //colon delimited score i.e 5:6 - I'am 5, partner is 6 
        		", " + sessionColPoints + " INTEGER" +
        		", " + sessionColAudioRecord + " TEXT " +
    			")" +
    			";";
    			
    		db.execSQL(sql);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// The version numbers are ignored: every upgrade deletes the table with its rows and
		// recreates it through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + sessionTable);
		onCreate(db);
    }

}
