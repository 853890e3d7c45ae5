/*
 * Manages the bookmarks database: openConnection copies a bundled SQLite file from the assets to
 * the path in Config if it is not there yet, then opens it. The query methods run on
 * GlobalVariables.DBConnection rather than on a connection held here, so openConnection's result
 * must be stored there first, as GlobalVariables.setInitial does. saveValue and deleteValue check
 * the row count before writing, so a saved id is stored only once.
 */
package com.zalmetia.mobile.general;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SqlData
{
	private final Context context;

	public SqlData(Context ctx) 
	{
	    this.context = ctx;
	}
	
	public SQLiteDatabase openConnection()
	{
		SQLiteDatabase db;
		createDatabase();
		
		// NO_LOCALIZED_COLLATORS skips setting up locale-specific collation; the database opens
		// read-write because OPEN_READONLY is not set.
		db = SQLiteDatabase.openDatabase(Config.DEF_PATH_SQL + Config.DEF_SQL_FILE, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		return db;
	}
	
	public void closeConnection(SQLiteDatabase DBConnection)
	{
		if (DBConnection != null)
			DBConnection.close();
	}
	
	/**
	 * Reads every row and returns the id of the last one read, or an empty string when the table
	 * has no rows.
	 */
	public String retrieveValue()
	{
		String ret = "";
		
		String sql = "SELECT id FROM bookmarks";
		
		Cursor c = GlobalVariables.DBConnection.rawQuery(sql, null);
		
		while(c.moveToNext()) 
		{
	        ret = c.getString(c.getColumnIndex("id"));
		}
		
		c.close();
		
		return ret;
	}
	
	/**
	 * Inserts id only if no row already holds it, so repeated saves leave a single row.
	 */
	public void saveValue(String id)
	{
		String sql = "SELECT COUNT(*) FROM bookmarks WHERE id = ?";
		Cursor c = GlobalVariables.DBConnection.rawQuery(sql,new String[]{id});
				
		c.moveToFirst();
        if(c.getInt(0) <= 0)
        {
			sql = "INSERT INTO bookmarks VALUES (?);";
			GlobalVariables.DBConnection.execSQL(sql, new Object[]{id});
        }
		
		c.close();
	}
	
	/**
	 * Deletes every row holding id; the count check makes a missing id a no-op.
	 */
	public void deleteValue(String id)
	{
		String sql = "SELECT COUNT(*) FROM bookmarks WHERE id = ?";
		Cursor c = GlobalVariables.DBConnection.rawQuery(sql,new String[]{id});
				
		c.moveToFirst();
        if(c.getInt(0) > 0)
        {
        	sql = "DELETE FROM bookmarks WHERE id = ?;";
        	GlobalVariables.DBConnection.execSQL(sql, new Object[]{id});
        }
		
		c.close();
	}
	
	// Copies the bundled database from the assets on first run
	private void createDatabase()
	{
		boolean dbExist = checkDataBase();
		
		if(!dbExist) 
		{
			InputStream input;
			OutputStream output;
			
			try 
			{
				input = context.getAssets().open(Config.DEF_SQL_FILE);
				
				// mkdir creates only the last folder level, so its parent must already exist.
				File folder = new File(Config.DEF_PATH_SQL + Config.DEF_SQL_FILE).getParentFile();
                folder.mkdir();				
				
				output = new FileOutputStream(Config.DEF_PATH_SQL + Config.DEF_SQL_FILE);

				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = input.read(buffer))>0)
				{
					output.write(buffer, 0, length);
				}
				
				output.flush();
				output.close();
				input.close();
			}
			catch(IOException e) 
			{
				// A failed copy leaves no partial file to be taken for the database on a later run.
				new File(Config.DEF_PATH_SQL + Config.DEF_SQL_FILE).delete();
			}
		}
	}
	
	private boolean checkDataBase()
	{
	    File dbFile = new File(Config.DEF_PATH_SQL + Config.DEF_SQL_FILE);
	    boolean checkDB = dbFile.exists();
	 
	    return checkDB;
	}
}
