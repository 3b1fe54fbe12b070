/*
 * Wraps a SQLite database named "filelock" and its three tables. It offers helpers to insert a
 * row, delete all rows, delete rows by fileid and update whole tables. Each helper opens a
 * writable handle, runs one statement and closes the handle. Any exception is logged instead of
 * thrown, so callers cannot tell whether a write happened. Readers go through the public dbhelper
 * field directly.
 */
package kk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBCommunicator
{
	public DBCommunicator(Context con)
	{
		dbhelper = new DBhelper(con);
	}
	
	public void insertvalues(ContentValues conval, String tablename)
    {
		try
		{
        	SQLiteDatabase db=dbhelper.getWritableDatabase();
    		db.insert(tablename, null, conval);
    		db.close();
		}
		catch(Exception e)
		{
			Log.i("DB Error", e.toString());
		}
    }
	
	public void deleteTable(String tablename)
	{
		try
		{
	    	SQLiteDatabase db=dbhelper.getWritableDatabase();
			db.delete(tablename, null, null);
			db.close();
		}
		catch(Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	public void deleteTableRow(String tablename, String id)
	{
		try
		{
	    	SQLiteDatabase db=dbhelper.getWritableDatabase();
			// Only tables with a fileid column can use this; of those created here, that is
			// lockedfiles.
			db.delete(tablename, "fileid=?", new String[]{id});
			db.close();
		}
		catch(Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
	public void updateValues(ContentValues conval, String tablename)
	{
		try
		{
	    	SQLiteDatabase db=dbhelper.getWritableDatabase();
	    	// With no where clause, every row of the table receives these values.
	    	db.update(tablename, conval, null, null);
	    	db.close();
		}
		catch(Exception e)
		{
			Log.i("DB Error", e.toString());
		}
	}
	
    public class DBhelper extends SQLiteOpenHelper
    {
    	public DBhelper(Context context)
        {
            super(context, "filelock", null,1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	// Runs only when the database file is first created.
        	db.execSQL("create table if not exists lockedfiles(fileid text, filepath text, filename text, thumbnailpath text);");
        	db.execSQL("create table if not exists logininfo(password text, datetxt text);");
        	db.execSQL("create table if not exists passwordrecovery(question text, answer text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
    public DBhelper dbhelper;
}
