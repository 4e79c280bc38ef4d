/*
 * Manages the Surface table, where each row describes one face picture: its file and thumbnail
 * URIs, categories, purchase flags and the eye and mouth coordinates of each face in it. Rows come
 * in one at a time through insertSurface or in bulk from a semicolon-separated text file through
 * importSurfaces. getSurfaces turns them back into FaceRecord objects. Each public method opens
 * the database on entry and closes it before returning.
 */
package com.raldeza.fruitface.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.raldeza.fruitface.FaceRecord;
import com.raldeza.fruitface.ImageUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurfaceDao extends DbAccess{

    public SurfaceDao(Context context) {
		super(context);
	}


	/**
     * inserts a new Surface item
     */
	public long insertSurface(String name , String prettyName, String categories, String fileUrl, String thumbUrl, Boolean free, Boolean purchased
			, String coordinatesEyeX, String coordinatesEyeY, String coordinatesMouthX, String coordinatesMouthY){    
	    ContentValues cv = new ContentValues();       
	    cv.put("Name", name);
	    cv.put("PrettyName", prettyName);
	    cv.put("Categories", categories);
	    cv.put("File", fileUrl);
	    cv.put("Thumbnail", thumbUrl);
	    cv.put("Free", free);
	    cv.put("Purchased", purchased);
	    cv.put("EyeCoordinatesX", coordinatesEyeX);
	    cv.put("EyeCoordinatesY", coordinatesEyeY);
	    cv.put("MouthCoordinatesX", coordinatesMouthX);
	    cv.put("MouthCoordinatesY", coordinatesMouthY);
		
	    open();
	    long rowId = database.insert("Surface", null, cv);
	    close();
	    return rowId;
	}
	
	/**
	 * Reads the file as UTF-8 and inserts one row for each line that has exactly 11 trimmed,
	 * semicolon-separated fields, in the order Name, PrettyName, Categories, File, Thumbnail,
	 * Free, Purchased, EyeX, EyeY, MouthX, MouthY. Lines with another count, and lines whose name
	 * starts with //, are skipped. Because split drops trailing empty fields, a line whose last
	 * field is empty counts as short and is also skipped.
	 */
	public void importSurfaces( Uri surfaceFile, Context context) throws java.io.IOException
	{
	    try {
		    open();
		    InputStream is = null;
		    BufferedReader reader = null;
		    is = ImageUtils.openInputStream(surfaceFile, context);
		    try {
		        reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
		        while (true) {
		            String line = reader.readLine();
		            if (line == null)
		            {
		            	break;
		            }
		        	String splitted[] = line.split(";");
		        	if (splitted.length == 11)
		        	{
		        		for (int m=0;m < splitted.length;m++)
			        	{
			        		splitted[m] = splitted[m].trim();
			        	}
		        		if (!splitted[0].startsWith("//"))
		        		{
		        			// Boolean.parseBoolean yields true only for the text true in any
		        			// letter case, so yes or 1 in the Free or Purchased field is stored as
		        			// false. insertSurface opens and closes the database itself for each
		        			// row.
		        			insertSurface(splitted[0],splitted[1],splitted[2],splitted[3],splitted[4],Boolean.parseBoolean(splitted[5]),Boolean.parseBoolean(splitted[6]),splitted[7],splitted[8],splitted[9],splitted[10]);
		        			Log.d("DbSurfaces","Adding the fruit to db: " + splitted[0]);
		        		}
		        	}
		        }
		    } finally {
		        is.close();
		        if (reader != null) 
		        {
		        	reader.close();
		        }
		    }
		    close();
	    } catch (Throwable t) {
	        close();
	        // rethrows checked exceptions without declaring them
	        throw sneakyThrow(t);
	    }
	}
	
	
	/**
	 * Sets Purchased on every row whose Name equals the argument, and returns true whether or not
	 * any row matched.
	 */
	public boolean markPurchased(String surfaceName){    
	    open();
	    ContentValues values = new ContentValues();
	    values.put("Purchased", true);

	    database.update("Surface", values, "Name=?", new String[]{String.valueOf(surfaceName)});

	    close();
	    return true;
	}
	
	
	public boolean deleteAll(){    
	    open();

	    database.delete("Surface", null, null);

	    close();
	    return true;
	}
	
	public int count(){

	    open(); 

	    Cursor  cursor = database.rawQuery("SELECT * FROM Surface", null);

	    if (cursor.moveToFirst()) {
	        while ( !cursor.isAfterLast() ) {
	            cursor.moveToNext();
	        }
	    }
	    // getCount gives the number of rows the query returned, which is the size of the table.
	    int c = cursor.getCount();
	    cursor.close();
	    close();    
	    return c;
	}
	
	/**
	 * One FaceRecord per row, each column in the field of the same name (File and Thumbnail as
	 * fileUri and thumbnailUri). Booleans are stored as integers, and any value above zero counts
	 * as true.
	 */
	public List<FaceRecord> getSurfaces() throws Exception
	{
		List<FaceRecord> surfaces = new ArrayList<FaceRecord>();
		open();
		Cursor  cursor = database.rawQuery("SELECT * FROM Surface", null);
	    try {
		    if (cursor.moveToFirst()) {
		        while (!cursor.isAfterLast()) {
			        FaceRecord surface = new FaceRecord();
			        surfaces.add(surface);
			        surface.name = cursor.getString(cursor.getColumnIndex("Name"));
			        surface.prettyName = cursor.getString(cursor.getColumnIndex("PrettyName"));
			        surface.fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex("File")));
			        surface.thumbnailUri = Uri.parse(cursor.getString(cursor.getColumnIndex("Thumbnail")));
			        surface.free = cursor.getInt(cursor.getColumnIndex("Free")) > 0;
			        surface.purchased = cursor.getInt(cursor.getColumnIndex("Purchased")) > 0;
			        String[] categoriesSplit = cursor.getString(cursor.getColumnIndex("Categories")).split(",");
			        for (int m=0;m < categoriesSplit.length;m++)
		        	{
			        	categoriesSplit[m] = categoriesSplit[m].trim();
		        	}
			        surface.categories.addAll(Arrays.asList(categoriesSplit));
			        // Each coordinate column holds a comma-separated list, and entry m of the four
			        // lists forms face m. For example, EyeX 10,40, EyeY 5,5, MouthX 12,42 and
			        // MouthY 20,20 give one face with eye (10,5) and mouth (12,20) and another
			        // with eye (40,5) and mouth (42,20).
			        String[] eyeXString = cursor.getString(cursor.getColumnIndex("EyeCoordinatesX")).split(",");
			        String[] eyeYString = cursor.getString(cursor.getColumnIndex("EyeCoordinatesY")).split(",");
			        String[] mouthXString = cursor.getString(cursor.getColumnIndex("MouthCoordinatesX")).split(",");
			        String[] mouthYString = cursor.getString(cursor.getColumnIndex("MouthCoordinatesY")).split(",");
			        if (eyeXString.length != eyeYString.length || eyeXString.length != mouthXString.length || eyeXString.length != mouthXString.length || eyeXString.length != mouthYString.length)
			        {
			        	throw new Exception("Coordinate array lengths do not match in row: " + surface.name);
			        }
			        else
			        {
			        	for (int m=0;m < eyeXString.length;m++)
			        	{ // loop through all coordinates given
				        	// Entries are not trimmed, so a space after a comma makes parseInt
				        	// throw NumberFormatException. The method then exits with the cursor
				        	// and database closed by the finally block.
				        	int[] eyeCoordinates = {Integer.parseInt(eyeXString[m]),Integer.parseInt(eyeYString[m])};
				        	int[] mouthCoordinates = {Integer.parseInt(mouthXString[m]),Integer.parseInt(mouthYString[m])};
				        	surface.addFace(eyeCoordinates, mouthCoordinates);
				        }
			        }
			        cursor.moveToNext();
		        }
		    }
	    } finally {
		    cursor.close();
		    close();
	    }
	    return surfaces;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    throw (T) thrown;
	}
	
}
