package com.syrorel.usleepcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalrivo.health08.R;

/**
 * Forgot password, opened from the welcome page; Back leads to the welcome page again.
 */
public class Activity_Welcome_forgotpassword extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_forgotpassword);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, Activity_Welcome_page.class)
					.putExtra("firstlogin", false));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
