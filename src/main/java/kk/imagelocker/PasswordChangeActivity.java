/*
 * Lets the user replace the stored numeric password on the same 12-key on-screen keypad. onCreate
 * sizes and builds the keys, and getPasswordFromDB loads the current password from logininfo.
 * ButtonClick edits passwordEntries and passes OK presses to validateLogin, which uses indicator
 * to step from checking the old password (1) to typing and confirming a new one (2), then rewrites
 * logininfo and closes. onStart, onPause and onBackPressed share isHomePress so that leaving by
 * back is handled apart from any other pause.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privonex.videolocker.R;

import java.text.DateFormat;
import java.util.Date;

import kk.utils.DBCommunicator;

public class PasswordChangeActivity extends Activity {
	RelativeLayout keyContainer;
	EditText editPwd;
	DBCommunicator dbcom;
	int[] numbers = { R.drawable.one_button, R.drawable.two_button,
			R.drawable.three_button, R.drawable.four_button,
			R.drawable.five_button, R.drawable.six_button,
			R.drawable.seven_button, R.drawable.eight_button,
			R.drawable.nine_button, R.drawable.backspace_button,
			R.drawable.zero_button, R.drawable.ok_button };
	int tagValues;
	int butWidth;
	DisplayMetrics metrics;
	String passwordEntries;
	String password;

	String password1;
	TextView txtDisplay;
	/**
	 * Stage counter: 1 while the old password is awaited, 2 once it has matched; it only ever
	 * rises.
	 */
	int indicator;
	int spaceValue;
	/**
	 * Set true on start and after each pause and false only by back, so onPause can tell a back
	 * press from other ways of leaving.
	 */
	boolean isHomePress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay= (TextView) findViewById(R.id.txtDisplay);
		
		dbcom = new DBCommunicator(this);
		metrics = getResources().getDisplayMetrics();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		spaceValue=0;
		String dpiIndicator = this.getResources().getString(R.string.dpi_indicator);
		// The indicator selects key size and gap as on the login screen; one outside 1 to 5 leaves
		// butWidth at 0. Example: 480 px wide with indicator 1 gives 87 px keys and 3 px gaps.
		if(dpiIndicator.equals("1") || dpiIndicator.equals("2"))
		{
			butWidth = (int) (dm.widthPixels / 5.5f);
			spaceValue=3;
		}else if(dpiIndicator.equals("3"))
		{
			butWidth = (int) (dm.widthPixels / 5.0f);
			spaceValue=10;
		}else if(dpiIndicator.equals("4"))
		{
			butWidth = (int) (dm.widthPixels / 7.0f);
			spaceValue=15;
		}else if(dpiIndicator.equals("5"))
		{
			butWidth = (int) (dm.widthPixels / 7.0f);
			spaceValue=15;
		}
		
		passwordEntries = "";
		tagValues = 1;
		createKeys();
		// validateLogin calls equals on password, so a logininfo row must exist before this screen
		// is used.
		getPasswordFromDB();
		txtDisplay.setText("Enter old-password");
		indicator =1;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress=true;
	}
	
	// Leaving the screen any way other than back closes it with result 1234
	@Override
	protected void onPause() {
		super.onPause();
		// After back the flag is false, so this pause passes without setting the result.
		if(isHomePress)
		{
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		// Reset so only the pause directly following a back press is exempt.
		isHomePress=true;
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the flag before finish lets the following onPause skip the 1234 result.
		isHomePress=false;
		finish();
	}

	/**
	 * Reads column 0 of the first logininfo row into password; errors are logged and leave it
	 * unchanged.
	 */
	private boolean getPasswordFromDB() {
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		boolean state = false;
		try {
			Cursor c = db.rawQuery("select * from logininfo", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				password = c.getString(0);
				state = true;
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.i("Error", e.toString());
		}

		return state;
	}


	/**
	 * Same 3-by-4 grid as the login screen, with tags 1 to 12 in row-major order.
	 */
	private void createKeys() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				int x = butWidth * j + (j+1) * spaceValue;
				int y = butWidth * i + (i+1) * spaceValue;
				createButton(x, y, i + "," + j);
			}
		}
	}

	private void createButton(int x, int y, String value) {
		Button b1 = new Button(this);
		b1.setTag(tagValues);
		b1.setBackgroundResource(numbers[tagValues - 1]);

		b1.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				butWidth, butWidth);
		params.leftMargin = x;
		params.topMargin = y;
		b1.setLayoutParams(params);

		keyContainer.addView(b1);
		tagValues++;
	}

	class ButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// tags 1-9 are digits, 10 is backspace, 11 is zero, 12 is OK
			int tag = Integer.parseInt(view.getTag().toString());
			switch (tag) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// The entry is capped at eight digits; extra presses only fade the field.
				if (passwordEntries.length() > 7) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(fadeIn);
					return;
				}
				passwordEntries = passwordEntries + tag;
				break;

			case 10:
				if (passwordEntries.length() > 0) {
					passwordEntries = passwordEntries.substring(0,
							passwordEntries.length() - 1);
				}
				break;
			case 11:
				if (passwordEntries.length() > 7) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(fadeIn);
					return;
				}
				passwordEntries = passwordEntries + "0";
				break;
			case 12:
				// Too short an entry is cleared; in stage 2 the pending first entry is dropped
				// too, so confirmation restarts.
				if (passwordEntries.length() <= 3) {
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					if(indicator==2)
					{
						txtDisplay.setText("Create Password [Length 4-8]");
						password1 = "";
					}
					break;
				}
				if (passwordEntries.length() > 8) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(fadeIn);
					return;
				}
				validateLogin();
				break;

			}
			editPwd.setText(passwordEntries);
		}
	}

	private void validateLogin() {
		// The stage check keeps a stage-2 entry that equals the old password from being taken as
		// the old-password step.
		if (password.equals(passwordEntries)&& indicator==1) {
			indicator++;
			txtDisplay.setText("Enter new-password [Length 4-8]");
			passwordEntries = "";
			editPwd.setText(passwordEntries);
			
		} else {
			if(indicator==2)
			{
				// The first stage-2 entry is held in password1, and the next OK compares against
				// it.
				if (TextUtils.isEmpty(password1)) {
					password1 = passwordEntries;
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText("Re-Enter Password");
				} else {
					if (password1.equals(passwordEntries)) {
						String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
						// Clearing before the insert keeps logininfo to the single row that both
						// screens read.
						dbcom.deleteTable("logininfo");
						ContentValues cv = new ContentValues();
						cv.put("password", passwordEntries);
						cv.put("datetxt", currentDateTimeString);
						dbcom.insertvalues(cv, "logininfo");
						Toast.makeText(PasswordChangeActivity.this, "Password Saved",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(PasswordChangeActivity.this, "Incorrect",
								Toast.LENGTH_LONG).show();
						// A mismatch drops both entries and stays in stage 2 rather than asking
						// for the old password again.
						password1 = "";
						passwordEntries = "";
						editPwd.setText(passwordEntries);
						txtDisplay.setText("Enter new-password");
					}
				}
			}else
			{
				// A wrong old password in stage 1 clears the entry and asks again; this screen
				// counts no attempts.
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay.setText("Enter old-password");
			}
		}
	}
}
