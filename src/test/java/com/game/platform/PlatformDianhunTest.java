/*
 * Checks PlatformDianhun end to end against the com.dh and cocos2d-x stubs, which answer at once
 * on the calling thread and write every call to the log. Each test starts GameActivity first. It
 * then reads back what reached the SDK and what reached Lua through logged, which returns the text
 * after a known prefix. Calls that end the process are wrapped in exitStatus, which turns
 * System.exit into a caught exception so the test JVM survives and the status can be compared.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;

import com.dh.DHSDKHelper;

import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformDianhunTest {

	/**
	 * These are the log tags of the two stubs, so logged can tell what went to Lua apart from what
	 * went to the SDK.
	 */
	private static final String LUA = "Cocos2dxLuaJavaBridge";
	private static final String SDK = "DHPlatform";

	/**
	 * This is the activity built in startGame. It is compared with the one PlatformDianhun holds
	 * and checked for finishing.
	 */
	private Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The rest of the first message of that tag that starts with prefix, or null. */
	private static String logged(String tag, String prefix) {
		// Items are scanned in log order and the first match is returned, so a later line with the
		// same prefix is ignored. The null result lets tests assert that a call never happened.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				return item.msg.substring(prefix.length());
			}
		}
		return null;
	}

	/** Runs the call and gives the status that it passed to System.exit, or -1. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable call) {
		// An array lets the anonymous manager below write the status. It stays -1 if the call
		// never reaches System.exit.
		int[] status = {-1};
		SecurityManager old = System.getSecurityManager();
		// Both checkPermission overrides allow everything, so only exit is intercepted while this
		// manager is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing from checkExit stops System.exit before the JVM halts. The exception
				// climbs out of call.run to the catch below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			call.run();
		} catch (SecurityException expected) {
			// System.exit was stopped here.
		} finally {
			// The previous manager is restored in finally, so later tests run under it even if the
			// call throws something else.
			System.setSecurityManager(old);
		}
		return status[0];
	}

	@Test
	public void startInitsTheSdk() {
		// initPlatform, reached from GameActivity.onCreate, must keep the very activity
		// Robolectric built.
		assertEquals(activity, PlatformDianhun.getGameActivity());
		assertTrue(ShadowLog.getLogsForTag("JNI_GameSdk").stream()
				.anyMatch(item -> item.msg.equals("=====Dianhun Init success.")));
	}

	private static void assertSevenFields(int luaFunc, String sdkAnswer) throws Exception {
		// The answer the stub logged is read back, so the fields are compared with what the SDK
		// sent. Its token, timestamp and guest id change on every run, so fixed values could not
		// be used.
		JSONObject answer = new JSONObject(logged(SDK, sdkAnswer));
		// Limit -1 keeps trailing empty fields: "a|b|" gives three fields, not two. A blank
		// account therefore still counts as the seventh field.
		String[] fields = logged(LUA, "callLuaFunctionWithString " + luaFunc + ": ").split("\\|", -1);
		assertEquals(7, fields.length);
		assertEquals("success", fields[0]);
		assertEquals(answer.getString("accountid"), fields[1]);
		assertEquals(answer.getString("token"), fields[2]);
		assertEquals(answer.getString("logintype"), fields[3]);
		assertEquals(answer.getString("sign"), fields[4]);
		assertEquals(answer.getString("account"), fields[6]);
		// The sixth field is Base64 of a JSON object. It carries the sign-in timestamp as ts, plus
		// three channel values expected as 1001, main01 and sub01.
		JSONObject param = new JSONObject(new String(Base64.getDecoder().decode(fields[5]), StandardCharsets.UTF_8));
		assertEquals(answer.getString("timestamp"), param.getString("ts"));
		assertEquals("1001", param.getString("fch"));
		assertEquals("main01", param.getString("adch"));
		assertEquals("sub01", param.getString("adsub"));
		// An empty remainder shows that releaseLuaFunction was logged for this handle, so login
		// and link free their Lua callback after answering.
		assertEquals("", logged(LUA, "releaseLuaFunction " + luaFunc));
	}

	@Test
	public void loginSendsSevenFieldsToLuaAndReleasesTheHandle() throws Exception {
		PlatformDianhun.login(7);
		assertSevenFields(7, "login answer: ");
	}

	@Test
	public void linkAccountSendsSevenFieldsToLua() throws Exception {
		PlatformDianhun.linkAccount(8);
		assertSevenFields(8, "link answer: ");
	}

	@Test
	public void logoutCallsFloatSwitchAccount() {
		PlatformDianhun.logout(4);
		// Logout answers through the global Lua function floatSwitchAccount with an empty value.
		// Handle 4 itself gets no answer.
		assertEquals("", logged(LUA, "callLuaGlobalFunctionWithString floatSwitchAccount: "));
		assertNull(logged(LUA, "callLuaFunctionWithString 4"));
	}

	@Test
	public void floatMenuIsShownAndHidden() {
		PlatformDianhun.showFloatMenu(1);
		assertEquals("", logged(SDK, "float menu shown"));
		PlatformDianhun.hideFloatMenu(1);
		assertEquals("", logged(SDK, "float menu hidden"));
	}

	@Test
	public void payBuildsTheOrderAndAnswersLua() throws Exception {
		// currency is static shared state, so it is set back to CNY in finally. Otherwise later
		// tests would send USD.
		PlatformConfig.currency = "USD";
		try {
			PlatformDianhun.pay(2, "uid1", "role1", "gem60", 600, "12", " 60 Gems ", "guest1",
					"order-1", "http://localhost/cb");
		} finally {
			PlatformConfig.currency = "CNY";
		}
		JSONObject order = new JSONObject(logged(SDK, "pay order: "));
		// The int price 600 is sent as the text "600", proNum comes out as 1, and " 60 Gems " is
		// trimmed to "60 Gems".
		assertEquals("600", order.getString("price"));
		assertEquals("1", order.getString("proNum"));
		assertEquals("60 Gems", order.getString("proName"));
		assertEquals("10", order.getString("rate"));
		// The caller's order id travels as memo. The callback URL is nested as callback_url inside
		// the JSON string held in remark.
		assertEquals("order-1", order.getString("memo"));
		assertEquals("http://localhost/cb", new JSONObject(order.getString("remark")).getString("callback_url"));
		assertEquals("USD", order.getString("currency"));
		assertEquals("gem60", order.getString("proId"));
		assertEquals("12", order.getString("areaId"));
		// The stub answers code 1 until setPaid(true), and pay reports that to the Lua handle as
		// "fail".
		assertEquals("fail", logged(LUA, "callLuaFunctionWithString 2: "));

		// The stub platform is one shared object behind the DHSDKHelper singleton, so setPaid is
		// undone in finally to keep other tests unpaid.
		DHSDKHelper.getInstance().getPlatform().setPaid(true);
		try {
			PlatformDianhun.pay(3, "uid1", "role1", "gem60", 600, "12", "60 Gems", "guest1",
					"order-2", "http://localhost/cb");
		} finally {
			DHSDKHelper.getInstance().getPlatform().setPaid(false);
		}
		assertEquals("success", logged(LUA, "callLuaFunctionWithString 3: "));
	}

	@Test
	public void payWithoutProductNameSendsNothing() {
		PlatformDianhun.pay(5, "uid1", "role1", "gem60", 600, "12", null, "guest1",
				"order-1", "http://localhost/cb");
		// A null product name stops pay before any order reaches the SDK, and handle 5 gets no
		// answer at all.
		assertNull(logged(SDK, "pay order: "));
		assertNull(logged(LUA, "callLuaFunctionWithString 5"));
	}

	@Test
	public void exitGameFinishesAndEndsTheProcess() {
		// exitGame both finishes the current activity and calls System.exit with status 0. The
		// stub's exit answers as confirmed at once.
		assertEquals(0, exitStatus(() -> PlatformDianhun.exitGame(1)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyGameFinishesAndEndsTheProcess() {
		// destroyGame takes no handle, but ends the same way: the activity is finished and the
		// exit status is 0.
		assertEquals(0, exitStatus(PlatformDianhun::destroyGame));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changeAccountTipAsksForReLogin() {
		PlatformDianhun.changeAccountTip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must not be cancellable, so the player can only leave it through its button.
		assertEquals("请重新登录游戏！", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// Nothing reaches Lua until the button is pressed.
		assertNull(logged(LUA, "callLuaGlobalFunctionWithString floatSwitchAccount"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work the click posted run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", logged(LUA, "callLuaGlobalFunctionWithString floatSwitchAccount: "));
	}

	@Test
	public void setCurrentActivityMovesLaterCallsToTheNewActivity() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformDianhun.setCurrentActivity(other);
		// The status is not checked. exitStatus only keeps System.exit from ending the test JVM.
		exitStatus(() -> PlatformDianhun.exitGame(1));
		assertTrue(other.isFinishing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void statisticsGoUpAtTheLevelOfTheirResult() {
		PlatformDianhun.submitStatistics("enter", "success", "ok");
		PlatformDianhun.submitStatistics("enter", "timeout", "late");
		PlatformDianhun.submitStatistics("enter", null, "none");
		// "success" is logged at debug level and any other non-null result at error level. A null
		// result sends nothing, hence two lines, both carrying code 401.
		assertEquals(2, ShadowLog.getLogsForTag("DHLogger").size());
		ShadowLog.LogItem success = ShadowLog.getLogsForTag("DHLogger").get(0);
		assertEquals(Log.DEBUG, success.type);
		assertEquals("enter 401 {\"log\":\"ok\"}", success.msg);
		ShadowLog.LogItem other = ShadowLog.getLogsForTag("DHLogger").get(1);
		assertEquals(Log.ERROR, other.type);
		assertEquals("enter 401 {\"log\":\"late\"}", other.msg);
	}

	private static void submitRole(String action, String unionName) {
		// All role values are fixed, so only the action and the guild name vary. Each test sees
		// how those two alone change what is sent.
		PlatformDianhun.submitLoginInfo(action, "role1", "Hero", 12, "S12", "30", "1700000000",
				"order-1", 600, "2", unionName, "500");
	}

	@Test
	public void roleInfoGoesUpForTheFourRoleActions() throws Exception {
		// Only these four actions send role info, each under its own SDK type name, and all carry
		// the same role fields.
		String[][] actions = {{"createRole", "CREATE_ROLE"}, {"loginSuccess", "LOGIN_GAME"},
				{"levelUp", "LEVEL_UP"}, {"exitGame", "EXIT_GAME"}};
		for (String[] action : actions) {
			submitRole(action[0], "Guild");
			JSONObject role = new JSONObject(logged(SDK, "setGameUserInfo " + action[1] + ": "));
			// areaId arrives as the int 12 and is sent as the string "12".
			assertEquals("12", role.getString("areaId"));
			assertEquals("role1", role.getString("roleId"));
			assertEquals("30", role.getString("roleLevel"));
			assertEquals("Guild", role.getString("userGuild"));
		}
		// Clearing the log makes logged find the LOGIN_GAME line of the empty-guild call, not the
		// earlier line with "Guild".
		ShadowLog.clear();
		submitRole("loginSuccess", "");
		// An empty guild name is replaced by the fixed placeholder expected here before it is
		// sent.
		assertEquals("无", new JSONObject(logged(SDK, "setGameUserInfo LOGIN_GAME: ")).getString("userGuild"));
	}

	@Test
	public void otherActionsSendNoRoleInfo() {
		// Actions outside the four role actions, unknown ones included, send no role info at all.
		submitRole("completeTutorial", "Guild");
		submitRole("onChargeSuccess", "Guild");
		submitRole("unknown", "Guild");
		assertNull(logged(SDK, "setGameUserInfo"));
	}
}
