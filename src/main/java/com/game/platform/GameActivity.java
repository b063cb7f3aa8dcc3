/*
 * Hands each lifecycle event to PlatformDianhun after the framework's own handling: onCreate
 * passes this activity, and resume, pause and destroy are forwarded without arguments.
 */
package com.game.platform;

import android.app.Activity;
import android.os.Bundle;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformDianhun.initPlatform(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformDianhun.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformDianhun.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlatformDianhun.onDestroy();
	}
}
