/*
 * Builds a one-field JSON body from the e-mail box and hands it to MainActivity's static post,
 * which runs the request on its own thread and calls this screen back on its UI thread. The
 * callback branches only on the literal answer "error".
 */
package com.syrorel.usleepcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.health08.R;

import org.json.JSONObject;

/**
 * Forgot password, opened from the welcome page: sends the entered e-mail to forgotpassword.php
 * and shows the server's answer; success and Back lead to the welcome page again.
 */
public class Activity_Welcome_forgotpassword extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_forgotpassword);
		final EditText text_forgotpassword = findViewById(R.id.text_forgotpassword);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This empty object is what gets posted if building the body throws, since the
				// catch below drops the exception.
				String value = "{}";
				try {
					value = new JSONObject().put("b_email", text_forgotpassword.getText().toString()).toString();
				} catch (Exception e) {
				}
				MainActivity.post(Activity_Welcome_forgotpassword.this, "forgotpassword.php", value,
						new MainActivity.ServerAnswer() {
							public void answer(String answer) {
								// Any other answer, even an empty one, counts as success and is
								// appended to the toast.
								if (answer.equals("error")) {
									Toast.makeText(Activity_Welcome_forgotpassword.this,
											R.string.email_error, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(Activity_Welcome_forgotpassword.this,
											getString(R.string.send_success) + " " + answer,
											Toast.LENGTH_LONG).show();
									backToWelcomePage();
								}
							}
						});
			}
		});
	}

	private void backToWelcomePage() {
		// Passing firstlogin as false and finishing here keeps this screen off the back stack.
		startActivity(new Intent(this, Activity_Welcome_page.class).putExtra("firstlogin", false));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that the default finish does not run; the same route as success is
		// taken instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWelcomePage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
