/*
 * Bridges Lua game scripts and the DH SDK on Android. Lua calls the static entry points, most of
 * which pass a Lua function handle; on the UI thread each stores it in the shared _luaFunc slot
 * and calls the SDK with the one shared callback. The callback's onDHSDKResult switches on the
 * result type and answers Lua either through recallLua, which calls the stored handle once on the
 * GL thread and releases it, or through javaCallLuaFunc, which calls a Lua global by name.
 * initPlatform must run first, because nearly every method dereferences the stored activity, and
 * only one handle is held at a time, so a new request before an earlier result arrives redirects
 * that result.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class PlatformDianhun {

	// 调试用
	private static final String TAG = "JNI_GameSdk";

	/**
	 * Set by initPlatform and setCurrentActivity; it stays null until then, and methods that post
	 * to its UI thread or use it as an SDK context need it set.
	 */
	private static Activity _gameActivity;
	/**
	 * Single slot: the latest setLuaFunc wins, and recallLua releases the handle after one call,
	 * so each handle answers one reply.
	 */
	private static int _luaFunc;
	/**
	 * One instance receives results for init, login, link, logout, pay and exit alike;
	 * onDHSDKResult tells them apart by type.
	 */
	private static final IDHSDKCallback mCallback = new DHSDKCallback();

	// 协议
	private static final int INIT = 0;
	/**
	 * These values must match the type codes the SDK passes to onDHSDKResult; EXIT is 3 and LOGOUT
	 * is 4, so the numeric order differs from the declaration order.
	 */
	private static final int LOGIN = 1;
	private static final int PAY = 2;
	private static final int LOGOUT = 4;
	private static final int EXIT = 3;
	private static final int LINKACCOUNT = 23; // 绑定

	// push luafunc
	public static void setLuaFunc(int func) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + func);
		_luaFunc = func;
	}

	// 执行lua函数
	public static void recallLua(final String data) {
		// The handle is copied into the runnable when it is queued, so a later setLuaFunc cannot
		// redirect a reply already waiting on the GL thread.
		class LuaRunnable implements Runnable {
			public LuaRunnable(int luaFunc, String data) {
				this.luaFunc = luaFunc;
				this.data = data;
			}

			public int luaFunc;
			public String data;

			public void run() {
				try {
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
					// Releasing right after the call frees the Lua reference, so the same handle
					// must not be called again.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		LuaRunnable runnable = new LuaRunnable(_luaFunc, data);
		// The Lua state is driven on the GL render thread, so the call is queued there instead of
		// running on the SDK's callback thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}

	/**
	 * Unlike recallLua, this calls a Lua global by name and releases nothing, so it can be called
	 * any number of times.
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName="
							+ luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
							luaFunctionName, value);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	// 提示重新登录，确定后切换账号
	public static void changeAccountTip(){
		// The dialog is shown directly, so callers must already be on the UI thread; being
		// non-cancelable, only the OK button closes it, and that button makes Lua switch accounts.
		AlertDialog.Builder builder=new AlertDialog.Builder(_gameActivity);
		builder.setMessage("请重新登录游戏！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				javaCallLuaFunc("floatSwitchAccount", "");
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	public static void destroyGame(){
		_gameActivity.finish();
		// finish alone would leave the process running; System.exit(0) ends it right away.
		System.exit(0);
	}
	public static Activity getGameActivity() {
		return _gameActivity;
	}

	/*
	 * 初始化sdk回调
	 */
	private static class DHSDKCallback implements IDHSDKCallback {

		@Override
		public void onDHSDKResult(int type, int code, String data) {
			// Login and link failures send nothing to Lua, so the stored handle is not called; pay
			// answers on every code.
			switch (type) {
				case INIT: {
					Log.i(TAG, "=====Dianhun init result code: " + code);
					if (code == 0) {
						Log.i(TAG, "=====Dianhun Init success.");
					} else {
						Log.e(TAG, "=====Dianhun Init failed.");
					}
					break;
				}
				case LOGIN: {
					Log.i(TAG, "=====Dianhun login result code: " + code);
					if (code == 0) {
						try {
							JSONObject jo = new JSONObject(data);
							//獲取登錄方式
							String logintype = jo.optString("logintype");
							//獲取帳號ID
							String accountid = jo.optString("accountid");
							//獲取登錄token
							String token = jo.optString("token");
							//用戶賬號
							String account = jo.optString("account");
							// Seven pipe-separated fields in this order: success, accountid,
							// token, logintype, sign, encoded channel parameters, account;
							// optString yields "" for a missing key, so the field count stays at
							// seven, and the Lua side relies on no value containing "|".
							String ret = "success|" + accountid + "|" + token + "|"
									+ logintype + "|" + jo.optString("sign")
									+ "|" + getLoginParam(jo.optString("timestamp"))
									+ "|" + account;
							Log.d(TAG, "=====Dianhun ret: success, accountid=" + accountid);
							recallLua(ret);
						} catch (Exception e) {
							// A malformed data string is caught here, and no reply reaches Lua.
							e.printStackTrace();
						}
					}
					break;
				}
				case PAY: {
					if (code == 0) {
						// 支付成功的处理
						recallLua("success");
					} else {
						// 支付失败的处理
						recallLua("fail");
					}
					break;
				}
				case LINKACCOUNT: {
					Log.i(TAG, "=====Dianhun link result code: " + code);
					if (code == 0) {
						try {
							JSONObject jo = new JSONObject(data);
							//獲取登錄方式
							String logintype = jo.optString("logintype");
							//獲取帳號ID
							String accountid = jo.optString("accountid");
							//獲取登錄token
							String token = jo.optString("token");
							//用戶賬號
							String account = jo.optString("account");
							// Same seven-field reply as login, so Lua can parse both results the
							// same way.
							String ret = "success|" + accountid + "|" + token + "|"
									+ logintype + "|" + jo.optString("sign")
									+ "|" + getLoginParam(jo.optString("timestamp"))
									+ "|" + account;
							Log.d(TAG, "=====Dianhun ret: success, accountid=" + accountid);
							recallLua(ret);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case LOGOUT: {
					if (code == 0) {
						Log.i(TAG, "=========Dianhun logout success.");
						// Only a successful logout makes Lua switch accounts; other codes are
						// ignored.
						javaCallLuaFunc("floatSwitchAccount", "");
					}
					break;
				}
				case EXIT: {
					if (code == 0) {
						// The process ends only when the SDK reports code 0; any other code keeps
						// the game running.
						_gameActivity.finish();
						System.exit(0);
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Activity 初始化
	 *
	 * @param activity
	 *            activity对象
	 */
	public static void initPlatform(Activity activity) {
		// The activity is stored before init so that the callback and every later call find it;
		// init failures are only logged.
		_gameActivity = activity;
		try {
			DHSDKHelper.getInstance().init(_gameActivity, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 更新当前activity
	 *
	 * @param activity
	 *            activity 对象
	 */
	public static void setCurrentActivity(Activity activity) {
		Log.e(TAG, "setCurrentActivity calling...");
		// Later SDK calls, dialogs and clipboard access use this activity instead of the one given
		// to initPlatform.
		_gameActivity = activity;
	}
	/**
	 * 登录接口
	 *
	 */
	public static void login(final int luaFunc) {
		Log.e(TAG, "login calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					// The handle is stored when the runnable runs, not when login is called, so
					// two quick calls store them in UI-thread order.
					setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().login(_gameActivity, mCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	/**
	 * 绑定账号接口
	 *
	 */
	public static void linkAccount(final int luaFunc) {
		Log.e(TAG, "linkAccount calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "linkAccount run calling...");
					setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().link(_gameActivity, mCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	/**
	 * 登出接口
	 * 点击退出登录
	 */
	public static void logout(final int luaFunc) {
		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");
					setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().logout(_gameActivity, mCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	//显示悬浮球
	public static void showFloatMenu(final int luaFunc) {
		Log.e(TAG, "lua 调用显示悬浮球 =" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "lua 开始调用...");
					setLuaFunc(luaFunc);
					// showFloat receives no callback, so the handle stored just before it is
					// answered only by a later SDK result.
					DHSDKHelper.getInstance().getPlatform().showFloat(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	//隐藏悬浮
	public static void hideFloatMenu(final int luaFunc) {
		Log.e(TAG, "lua 调用隐藏悬浮球 =" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "lua 开始调用...");
					setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().hideFloat(_gameActivity);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	/**
	 * 支付接口
	 */
	public static void pay(final int luaFunc, final String uid, final String roleId,
						   final String productID, final int money, final String serverId,
						   final String productName, final String account,
						   final String orderId, final String backUrl) {
		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "pay run calling...");
					setLuaFunc(luaFunc);
					// Example: money 60 and productName " Gems " give price "60", proName "Gems",
					// proNum "1" and rate "10"; backUrl "u" becomes remark {"callback_url":"u"}; a
					// null productName throws at trim, is caught, and no payment starts.
					HashMap<String, String> hashMap = new HashMap<>(11);
					hashMap.put("uid", uid);
					hashMap.put("proId", productID);
					hashMap.put("price", String.valueOf(money));
					hashMap.put("proNum", "1");
					hashMap.put("roleId", roleId);
					hashMap.put("uname", account);
					hashMap.put("areaId", serverId);
					hashMap.put("proName", productName.trim());
					hashMap.put("rate", "10");
					hashMap.put("memo", orderId);
					final JsonObject remarkJson = new JsonObject();
					remarkJson.addProperty("callback_url", backUrl);
					hashMap.put("remark", remarkJson.toString());
					hashMap.put("currency", PlatformConfig.currency);
					String json = DHJsonUtils.toJson(hashMap);

					DHSDKHelper.getInstance().getPlatform().pay(_gameActivity, json, mCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 应用退出接口
	 */
	public static void exitGame(final int luaFunc) {
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
					// No handle is stored here; the result arrives as EXIT in onDHSDKResult, which
					// ends the process on code 0.
					DHSDKHelper.getInstance().exit(_gameActivity, mCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 提交事件
	 * @param eventName 事件名称
	 * @param result    事件结果
	 * @param logInfo   上传事件日志
	 */
	public static void submitStatistics(final String eventName, final String result, final String logInfo) {
		Log.e(TAG, "submitStatistics calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "submitStatistics run calling...");
					// A null result sends nothing; "success" goes out through DHLogger.d and any
					// other text through DHLogger.e, both with the fixed code "401".
					if (result != null) {
						Log.i(TAG, "=====eventName: " + eventName + "   result: " + result + "   logInfo: " + logInfo);
						if (result.equals("success")) {
							DHLogger.d(eventName, "401", DHLogJson.Json().log(logInfo).toJson());
						} else {
							DHLogger.e(eventName, "401", DHLogJson.Json().log(logInfo).toJson());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 提交角色信息
	 */
	public static void submitLoginInfo(final String action, final String roleId,
									   final String roleName, final int serverId,
									   final String serverName, final String lv,
									   final String createTime, final String orderId,
									   final int money, final String vipLv,
									   final String unionName, final String cash) {
		Log.e(TAG, "submitLoginInfo calling...");
		Log.v(TAG, "submitLoginInfo action: " + action);
		Log.v(TAG, "submitLoginInfo roleId: " + roleId);
		Log.v(TAG, "submitLoginInfo roleName: " + roleName);
		Log.v(TAG, "submitLoginInfo serverId: " + serverId);
		Log.v(TAG, "submitLoginInfo serverName: " + serverName);
		Log.v(TAG, "submitLoginInfo lv: " + lv);
		Log.v(TAG, "submitLoginInfo createTime: " + createTime);
		Log.v(TAG, "submitLoginInfo orderId: " + orderId);
		Log.v(TAG, "submitLoginInfo money: " + money);
		Log.v(TAG, "submitLoginInfo vipLv: " + vipLv);
		Log.v(TAG, "submitLoginInfo unionName: " + unionName);
		Log.v(TAG, "submitLoginInfo cash: " + cash);

		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> map = new HashMap<>();
					String gameType = "";
					// A null action throws here and is caught. Actions that leave gameType empty
					// send nothing to the SDK: "completeTutorial", "onChargeSuccess" and unknown
					// ones.
					switch (action) {
						case "createRole":
							gameType = "CREATE_ROLE";
							break;
						case "onChargeSuccess":
							map.put("revenue", money);
							map.put("currency", PlatformConfig.currency);
							map.put("orderId", orderId);
							break;
						case "completeTutorial":
							break;
						case "loginSuccess":
							gameType = "LOGIN_GAME";
							break;
						case "levelUp":
							gameType = "LEVEL_UP";
							break;
						case "exitGame":
							gameType = "EXIT_GAME";
							break;

					}

					Log.e(TAG, "submitLoginInfo log GameType: " + gameType);
					if (!gameType.equals("")) {
						Log.e(TAG, "submitLoginInfo log setGameType");
						// The int serverId goes to the SDK as text, so 3 becomes "3".
						setGameUserInfo(gameType, Integer.toString(serverId), serverName,
								roleId, roleName, lv, vipLv, unionName, cash, createTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private static void setGameUserInfo(String type, String serverId, String serverName,
										String roleId, String roleName, String lv,
										String vipLv, String unionName, String cash,
										String createTime) {
		// An empty guild name is sent as "无"; a null one throws here, which the catch in
		// submitLoginInfo absorbs, and nothing reaches the SDK.
		if (unionName.equals(""))
			unionName = "无";
		Log.e(TAG, "setGameUserInfo log type: " + type);
		Log.e(TAG, "setGameUserInfo log serverId: " + serverId);
		Log.e(TAG, "setGameUserInfo log serverName: " + serverName);
		Log.e(TAG, "setGameUserInfo log roleId: " + roleId);
		Log.e(TAG, "setGameUserInfo log roleName: " + roleName);
		Log.e(TAG, "setGameUserInfo log lv: " + lv);
		Log.e(TAG, "setGameUserInfo log vipLv: " + vipLv);
		Log.e(TAG, "setGameUserInfo log unionName: " + unionName);
		Log.e(TAG, "setGameUserInfo log cash: " + cash);
		Log.e(TAG, "setGameUserInfo log createTime: " + createTime);
		// The game's parameter names are renamed to the SDK's keys, for example serverId to areaId
		// and lv to roleLevel, then sent as one JSON string.
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("areaId", serverId);
		hashMap.put("areaName", serverName);
		hashMap.put("roleId", roleId);
		hashMap.put("roleName", roleName);
		hashMap.put("roleLevel", lv);
		hashMap.put("roleVipLevel", vipLv);
		hashMap.put("userGuild", unionName);
		hashMap.put("roleBalance", cash);
		hashMap.put("roleCTime", createTime);
		String str = DHJsonUtils.toJson(hashMap);
		Log.e(TAG, "setGameUserInfo log call dhsetGameUserInfo");
		DHSDKHelper.getInstance().getPlatform().setGameUserInfo(_gameActivity, type, str);
	}
	public static void onDestroy() {

	}
	public static void onResume() {

	}
	public static void onPause() {

	}
	// 渠道登录参数，Base64编码
	public static String getLoginParam(String ts){
		// Builds {"ts":...,"fch":...,"adch":...,"adsub":...} from the timestamp and three channel
		// values read from the SDK, then returns it Base64-encoded; a failure leaves ret empty, so
		// the encoding of empty bytes is returned.
		String ret = "";
		String fch = DHSDKHelper.query("dh_channelId");
		String adch = DHSDKHelper.query("dh_mainchannel");
		String adsub = DHSDKHelper.query("dh_secochannel");
		try {
			JSONObject jo = new JSONObject();
			// Query results go in as returned.
			jo.put("ts", ts);
			// Android's JSONObject.put drops the key when the value is null, so a channel value
			// that comes back null is left out of the JSON.
			jo.put("fch", fch);
			jo.put("adch", adch);
			jo.put("adsub", adsub);
			ret = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "=====Dianhun getLoginParam paramStr: " + ret);
		return DHSecurityUtils.Base64Utils.encode(ret.getBytes());
	}
}
