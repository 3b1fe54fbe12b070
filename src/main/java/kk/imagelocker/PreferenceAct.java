/*
 * Shows the settings screen from an XML preference resource and finishes it with result code 1234
 * whenever it is paused while the isHomePress flag is set. The flag is set on every start and
 * again after every pause, so clearing it spares exactly one pause. The password-change action
 * clears it before launching its child screen. A 1234 result coming back from that child is passed
 * on to this screen's caller in the same way.
 */
package kk.imagelocker;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.privonex.videolocker.R;

import kk.utils.Common;
import kk.utils.DBCommunicator;

public class PreferenceAct extends PreferenceActivity
{
	DBCommunicator dbcom;
	String password, passwordtime;
	/**
	 * True means leaving the screen should close it; actions that open a child screen clear it
	 * first.
	 */
	boolean isHomePress;
	RecoveryOptionDialog recoveryOptionDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		dbcom = new DBCommunicator(PreferenceAct.this);
		
		Preference passwordPref = findPreference("changepassword");
		passwordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
        	public boolean onPreferenceClick(Preference preference)
        	{
        		// Cleared so the pause caused by the child activity opening does not finish this
        		// screen.
        		isHomePress=false;
        		Intent in = new Intent(PreferenceAct.this, PasswordChangeActivity.class);
				startActivityForResult(in, 0);
            	return true;
        	}
		});
		
		Preference passwordRecovryPref = findPreference("passwordrecovery");
		passwordRecovryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
        	public boolean onPreferenceClick(Preference preference)
        	{
        		// The dialog shows itself from its constructor; each click replaces the field, and
        		// onPause dismisses only the latest one.
        		recoveryOptionDialog = new RecoveryOptionDialog(PreferenceAct.this);
            	return true;
        	}
		});
	}
	
	public void onBackPressed()
	{
		// Cleared so the pause that follows finish() does not set result 1234, and the caller gets
		// the default result instead.
		isHomePress=false;
		finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Common.logI("SettingsPage", "@@@@@@@@@@@@@@@@ onStart");
		// Re-armed on every start, including the return from the password-change screen.
		isHomePress = true;
		getPasswordFromDB();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Common.logI("SettingsPage", "@@@@@@@@@@@@@@@@ onStop");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Common.logI("SettingsPage", "@@@@@@@@@@@@@@@@ onPause "+isHomePress);
		if(isHomePress)
		{
			if(recoveryOptionDialog!=null && recoveryOptionDialog.isShowing())
				recoveryOptionDialog.dismiss();
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		// Reset after every pause, so a cleared flag only spares the next single pause.
		isHomePress = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
    	// Request codes are not checked, so any child that finishes with 1234 makes this screen
    	// finish with the same code.
    	if(resultCode == 1234)
    	{
    		Intent in = new Intent();
    		setResult(1234, in);
			finish();
    	}
	}
	
	/**
	 * Returns true only if logininfo has a row; columns 0 and 1 follow the table's order, password
	 * then datetxt. Any exception is swallowed.
	 */
	private boolean getPasswordFromDB()
	{
		boolean state = false;
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
    	try
    	{
    		Cursor cursor = db.rawQuery("select * from "+ "logininfo", null);
    		if(cursor.getCount()>0)
    		{
    			cursor.moveToFirst();
    			password = cursor.getString(0);
    			passwordtime = cursor.getString(1);
    			state= true;
    		}
    		cursor.close();
    		db.close();
    	}
    	catch(Exception e)
    	{}
		return state;
	}
	
	
}
