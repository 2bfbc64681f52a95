/*
 * Shows the splash layout for about one second, then opens HomeActivity and finishes itself.
 */
package com.dalrifen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

public class LandingActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
				// NOP
			}
			public void onFinish() {
				startActivity(new Intent(LandingActivity.this, HomeActivity.class));
				// Finishing removes this screen, so pressing back from HomeActivity does not
				// return here.
				finish();
			}
		}.start();
	}
}
