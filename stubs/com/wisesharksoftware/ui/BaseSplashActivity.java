// Stand-in for the maker's splash activity (com.wisesharksoftware.ui), written from SplashActivity:
// shows the first splash image; the subclass's onCreate drives the rest.
package com.wisesharksoftware.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public abstract class BaseSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		((ImageView) findViewById(getSplashId())).setImageResource(getSplashResources()[0]);
	}

	protected abstract int getLayoutResource();

	protected abstract int[] getSplashResources();

	protected abstract int getSplashId();

	protected abstract void startMainActivity();

	protected abstract int getSplashAppOfTheDay();
}
