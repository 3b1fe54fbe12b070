/*
 * Shows a password-recovery dialog that displays three security questions from the given list and
 * checks the typed answers against the stored ones. When all three match exactly, it opens a
 * separate alert that shows the stored password and closes itself. The constructor builds, wires
 * and shows the dialog, so callers only need to construct it.
 */
package kk.imagelocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privonex.videolocker.R;

import java.util.ArrayList;

import kk.datasources.ForgetPwdBean;

public class ForgotDialog extends Dialog {

	TextView recovery1, recovery2, recovery3;
	EditText rec1, rec2, rec3;
	/**
	 * Must hold at least three entries, because indexes 0 to 2 are read both here and in the save
	 * handler; fewer entries throw IndexOutOfBoundsException.
	 */
	ArrayList<ForgetPwdBean> beans;
	Button save, cancel;
	String password;
	Context context;

	public ForgotDialog(Context context, ArrayList<ForgetPwdBean> beans, String password) {
		super(context);

		this.beans = beans;
		this.password = password;
		this.context = context;
		setContentView(R.layout.forgot_dialog);
		save = (Button) findViewById(R.id.save_click);
		cancel = (Button) findViewById(R.id.cancel_click);
		rec1 = (EditText) findViewById(R.id.recover_txt1);
		rec2 = (EditText) findViewById(R.id.recover_txt2);
		rec3 = (EditText) findViewById(R.id.recover_txt3);

		// Tapping outside the dialog closes it the same way the cancel button does.
		setCanceledOnTouchOutside(true);
		setTitle("Password Recovery");
		recovery1 = (TextView) findViewById(R.id.recovery1);
		recovery1.setText(beans.get(0).getQuestion());
		recovery2 = (TextView) findViewById(R.id.recovery2);
		recovery2.setText(beans.get(1).getQuestion());
		recovery3 = (TextView) findViewById(R.id.recovery3);
		recovery3.setText(beans.get(2).getQuestion());

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The emptiness check runs first, so blank fields get their own message instead of
				// being reported as a mismatch.
				if (!TextUtils.isEmpty(rec1.getText())
						&& !TextUtils.isEmpty(rec2.getText())
						&& !TextUtils.isEmpty(rec3.getText())) {

					// Uses String.equals, so the match is exact and case-sensitive with no
					// trimming; "Paris " does not match "Paris".
					if (rec1.getText().toString().equals(beans.get(0).getAnswer())
							&& rec2.getText().toString().equals(beans.get(1).getAnswer())
							&& rec3.getText().toString().equals(beans.get(2).getAnswer())) {
						
						// The password alert is a separate dialog built on the context, so it
						// stays visible after dismiss() closes this one.
						showPassword();
						dismiss();
						Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(context, "Sorry mismatch", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(context, "Answers should not be Empty", Toast.LENGTH_LONG).show();
				}
			}
		});

		show();
	}

	private void showPassword() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Message");
		builder.setMessage("Your password is " + password);
		builder.setPositiveButton("Ok", null);
		builder.create().show();
		
	}

}
