package com.raldeza.fruitface.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbAccess {
	protected DatabaseOpenHelper helper;
    protected SQLiteDatabase database;
    protected final Context context;
 
   public DbAccess(Context context){
   	this.context = context;
   }
   
   /**
    * Each call builds a new helper and reopens the database, so every open() here is paired with
    * close(). A helper still open from an earlier open() is closed first.
    */
   public DbAccess open(){
   	if(helper != null) helper.close();
   	helper = new DatabaseOpenHelper(context);
   	database = helper.getWritableDatabase();
   	return this;
   }
   
   public void close(){
   	helper.close();  
   }
   
}
