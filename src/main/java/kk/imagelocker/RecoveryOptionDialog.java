/*
 * A dialog that lets the user pick three security questions from a fixed list and type an answer
 * to each. On save it replaces the passwordrecovery table's contents with those three
 * question-answer rows and stores the save time under "rvdate" in the "kk" preferences. The
 * constructor builds the views, wires the buttons and shows the dialog itself, so creating an
 * instance is enough to display it. It must be given a PreferenceAct as its context, because both
 * buttons cast the context in order to set that activity's isHomePress flag.
 */
package kk.imagelocker;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.privonex.videolocker.R;

import java.text.DateFormat;
import java.util.Date;

import kk.utils.Common;
import kk.utils.DBCommunicator;

public class RecoveryOptionDialog extends Dialog
{
	Spinner recovery1, recovery2, recovery3;
	/**
	 * Spinner positions index straight into this array, because all three spinners share one
	 * adapter built from it. The question text, not its position, is what gets stored.
	 */
	String[] items={"What is your best friends name?", "What is your shoe size?", "where did you finish your school?",
			"What is your favorite food?", "which is your favorite game?", "which is your native place?",
			"who is your idol?", "what is your vehicle color?"};
	DBCommunicator dbcom;
	Button save, cancel;
	EditText rec1, rec2, rec3;
	SharedPreferences prefs1;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Common.logI("RecoveryOptionDialog", "@@@@@@@@@@@@@@@@ onStart");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Common.logI("RecoveryOptionDialog", "@@@@@@@@@@@@@@@@ onStop");
	}

	public RecoveryOptionDialog(final Context context)
	{
		super(context);
		setContentView(R.layout.recovery_option_dialog);
		save = (Button)findViewById(R.id.save_click);
		cancel = (Button)findViewById(R.id.cancel_click);
		rec1 = (EditText)findViewById(R.id.recover_txt1);
		rec2 = (EditText)findViewById(R.id.recover_txt2);
		rec3 = (EditText)findViewById(R.id.recover_txt3);
		
		// Touching outside closes the dialog without running either button handler.
		setCanceledOnTouchOutside(true);
		setTitle("Password Recovery");
		dbcom = new DBCommunicator(context);
		prefs1=context.getSharedPreferences("kk", Context.MODE_PRIVATE);
		
		recovery1 = (Spinner)findViewById(R.id.recovery1);
    	recovery2 = (Spinner)findViewById(R.id.recovery2);
    	recovery3 = (Spinner)findViewById(R.id.recovery3);
    	
		// One adapter backs all three spinners, so the same question can be picked more than once
		// and is then saved as separate rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recovery1.setAdapter(adapter);
		recovery2.setAdapter(adapter);
		recovery3.setAdapter(adapter);
		
		cancel.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing the dialog causes no pause, so the settings screen's close-on-leave rule
				// stays armed.
				((PreferenceAct)context).isHomePress = true;
				dismiss();
			}
		});
		
		save.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All three answers must be non-empty. If any is empty, the stored rows stay
				// untouched and a toast is shown instead.
				if(!TextUtils.isEmpty(rec1.getText()) && !TextUtils.isEmpty(rec2.getText()) && !TextUtils.isEmpty(rec3.getText()))
				{
					// Clearing first leaves the table holding only this save's rows. Each insert
					// below opens and closes its own database handle.
					dbcom.deleteTable("passwordrecovery");
					String q1 = items[recovery1.getSelectedItemPosition()];
					String q2 = items[recovery2.getSelectedItemPosition()];
					String q3 = items[recovery3.getSelectedItemPosition()];
					String a1 = rec1.getText().toString();
					String a2 = rec2.getText().toString();
					String a3 = rec3.getText().toString();
					
					ContentValues cv1 = new ContentValues();
					cv1.put("question", q1);
					cv1.put("answer", a1);
					dbcom.insertvalues(cv1, "passwordrecovery");
					
					ContentValues cv2 = new ContentValues();
					cv2.put("question", q2);
					cv2.put("answer", a2);
					dbcom.insertvalues(cv2, "passwordrecovery");
					
					ContentValues cv3 = new ContentValues();
					cv3.put("question", q3);
					cv3.put("answer", a3);
					dbcom.insertvalues(cv3, "passwordrecovery");
					
					// Stored as locale-formatted text rather than a timestamp; commit() writes it
					// synchronously.
					String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
					prefs1.edit().putString("rvdate", currentDateTimeString).commit();
					((PreferenceAct)context).isHomePress = true;
					dismiss();
					Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(context, "Answers should not be Empty", Toast.LENGTH_LONG).show();
				}
			}
		});
		show();
	}
}
