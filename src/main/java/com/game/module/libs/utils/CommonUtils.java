/*
 * Gathers device and app information such as identifiers, version, locale, screen size and time,
 * and offers MD5 hashing to lowercase hex and a toast helper. Most getters catch failures and
 * return "" or "0" instead of throwing. getUnionDeviceId joins the device ID, Android ID and build
 * serial into one MD5 hash and falls back to DeviceUUIDFactory when the result is empty.
 * ApplicationPrefUtils parses the string returned by getVersionCode to detect upgrades.
 */
package com.game.module.libs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class CommonUtils {

	public static final String TAG = "CommonUtils";

	private static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


	/**
	 * 获取系统当前时间
	 */
	public static String getSystemTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Reads the asset line by line; each line containing "publishChannel" replaces the result with
	 * the trimmed text after its first '=', so the last matching line wins. A matching line
	 * without '=' yields the whole line, because indexOf returns -1 and substring(0) follows. A
	 * missing asset or no match returns "".
	 */
	public static String getPublishPlatformFromAssets(String filename, Context context) {
		String data = "";
		String line = "";
		try {
			InputStreamReader is = new InputStreamReader(context.getResources().getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(is);
			while ((line = bufReader.readLine()) != null) {
				Log.d("getFromAssets", "line:" + line);
				if (line.contains("publishChannel")) {
					int cnt = line.indexOf("=");
					data = line.substring(cnt + 1).trim();
				}
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 检查是否含有指定权限
	 */
	public static boolean checkPermission(Context mContext, String permission) {

		if (mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}


	/**
	 * Returns "" when the telephony service throws, for example when a permission is missing, or
	 * when it reports null.
	 */
	public static String getDeviceId(Context mContext) {
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (null!=tm.getDeviceId())
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}
 	//规则：MD5（deviceId+androidid+sim 卡串号Serial），结果为空时改用设备UUID。

	public static String getUnionDeviceId(Context context) {
 		// The three values are joined without separators before hashing, and a successful MD5
 		// always gives 32 hex characters. The UUID fallback applies only when the joined text is
 		// empty or hashing fails.
 		StringBuilder sb = new StringBuilder();
		sb.append(CommonUtils.getDeviceId(context));
		sb.append(CommonUtils.getAndroidID(context));
		sb.append(CommonUtils.getSimSerialNumber());
		String unionId=sb.length()==0 ? "" : CommonUtils.getMd5EncryptionStr(sb.toString());
		if (TextUtils.isEmpty(unionId))
			unionId=String.valueOf(DeviceUUIDFactory.getInstance(context).getDeviceUUID());
		Logger.i("getUnionDeviceId:"+unionId);
		return unionId;
	}
	/**
	 * 获取系统当前包名
	 */
	public static String getPackageName(Context mContext) {
		return mContext.getPackageName();
	}

	/**
	 * 获取程序版本信息
	 */
	public static String getVersionCode(Context context) {
		// Keeps "0" if the package lookup fails, so callers that parse the result still get a
		// valid integer.
		String versionCode = "0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemCountry(){
		return Locale.getDefault().getCountry();
	}

	/**
	 * 获取手机系统版本
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取SDK版本
	 */
	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * 获取设备型号
	 */
	public static String getDeviceType() {
		return Build.MODEL;
	}


	public static String getSimSerialNumber() {
		// Reads the hardware serial from Build; no permission check or exception handling is
		// involved.
		return Build.SERIAL;
	}

	public static String getAndroidID(Context mContext) {
		String android_id = "";
		try {
			android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Logger.d("--------------getAndroidID--------Exception------" + e.getMessage());
		}
		return android_id;
	}

	/**
	 * 获取从1970至今的秒
	 * 
	 */
	public static String getTime() {
		// Whole seconds via integer division: 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/*
	 * Toast提示
	 */
	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 谷歌广告ID
	 */
	public static String getGoogleAdvertisingId(Context paramContext) {
		// Class.forName throws when a class is absent, so a missing Play services library, helper
		// class or method, or any failure inside getPlayAdId, ends in the catch block and returns
		// "". The method is invoked reflectively with apiClass as its receiver.
		try {
			Class adClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if (adClientClass != null) {
				Class apiClass = Class.forName("com.atlas.gamesdk.util.GoogleAdvertisingApi");
				return (String) apiClass.getDeclaredMethod("getPlayAdId", new Class[] { Context.class }).invoke(apiClass, paramContext);
			}
		} catch (Exception e) {
			Logger.d("google-play-services_lib not available" + e.getMessage());
		}
		return "";
	}

	/**
	 * Hashes the string's bytes in the platform default charset; the overload below takes a
	 * charset name, and an unknown name makes it return "".
	 */
	public static String getMd5EncryptionStr(String strs) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strs.getBytes());
			return toHexString(md5.digest());
		} catch (Exception e) {
		}
		return "";
	}

	public static String getMd5EncryptionStr(String strs, String codeStr) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strs.getBytes(codeStr));
			return toHexString(md5.digest());
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first: 0xAF becomes "af", so a 16-byte
	 * MD5 digest gives 32 characters.
	 */
	private static String toHexString(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 解析屏幕分辨率
	 * 
	 * @param context
	 * @return width + "x" + height
	 */
	public static String getScreenResolution(Context context) {
		int height;
		int width;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// From API 17 getRealMetrics reports the full display, including system bars; older
		// versions use getMetrics, which can report a smaller area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;

		return width+"x"+height;
	}

	public static String getTimeZone() {
		// Long display name of the default zone in the default locale, not its ID.
		return TimeZone.getDefault().getDisplayName();
	}

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	public static String getDevicePlate() {
		return "android";
	}
}
