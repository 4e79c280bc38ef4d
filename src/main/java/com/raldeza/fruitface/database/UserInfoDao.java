/*
 * Records and checks the app ID and install date kept in the UserInfo table, opening and closing
 * the database around each call.
 */
package com.raldeza.fruitface.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class UserInfoDao extends DbAccess {

    public UserInfoDao(Context context) {
		super(context);
	}


	/**
     * inserts a new UserInfo Item
     */
	public long insertUserInfo(String appId , String installDate){
	    ContentValues cv = new ContentValues();       
	    cv.put("AppId", appId);
	    cv.put("InstallDate", installDate);

	    open();

	    long rowId = database.insert("UserInfo", null, cv);

	    close();
	    return rowId;
	}
	
	/**
	 * Reports whether the first UserInfo row has a non-null AppId. On an empty table getString
	 * throws; the exception is printed and caught, and the result is false.
	 */
	public boolean hasUserInfo()
	{
		 String[] columns = { "AppId"};
		
		 open();

	    Cursor  cursor = database.query("UserInfo", columns, null, null, null, null, null);
	    String colAppId=null;
	    if (cursor != null) {        
	        cursor.getColumnIndex(columns[0]); 
	        cursor.moveToFirst();
	        try{
	            colAppId = cursor.getString(0);
	        }catch(Exception ex){
	            ex.printStackTrace();         
	        }       
	        cursor.close();
	        close();
	        return (colAppId != null);
	    }
	    close();
	    return false;
		
	}
}
