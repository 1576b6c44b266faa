/*
 * Stores app settings as string key and value pairs in the impostazioni table and keeps played
 * item ids in the played table, both in one SQLite file. Each method opens the database through
 * the helper when it is called. Most methods turn failures into a default result of -1, false or
 * null instead of an exception.
 */
package it.nordavik.video2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

 public class DatabaseHelper extends SQLiteOpenHelper {
	 private static final String DATABASE_NAME = "mydatabase.db";
	 /**
	  * Raising this makes the next open call onUpgrade with the stored version and the new one.
	  */
	 private static final int DATABASE_VERSION = 4;
	 private static final String DATABASE_CREATE = "create table " +
	            "IF NOT EXISTS impostazioni (key text primary key , value text);";
	 public DatabaseHelper(Context context){
		 super(context, DATABASE_NAME, null, DATABASE_VERSION);
	 }
	 public void onCreate(SQLiteDatabase db) {
	        db.execSQL(DATABASE_CREATE);
	        db.execSQL("create table " +
		            "IF NOT EXISTS played(id int primary key);");
	    }
	 
	 
	 /**
	  * Returns the new row id, or -1 when the insert fails; inserting the same id a second time
	  * breaks the primary key and ends in the catch.
	  */
	 public long addPlayed(int id) {
		 long ret=-1;
		 	try{
			 ContentValues initialValues = new ContentValues();
			 initialValues.put("id", id);
			 ret= this.getWritableDatabase().insertOrThrow("played", null, initialValues); 
		 }
		 catch(RuntimeException e){
			 e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 public boolean deletePlayed() {
		 return this.getWritableDatabase().delete("played", null, null) > 0;
	 }
	 
	 /**
	  * Replaces a setting by deleting any row with the key and inserting again. On failure it
	  * deletes and retries once, and returns -1 if that also fails.
	  */
	 public long putValue(String key, String value){
		 ContentValues initialValues = new ContentValues();
		 initialValues.put("key", key);
		 initialValues.put("value", value);
		 
		 long ret=-1;
		 try{
			 deleteValue(key);
			 ret= this.getWritableDatabase().insertOrThrow("impostazioni", null, initialValues);
		 }
		 catch(Exception e){
			 deleteValue(key);
			 try{
				 ret= this.getWritableDatabase().insertOrThrow("impostazioni", null, initialValues);
			 }
			 catch(Exception e1){
				 
			 }
		 }
		 
		 
		 return ret;
	 }

	 public boolean deleteValue(String key) {
	        // String.valueOf turns a null key into the text null, so a null key matches only a row
	        // stored under that word.
	        return this.getWritableDatabase().delete("impostazioni", "key = ?", new String[] {String.valueOf(key)}) > 0;
	    }
	 public boolean isPlayed(int id){
		 Cursor c=null;
		 try{
			 // The int id is written straight into the selection; the result is true as soon as
			 // any row matches.
			 c =this.getReadableDatabase().query("played", new String[] {
		                "id"}, 
		                "id = "+id, null, null, null, null);
			 if(c!=null&&c.getCount()>0)
				 return true;
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		 finally{
			 if(c!=null)c.close();
		 }
		return false;
	 }
	 
	 public String getValue(String key) {
		 Cursor c=null;
		 try{
			 c =this.getReadableDatabase().query("impostazioni", new String[] {
		                "value"}, 
		                "key = ?", new String[] {String.valueOf(key)}, null, null, null);
		 
		        
		        // Returns the first matching value, or null when no row matches or the query
		        // fails.
		        if(c!=null&&c.getCount()>0){
		        	c.moveToFirst();
		        	return c.getString(c.getColumnIndex("value"));
		        }
		
		 }
		 catch(Exception ex){}
		 finally{
			 if(c!=null)c.close();
		 }
		 return null;
	 }
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	       // 2 to 3 or 4, and 3 to 4, only add the played table if it is missing. 1 to 2 touches no
	       // table. Every other path drops the settings and recreates both tables.
	       if((newVersion == 3||newVersion == 4)&&(oldVersion==2||oldVersion==3)){
	    		   db.execSQL("create table " +
				            "IF NOT EXISTS played(id int primary key);");
	       }
	       else if(newVersion ==2&&oldVersion==1)
	    	   ImageManager.removeAll();
	        else{
	        	db.execSQL("DROP TABLE IF EXISTS impostazioni");
	        	// Only impostazioni is dropped; played is recreated with IF NOT EXISTS, so stored
	        	// played ids survive. Example: an upgrade from 1 to 4 takes this path and then
	        	// gets the defaults.
	        	onCreate(db);
	        }
	        // Defaults are written for any start version up to 3. Each insert has its own try, so a
	        // primary-key conflict on a row that already exists skips only that default.
	        if(oldVersion<=3){
	        	try{db.execSQL("INSERT INTO impostazioni VALUES ('noplay_last_played','S')");}catch(Exception ex){}
	        	try{db.execSQL("INSERT INTO impostazioni VALUES ('random','S')");}catch(Exception ex){}
	        	try{db.execSQL("INSERT INTO impostazioni VALUES ('startBack','S')");}catch(Exception ex){}
	        }
	 }
	 /**
	  * Errors while closing are swallowed, so callers such as the player screen can close without
	  * a try.
	  */
	 public void close(){
		 try{
			super.close();  
		 }
		 catch(SQLiteException ex){}
		 catch(Exception ex){}
		 
	 }
}
