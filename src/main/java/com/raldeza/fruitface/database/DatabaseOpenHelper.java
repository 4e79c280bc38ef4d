/*
 * Creates the Fruitfacedb SQLite database with its UserInfo, Surface and Bitmaps tables on first
 * open. When the stored version is lower than DATABASE_VERSION, it rebuilds all three tables.
 */
package com.raldeza.fruitface.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * <code>SQLiteOpenHelper</code> that creates a new SQLite database on first
 * run and upgrades the DB if necessary.
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Fruitfacedb";
    
    public DatabaseOpenHelper(Context context) 
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
    public void onCreate(SQLiteDatabase db) 
    {
		db.execSQL("CREATE TABLE UserInfo (AppId VARCHAR(50),InstallDate VARCHAR(50));");
		// SQLite stores the BOOLEAN columns as integers, which is why readers use getInt and
		// compare the result with zero.
		db.execSQL("CREATE TABLE Surface (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,PrettyName VARCHAR(256),"
				+ "Name VARCHAR(256),File VARCHAR(256),Categories VARCHAR(256),Thumbnail VARCHAR(256),Free BOOLEAN,"
				+ "Purchased BOOLEAN,EyeCoordinatesX VARCHAR(256),EyeCoordinatesY VARCHAR(256),"
				+ "MouthCoordinatesX VARCHAR(256),MouthCoordinatesY VARCHAR(256));");

		db.execSQL("CREATE TABLE Bitmaps (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,PATH VARCHAR(50),UsedSurface VARCHAR(256));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Upgrading discards every stored row: all three tables are dropped and then recreated
    	// empty by onCreate.
    	db.execSQL("DROP TABLE IF EXISTS " + "UserInfo"); 	
    	db.execSQL("DROP TABLE IF EXISTS " + "Surface"); 
		db.execSQL("DROP TABLE IF EXISTS " + "Bitmaps"); 
		
    	onCreate(db);
    	
    }
}
