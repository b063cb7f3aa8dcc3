/*
 * Drives PlatformDianhun in order through sign-in, role report, purchase, statistics, float menu
 * and logout, against the com.dh and cocos2d-x stubs.
 */
package com.game.platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's Lua side once: starts GameActivity, then calls the bridge as the Lua scripts
 * would. It checks nothing; the log shows what reached Lua and the SDK.
 * Run it with: mvn -B test -Dtest=LuaBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeExample {

	@Test
	public void playLuaSide() {
		// Sends Robolectric's captured log lines to standard output, so the whole exchange can be
		// read after the run.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(GameActivity.class).setup();

		// Each number is the Lua callback handle, and it reappears in the bridge log line that
		// answers it.
		PlatformDianhun.login(1);
		PlatformDianhun.submitLoginInfo("loginSuccess", "role1", "Hero", 12, "Server 12", "30",
				"1700000000", "", 0, "2", "", "500");
		// The padded product name is trimmed by pay, as PlatformDianhunTest checks.
		PlatformDianhun.pay(2, "uid1", "role1", "gem60", 600, "12", " 60 Gems ", "guest1",
				"order-1", "http://localhost/pay/callback");
		PlatformDianhun.submitStatistics("enterGame", "success", "entered the game");
		PlatformDianhun.showFloatMenu(3);
		PlatformDianhun.logout(4);
	}
}
