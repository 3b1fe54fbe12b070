/*
 * Shows a 12-key on-screen keypad that either checks a typed numeric password against the one
 * stored in the logininfo table or, when none is stored, has the user type a new one twice and
 * saves it. onCreate sizes the keys from the screen width and a density resource string, builds
 * them with createKeys, and loads the stored password and the passwordrecovery rows. Each key
 * press goes through ButtonClick, which edits passwordEntries and hands OK presses to
 * validateLogin; a match opens ImageListHiddenActivity and ends this screen. After three wrong
 * tries, with recovery rows present, a dialog offers recovery, while doClick, doClick2 and
 * MyAnimationListener slide two top panels in and out.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privonex.videolocker.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kk.datasources.ForgetPwdBean;
import kk.utils.Common;
import kk.utils.DBCommunicator;

public class LoginActivity extends Activity {
	RelativeLayout keyContainer;
	EditText editPwd;
	DBCommunicator dbcom;
	/**
	 * Drawables for the keys in row-major creation order; createButton indexes it with tagValues -
	 * 1, so the order here fixes which image each tag gets.
	 */
	int[] numbers = { R.drawable.one_button, R.drawable.two_button,
			R.drawable.three_button, R.drawable.four_button,
			R.drawable.five_button, R.drawable.six_button,
			R.drawable.seven_button, R.drawable.eight_button,
			R.drawable.nine_button, R.drawable.backspace_button,
			R.drawable.zero_button, R.drawable.ok_button };
	/**
	 * Next tag to hand out; it must be 1 before createKeys so tags run 1 to 12 and stay inside
	 * numbers.
	 */
	int tagValues;
	int butWidth;
	DisplayMetrics metrics;
	/**
	 * Digits typed so far, at most eight, shown in editPwd after each press.
	 */
	String passwordEntries;
	/**
	 * Stored password read from column 0 of the first logininfo row; it stays null when the table
	 * is empty.
	 */
	String password;

	/**
	 * True when a stored password exists, so OK checks it; false when OK runs the
	 * create-and-confirm steps.
	 */
	boolean isPasswordCreated;
	/**
	 * First entry of a new password while the confirming second entry is awaited; empty or null
	 * means the first entry is still due.
	 */
	String password1;
	TextView txtDisplay;
	ArrayList<ForgetPwdBean> beans;
	/**
	 * Wrong tries since the screen was created; nothing resets it, so once it reaches three every
	 * further miss can show the recovery prompt.
	 */
	int noOfAttempt;
	RelativeLayout top1, top2;
	RelativeLayout topLayout1, topLayout2;
	/**
	 * Pixel height of the info2 drawable, read from its bounds only; used as the panel height and
	 * the slide distance.
	 */
	int height;
	TextView appNameDisplay;
	boolean isBut1Click;
	/**
	 * Share of the top panel left on screen while it is pushed up; raised to 0.5 for density
	 * indicators 1 and 2.
	 */
	float companythemepercentage = 0.3f;// 30%
	/**
	 * Gap in pixels placed before each key column and each row.
	 */
	int spaceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
		appNameDisplay = (TextView) findViewById(R.id.appNameDisplay);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"DoctorJekyllNF_1.ttf");
		appNameDisplay.setTypeface(tf, Typeface.NORMAL);

		topLayout1 = (RelativeLayout) findViewById(R.id.toplayout1);
		topLayout2 = (RelativeLayout) findViewById(R.id.toplayout2);
		top2 = (RelativeLayout) findViewById(R.id.top2);
		top2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick2(v);
			}
		});

		dbcom = new DBCommunicator(this);
		metrics = getResources().getDisplayMetrics();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		spaceValue=0;
		// The density indicator string selects key size and gap; with a value outside 1 to 5
		// butWidth stays 0. Example: 720 px wide with indicator 3 gives 144 px keys and 10 px
		// gaps.
		String dpiIndicator = this.getResources().getString(R.string.dpi_indicator);
		if(dpiIndicator.equals("1") || dpiIndicator.equals("2"))
		{
			butWidth = (int) (dm.widthPixels / 5.5f);
			spaceValue=3;
			companythemepercentage=0.5f;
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
		noOfAttempt = 0;

		// Keys are built before the mode is chosen; they only read passwordEntries and the mode
		// flag when pressed.
		createKeys();
		if (getPasswordFromDB()) {
			txtDisplay.setText("Enter password");
			isPasswordCreated = true;
		} else {
			txtDisplay.setText("Create Password [Length 4-8]");
			isPasswordCreated = false;
		}

		// Recovery rows are loaded once here; validateLogin needs them non-empty before it offers
		// recovery.
		beans = getForgotPwdData();

		// inJustDecodeBounds reads only the image size without allocating a bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), R.drawable.info2, options);
		height = options.outHeight;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);

		topLayout2.getLayoutParams().height = height;
		// A negative top margin pushes topLayout1 up so only companythemepercentage of it shows:
		// height 200 and 0.3 give -140, leaving 60 px visible.
		params.topMargin = (int) -(height - (height * companythemepercentage));
		topLayout1.setLayoutParams(params);
		// topLayout2 starts hidden; MyAnimationListener swaps the two panels after each slide.
		topLayout2.setVisibility(View.GONE);
	}

	/**
	 * Converts pixels to dp, rounding half up by adding 0.5 before truncation: 90 px at density
	 * 2.0 gives 45.5, truncated to 45.
	 */
	private int getDPIValue(int px) {
		float density = metrics.density;
		return (int) (px / density + 0.5);
	}

	/**
	 * Returns true and fills password when logininfo has a row; any exception is logged and leaves
	 * the result false, which puts the screen into create mode.
	 */
	private boolean getPasswordFromDB() {
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		boolean state = false;
		try {
			// Only the first row is read; the save path deletes the table before inserting, so one
			// row is expected.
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
	 * Reads every passwordrecovery row as question (column 0) and answer (column 1); on an error
	 * it returns whatever was added before the failure, possibly an empty list.
	 */
	private ArrayList<ForgetPwdBean> getForgotPwdData() {
		ArrayList<ForgetPwdBean> beans = new ArrayList<ForgetPwdBean>();
		beans.clear();
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("select * from passwordrecovery", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					ForgetPwdBean bean = new ForgetPwdBean();
					bean.setQuestion(c.getString(0));
					bean.setAnswer(c.getString(1));
					beans.add(bean);
					Common.logI("Login", "@@@@@@@@@@@@@ recovery entry loaded");
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.i("Error", e.toString());
		}

		return beans;
	}

	/**
	 * Lays out a 3-column by 4-row grid, where x and y add one gap per column or row reached.
	 * Example: butWidth 144 and gap 10 put row 1, column 2 at x = 288 + 30 = 318 and y = 144 + 20
	 * = 164.
	 */
	private void createKeys() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				int x = butWidth * j + (j + 1) * spaceValue;
				int y = butWidth * i + (i + 1) * spaceValue;
				createButton(x, y, i + "," + j);
			}
		}
	}

	/**
	 * Assigns the next tag, picks its drawable from numbers, positions the button by margins
	 * inside keyContainer and advances tagValues.
	 */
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
				// Digits are refused once eight are held; the fade only signals the refusal and
				// returns before editPwd is rewritten.
				if (passwordEntries.length() > 7) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(fadeIn);
					return;
				}
				passwordEntries = passwordEntries + tag;
				break;

			case 10:
				// Backspace on an empty entry does nothing.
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
				// Fewer than four digits clears the entry; in create mode it also drops any first
				// entry, so confirmation starts over.
				if (passwordEntries.length() <= 3) {
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					if(!isPasswordCreated)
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
				// Four to eight digits reach validateLogin, which may clear passwordEntries before
				// the shared setText below.
				validateLogin();
				break;

			}
			editPwd.setText(passwordEntries);
		}
	}

	/**
	 * In check mode the entry is compared with the stored password; in create mode the first call
	 * keeps the entry as password1 and the second compares against it.
	 */
	private void validateLogin() {
		if (isPasswordCreated) {
			if (password.equals(passwordEntries)) {
				Intent in = new Intent(LoginActivity.this,
						ImageListHiddenActivity.class);
				startActivity(in);
				finish();
			} else {
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				
				noOfAttempt++;
				txtDisplay.setText("Wrong Password");
				// Both conditions must hold: at least three wrong tries and at least one recovery
				// row.
				if (noOfAttempt >= 3 && beans.size() != 0) {
					showWarningMessage();
				}
			}
		} else {
			if (TextUtils.isEmpty(password1)) {
				password1 = passwordEntries;
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay.setText("Re-Enter Password");
			} else {
				if (password1.equals(passwordEntries)) {
					String currentDateTimeString = DateFormat
							.getDateTimeInstance().format(new Date());
					// The table is cleared before inserting so the single-row read in
					// getPasswordFromDB finds the new password.
					dbcom.deleteTable("logininfo");
					ContentValues cv = new ContentValues();
					cv.put("password", passwordEntries);
					cv.put("datetxt", currentDateTimeString);
					dbcom.insertvalues(cv, "logininfo");
					Toast.makeText(LoginActivity.this, "Password Saved",
							Toast.LENGTH_LONG).show();
					Intent in = new Intent(LoginActivity.this,
							ImageListHiddenActivity.class);
					startActivity(in);
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "Incorrect",
							Toast.LENGTH_LONG).show();
					// A mismatch discards both entries so creation restarts from the first entry.
					password1 = "";
					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText("Create Password [Length 4-8]");
				}
			}
		}
	}

	/**
	 * Asks whether to start recovery; Yes builds a ForgotDialog from the loaded rows and the
	 * stored password, and No only closes the prompt.
	 */
	private void showWarningMessage() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Help");
		alertDialog
				.setMessage("Are you forgot your password? Do you want password recovery?");
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ForgotDialog(LoginActivity.this, beans, password);
					}
				});
		alertDialog.setNegativeButton("No", null);
		alertDialog.create();
		alertDialog.show();

	}

	/**
	 * Slides topLayout1 down by its hidden part; setting isBut1Click true tells the shared
	 * listener to show topLayout2 when the slide ends.
	 */
	public void doClick(View view) {
		isBut1Click = true;
		TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
				(height - (height * companythemepercentage)));
		
		anim1.setInterpolator(new BounceInterpolator());
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		anim1.setAnimationListener(new MyAnimationListener());
		topLayout1.startAnimation(anim1);
		topLayout1.setVisibility(View.GONE);
	}

	/**
	 * Attached to top2 in onCreate; it slides topLayout2 up by the same distance, and with
	 * isBut1Click false the listener restores topLayout1 when the slide ends.
	 */
	public void doClick2(View view) {
		isBut1Click = false;
		TranslateAnimation showAnim = new TranslateAnimation(0, 0, 0,
				- (height - (height * companythemepercentage)));
		
		showAnim.setInterpolator(new BounceInterpolator());
		showAnim.setDuration(500);
		showAnim.setFillAfter(true);
		showAnim.setAnimationListener(new MyAnimationListener());
		topLayout2.startAnimation(showAnim);
	}

	/**
	 * Shared by both slides and reads isBut1Click only at the end, so the flag from the latest
	 * click decides which panel stays visible; clearAnimation drops the fill-after offset before
	 * the visibility swap.
	 */
	public class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isBut1Click) {
				topLayout1.clearAnimation();
				topLayout1.setVisibility(View.GONE);
				topLayout2.setVisibility(View.VISIBLE);
			} else {
				topLayout1.setVisibility(View.VISIBLE);
				topLayout2.clearAnimation();
				topLayout2.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Opens a fixed web address through ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if no installed app handles it.
	 */
	public void securenote_link_click(View v) {
		Common.logI("LoginActivity", "@@@@@@@@@@ clicked");
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setData(Uri
				.parse("http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=000000614889&srchClickURL=|@sn=SAPS|@qh=-574433180|@qid=SAPS.SRCH|@q=secure+notes%2B|@tot=2|@idx=0|@doc=G00014978855|@title=nil"));
		startActivity(in);
	}
}
