/*
 * Static entry points for the game layer. They start the splash screen, ask for runtime
 * permissions, send analytics events to both RequestHelper.mvt and StatisticsHelper, and build
 * device and identity descriptions as a JSON string or as pipe-separated text. All stored state
 * lives in one private SharedPreferences file, "xsbusisdk_common", which each getter and setter
 * opens again on every call. Writes use commit, so a value is on disk before the setter returns.
 * getActiveTTL and GetRandomId create and save their value on first use, so that first call fixes
 * what every later call and report sees.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrera.android.sdk.SplashActivity;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.permission.Action;
import com.valrera.android.sdk.permission.AndPermission;
import com.valrera.android.sdk.scheck.XXXProtector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 供Unity调用的原生接口
 */
public class UnityNative {

	/**
	 * Names of SharedPreferences keys that the methods below also spell out as literal strings.
	 * Changing one of these constants does not change the key those methods read or write.
	 */
	public static final String PMCODE = "pmcode";
	public static final String TDCODE = "tdcode";
	public static final String TDID = "tdid";
	public static final String UDID = "udid";

	/**
	 * The splash screen is skipped while the upgrade dialog is showing. Any exception from the
	 * upgrade check or the launch is swallowed, so a failure here never reaches the caller.
	 */
	public static void OnGameStart() {
		try {
			if( !UpgradeHelper.getInstance().checkUpdateDialogShow() ) {
				Intent intent = new Intent(ValreRaApplication.mApplication, SplashActivity.class);
				// The activity is started from the application context rather than an activity, so
				// Android requires FLAG_ACTIVITY_NEW_TASK here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ValreRaApplication.mApplication.startActivity(intent);
			}
		}catch (Exception e) {

		}
	}

	public static void checkPermission() {
		// The request is sent only when PermissionUtils reports that one is needed. The granted
		// and denied lists go straight back to PermissionUtils, so this method itself returns
		// nothing about the outcome.
		if (PermissionUtils.needPermissionRequest()) {
			AndPermission.with(ValreRaApplication.mApplication).runtime()
					.permission(PermissionUtils.PERMISSIONS_NEED)
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							PermissionUtils.onPermissionGranted(data);
						}
					}).onDenied(new Action<List<String>>() {
				@Override
				public void onAction(List<String> data) {
					PermissionUtils.onPermissionDenied(data);
				}
			}).start();
		}

	}

	/**
	 * event 不包含参数
	 */
	public static void OnEvent(String event) {
		try {
			// Passing null as params makes getMvtParam emit only the action, for example
			// "[action=level_up]".
			RequestHelper.mvt(getMvtParam(event, null));
			StatisticsHelper.onEvent(event);
		}catch (Throwable e) {

		}
	}

	/**
	 * The mvt request is sent before the JSON is parsed, so it goes out even when valueJson is
	 * malformed. In that case the parse then throws, and StatisticsHelper receives nothing. Each
	 * value is read with optInt, so {"coins":5,"tag":"x"} becomes coins=5 and tag=0.
	 */
	public static void OnEvent(String event, String valueJson) {
		try {
			RequestHelper.mvt(getMvtParam(event, valueJson));
			JSONObject jsonObject = new JSONObject(valueJson);
			Map<String,Object> params = new HashMap<>();
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				params.put(key, jsonObject.optInt(key));
			}
			StatisticsHelper.onEvent(event, params);
		}catch (Throwable e) {

		}
	}

	/**
	 * 参数是字符串类型
	 */
	public static void OnEventString(String event, String valueJson) {
		try {
			// Same flow as the numeric OnEvent, except that values keep their text through
			// optString. For example {"coins":5} arrives as the string "5".
			RequestHelper.mvt(getMvtParamString(event, valueJson));
			JSONObject jsonObject = new JSONObject(valueJson);
			Map<String,Object> params = new HashMap<>();
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				params.put(key, jsonObject.optString(key));
			}
			StatisticsHelper.onEvent(event, params);
		}catch (Throwable e) {

		}
	}

	/**
	 * Builds the bracketed text sent to mvt. For action "win" and params {"a":1,"b":2}, the output
	 * is "[action=win,a=1,b=2]". A trailing comma is added after every pair and the last one is
	 * deleted. Values go through optInt, so non-numeric ones print as 0. If params is null, empty
	 * "{}" or not valid JSON, only "[action=win]" is returned.
	 */
	private static String getMvtParam(String action, String params) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[");
		if (!TextUtils.isEmpty(action)) {
			stringBuffer.append("action=" + action);
		}
		if( params != null ) {
			try {
				//初始化JSONObject
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject.length() > 0) {
					stringBuffer.append(",");
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						stringBuffer.append(key).append("=").append(jsonObject.optInt(key)).append(",");
					}
					//删除最后一个，
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
			}catch (Exception e) {

			}
		}
		stringBuffer.append("]");
		return stringBuffer.toString();
	}

	/**
	 * Same layout as getMvtParam, but values are copied with optString. For example
	 * {"name":"bob","n":3} gives "[action=win,name=bob,n=3]".
	 */
	private static String getMvtParamString(String action, String params) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[");
		if (!TextUtils.isEmpty(action)) {
			stringBuffer.append("action=" + action);
		}
		if( params != null ) {
			try {
				//初始化JSONObject
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject.length() > 0) {
					stringBuffer.append(",");
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						stringBuffer.append(key).append("=").append(jsonObject.optString(key)).append(",");
					}
					//删除最后一个，
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
			}catch (Exception e) {

			}
		}
		stringBuffer.append("]");
		return stringBuffer.toString();
	}

	/**
	 * Collects device, app, identity and permission facts into one JSON object. "timer" comes from
	 * System.nanoTime, a monotonic counter rather than wall-clock time. "report" joins the
	 * protector report with the "tdcode:pmcode" pair from getAntiFraund. Any Throwable raised
	 * while gathering fields replaces the whole result with the fixed string "12345".
	 */
	public static String GetDeviceInfo() {
		try {
			Context context = ValreRaApplication.mApplication;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("is_root", UtilsHelper.isDeviceRooted());
			jsonObject.put("imei", UtilsHelper.getImei(context));
			jsonObject.put("mac", DeviceUtils.getMacAddress(context));
			jsonObject.put("is_emulator", UtilsHelper.isEmulator(context));
			jsonObject.put("channel", ChannelTools.getChannel());
			jsonObject.put("carrier", UtilsHelper.getOperatorName(context));
			jsonObject.put("net", UtilsHelper.getNetWorkType(context));
			jsonObject.put("android_ver", UtilsHelper.getSystemVersion());
			jsonObject.put("android_sdk", UtilsHelper.getSDKInt());
			jsonObject.put("brand", UtilsHelper.getDeviceBrand());
			jsonObject.put("model", UtilsHelper.getDeviceModel());
			jsonObject.put("version_code", String.valueOf(UtilsHelper.getVersionCode(context)));
			jsonObject.put("version_name", UtilsHelper.getVersionName(context));
			jsonObject.put("package_name", context.getPackageName());
			jsonObject.put("os", "android");
			jsonObject.put("android_id", UtilsHelper.getAndroidid(context));
			jsonObject.put("permission", PermissionUtils.getPermissionState());
			jsonObject.put("oaid", IDT.getDeviceID(context));
			jsonObject.put("timer", "" + System.nanoTime());
			jsonObject.put("phoneid", "" + getPhoneID());
			jsonObject.put("udid", "" + getUdid());
			jsonObject.put("tdid", "" + getTdid());
			jsonObject.put("report", XXXProtector.getProtectorReport() + ":" + UnityNative.getAntiFraund());
			jsonObject.put("sdk_version", "2");
			return jsonObject.toString();
		} catch (Throwable e) {
			return "12345";
		}
	}

	/**
	 * 获取Imei号码
	 *
	 * @return imei
	 */
	public static String GetImei() {
		return UtilsHelper.getImei(ValreRaApplication.mApplication);
	}

	/**
	 * 获取AndroidId
	 *
	 * @return AndroidId
	 */
	public static String GetAndroidId() {
		return UtilsHelper.getAndroidid(ValreRaApplication.mApplication);
	}

	/**
	 * Returns four bracketed groups: app, OS, device IDs and ad info. Each group is prefixed with
	 * " | ", so the text starts with a separator. As a side effect, the call can save the random
	 * ID and the first-active timestamp if they do not exist yet. Any exception returns "" instead
	 * of a partial string.
	 */
	public static String GetUAParam() {
		try {
			//最终返回需要一个参数
			String abVersion = "2";
			Context context = ValreRaApplication.mApplication;
			StringBuilder stringBuilder = new StringBuilder();
			//[app_info]
			stringBuilder.append(" | [" + context.getPackageName() + "," + UtilsHelper.getVersionCode(context) + ",sv=" + abVersion + "," + ChannelTools.getChannel() + ",r="+GetRandomId()+",t=" + getActiveTTL() + "]");
			//[os_info]
			stringBuilder.append(" | [" + UtilsHelper.getDeviceBrand() + "," + UtilsHelper.getDeviceModel() + "," + UtilsHelper.getSDKInt() + ","+XXXProtector.getProtectorReport()+"," + getAntiFraund() + "]");
			//[deviceid_info]
			stringBuilder.append(" | [" + UtilsHelper.getAndroidid(context) + "," + DeviceUtils.getMacAddress(context) + "," + UtilsHelper.getIMEI() + "," + IDT.getDeviceID(context) + "," + getUdid() + "," + getTdid() + "]");
			//[ad_info]
			stringBuilder.append(" | [" + TrackingIOHelper.getMVTPromotionInfo() + "]");

			return stringBuilder.toString();
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * 优先返回tdid，没有时返回udid
	 *
	 * @return phoneid
	 */
	public static String getPhoneID() {
		// The order of preference is tdid, then udid, then "". udid is read only when tdid is
		// empty. For example, tdid "" and udid "u1" give "u1".
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		//From TD
		String tdid = preferences.getString("tdid", "");
		String udid = "";
		if (TextUtils.isEmpty(tdid)) {
			//From Local
			udid = preferences.getString("udid", "");
		}
		String result = "";
		if (!TextUtils.isEmpty(tdid)) {
			result = tdid;
		} else if (!TextUtils.isEmpty(udid)) {
			result = udid;
		}
		return result;
	}

	/**
	 * 计算客户端活跃时间，第一次启动的时间
	 *
	 * @return 第一次启动的时间
	 */
	public static String getActiveTTL() {
		try {
			SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
			String lastActive = preferences.getString("active_ttl", "");
			// The first call saves the current time as "yy-MM-dd HH:mm:ss" in the default time
			// zone. Every later call returns that stored text unchanged.
			if (TextUtils.isEmpty(lastActive)) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				Date date = new Date();
				lastActive = simpleDateFormat.format(date);
				preferences.edit().putString("active_ttl", lastActive).commit();
			}
			return lastActive;
		}catch (Exception e) {

		}

		return "";
	}
	/**
	 * Parses the getActiveTTL text back into epoch milliseconds using the same pattern. The result
	 * is limited to whole seconds. If the text is empty or cannot be parsed, 0 is returned.
	 */
	public static long getActiveTime() {
		try {
			String activeTtl = getActiveTTL();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(activeTtl);
			return date.getTime();
		}catch (Exception e) {

		}
		return 0;
	}

	// AB 随机数字ID
	public static int GetRandomId() {
		try {
			SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
			int randomId = preferences.getInt("randomid", -1);
			// -1 is the "not yet generated" marker. nextInt(1000) returns a value from 0 to 999,
			// so a stored value can never be mistaken for the marker. Once saved, it stays fixed
			// across launches. If an exception occurs, 0 is returned without saving anything.
			if (randomId == -1) {
				//需要生成一个随机数字
				Random random = new Random();
				randomId = random.nextInt(1000);
				preferences.edit().putInt("randomid", randomId).commit();
			}
			return randomId;
		}catch (Exception e) {

		}

		return 0;
	}

	public static String getTdid() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getString("tdid", "");
	}

	public static String getUdid() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getString("udid", "");
	}

	public static boolean hasTDID() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		// The default is null, and TextUtils.isEmpty treats null and "" the same. So a tdid saved
		// as an empty string still counts as absent.
		return !TextUtils.isEmpty(preferences.getString("tdid", null));
	}

	public static void saveTDCode(int code) {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putInt("tdcode", code).commit();
	}

	public static void saveTDID(String tdid) {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putString("tdid", tdid).commit();
	}

	public static void savePermission(int code) {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putInt("pmcode", code).commit();
	}

	/**
	 * Joins the stored tdcode and pmcode as "tdcode:pmcode". Either one is -1 until saveTDCode or
	 * savePermission has run. For example, with only savePermission(2) called, the result is
	 * "-1:2".
	 */
	public static String getAntiFraund() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		int tdCode = preferences.getInt("tdcode", -1);
		int pmcode = preferences.getInt("pmcode", -1);
		return tdCode + ":" + pmcode;
	}

	public static final String KEY_HAS_REGISTER = "hasRegister";
	/**
	 * False until onRegisterSuccess runs. WxHandler.syncUserInfo checks this flag before it saves
	 * the user's name and avatar.
	 */
	public static boolean hasRegister() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getBoolean(KEY_HAS_REGISTER, false);
	}

	public static void onRegisterSuccess() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_HAS_REGISTER, true).commit();
	}

	public static final String KEY_USER_ACCOUNT = "user_account_sync";
	public static boolean hasSyncUserAccount() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getBoolean(KEY_USER_ACCOUNT, false);
	}

	public static void onSyncUserAccountSuccess() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_USER_ACCOUNT, true).commit();
	}

	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_AVATAR = "user_avatar";

	/**
	 * The name and avatar are saved in two separate commits, so they are not written atomically.
	 * syncUserInfo passes null when the server omits a field.
	 */
	public static void setUserWx(String userName, String avatar) {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		preferences.edit().putString(KEY_USER_NAME, userName).commit();
		preferences.edit().putString(KEY_USER_AVATAR, avatar).commit();
	}

	public static String getUserWxName() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getString(KEY_USER_NAME, "");
	}

	public static String getUserWxAvatar() {
		SharedPreferences preferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
		return preferences.getString(KEY_USER_AVATAR, "");
	}

}
