/*
 * Checks AppUtils under Robolectric, with a GameActivity set up before every test. The tests cover
 * the clipboard, the device description string, JSON conversion of string maps and bitmap saving.
 * The threading test expects work to be posted to the main looper, so it drives the looper by hand
 * before checking the log.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startGame() {
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Test
	public void clipTextSetIsClipTextRead() {
		// A fresh run has an empty clipboard, and the first read is expected to give an empty
		// string, not null.
		assertEquals("", AppUtils.getClipText());
		AppUtils.setClipText("invite code 42");
		assertEquals("invite code 42", AppUtils.getClipText());
	}

	@Test
	public void deviceInfoIsBrandModelRelease() {
		ShadowBuild.setBrand("Acme");
		ShadowBuild.setModel("X1");
		ShadowBuild.setVersionRelease("15");
		assertEquals("Acme|X1|15", AppUtils.getDeviceInfo());
	}

	@Test
	public void multipleTouchLogsOnTheUiThread() throws Exception {
		// The call is made from a worker thread. The test expects setMultipleTouch to post its log
		// line to the main looper rather than write it at once.
		Thread caller = new Thread(() -> AppUtils.setMultipleTouch("true"));
		caller.start();
		caller.join();
		// The main looper has not been idled yet, so the posted work has not run and nothing is
		// logged under AppUtils.
		assertTrue(ShadowLog.getLogsForTag("AppUtils").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("setMultipleTouch OK!", ShadowLog.getLogsForTag("AppUtils").get(0).msg);
	}

	@Test
	public void mapGoesToJsonAndBack() {
		HashMap<String, String> map = new HashMap<>();
		map.put("name", "Hero");
		map.put("level", "30");
		// {name=Hero, level=30} goes to JSON and back to an equal map. A null map gives "{}", and
		// unparsable text gives an empty map instead of an exception.
		assertEquals(map, AppUtils.JSONStringToHashMap(AppUtils.HashMapToJSONString(map)));
		assertEquals("{}", AppUtils.HashMapToJSONString(null));
		assertTrue(AppUtils.JSONStringToHashMap("not json").isEmpty());
	}

	@Test
	public void bitmapIsSavedAsPngOrJpgOnly() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The shots folder does not exist under the temporary root, so a true result also means
		// SaveBitmapTo created the missing directory.
		File png = new File(folder.getRoot(), "shots/a.png");
		File jpg = new File(folder.getRoot(), "shots/a.jpg");
		File jpeg = new File(folder.getRoot(), "shots/a.jpeg");
		assertTrue(AppUtils.SaveBitmapTo(bitmap, png.getPath()));
		assertTrue(png.length() > 0);
		assertTrue(AppUtils.SaveBitmapTo(bitmap, jpg.getPath()));
		assertTrue(jpg.length() > 0);
		// Only the .png and .jpg suffixes are accepted: .jpeg gives false and leaves no file
		// behind.
		assertFalse(AppUtils.SaveBitmapTo(bitmap, jpeg.getPath()));
		assertFalse(jpeg.exists());
	}
}
