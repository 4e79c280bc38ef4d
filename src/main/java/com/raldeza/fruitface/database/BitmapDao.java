/*
 * Stores and reads rows of the Bitmaps table, each holding a URI string in PATH and a surface name
 * in UsedSurface. Every method opens the database through DbAccess, runs one statement or query
 * and closes it again before returning, so no connection is kept between calls and they can come
 * in any order.
 */
package com.raldeza.fruitface.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Data access class for the "Bitmaps" table
 */
public class BitmapDao extends DbAccess{

    public BitmapDao(Context context) {
		super(context);
	}    


	/**
	 * Returns the row ID that SQLiteDatabase.insert assigns through the AUTOINCREMENT column, or
	 * -1 if the insert failed.
	 */
	public long insertBitmap(Uri path , String usedSurface){    
	    ContentValues cv = new ContentValues();       
	    cv.put("PATH", path.toString());
	    cv.put("UsedSurface", usedSurface);
	    open();
	    long rowId = database.insert("Bitmaps", null, cv);
	    close();
	    return rowId;
	}

	/**
	 * Returns true even when no row had that ID.
	 */
	public boolean deleteBitmap(int id){    
	    open();
	    System.out.println("db iï¿½inde");
	    database.delete("Bitmaps", "ID = "+id, null);
	    System.out.println("db iï¿½inde2");
	    
	    close();
	    return true;
	}

	public ArrayList<Uri> getBitmapUris(){    
	    open();
	    Cursor  c = database.rawQuery("SELECT * FROM Bitmaps", null);
	    ArrayList<Uri> paths = new ArrayList<Uri>();
	    
	    if (c.moveToFirst()) {
	        while ( !c.isAfterLast() ) {
	            paths.add(Uri.parse(c.getString(c.getColumnIndex("PATH"))));
	            c.moveToNext();
	        }
	    }
	    c.close();
	    close();
	    return paths;
	}

	public ArrayList<Integer> getBitmapIds(){    
	    open();
	    Cursor  c = database.rawQuery("SELECT * FROM Bitmaps", null);
	    ArrayList<Integer> ids = new ArrayList<Integer>();
	    
	    if (c.moveToFirst()) {
	        while ( !c.isAfterLast() ) {
	            ids.add(c.getInt(c.getColumnIndex("ID")));
	            c.moveToNext();
	        }
	    }
	    c.close();
	    close();
	    return ids;
	}

}
