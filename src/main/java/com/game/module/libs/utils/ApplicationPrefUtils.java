/*
 * Stores SDK state as key/value pairs in Android SharedPreferences: device identifiers, login and
 * first-start flags, remembered credentials, version tracking, locale and payment status. Most
 * accessors use the app's default preferences file, keyed by a fixed constant. Payment status and
 * the generic helpers that take a preference name use a named file opened in private mode. Every
 * write goes through commit(), which writes synchronously on the calling thread. Getters return a
 * fixed default (null, false, 0 or 1) for keys never written. getFirstLoginFlag also compares the
 * stored version code with the installed one from CommonUtils and records the newer one.
 */
package com.game.module.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ApplicationPrefUtils {
	
	public static final String TAG = "ApplicationPrefUtils";
	public static final int LIMIT_ACCOUNTS = 10;


	public static final String KEY_ACCOUNTS = "accounts";
	public static final String LOGIN_ACCOUNT = "account";

	/**
	 * Each accessor below uses these constants directly as whole keys, so one value is shared per
	 * device rather than per account.
	 */
	public static final String PREFIX_USERNAME = "USERNAME";
	public static final String PREFIX_PASSWORD = "PASSWORD";
	public static final String PREFIX_SERVERCODE = "SERVER_CODE";
	public static final String PREFIX_AUTOLOGINFLAG = "AUTOLOGIN";
	public static final String PREFIX_LOCALE = "LOCALE";
	public static final String PREFIX_RETENTION_1 = "RATE1DAY_FLAG";
	public static final String PREFIX_AGREEMENT = "AGREEMENT_STATUS";
	public static final String PREFIX_ANDROIDID = "ANDROIDID";
	public static final String PREFIX_USERLEVEL = "USER_LEVEL";
	public static final String PREFIX_USERTYPE = "USERTYPE";
	public static final String PREFIX_FIRSTSTART = "FIRST_START";
	public static final String PREFIX_FIRSTLOGIN= "FIRST_LOGIN";
	public static final String PREFIX_VERSIONCODE= "VERSION_CODE";
	public static final String PREFIX_FIRSTSTART_TIME = "FIRST_START_TIME";
	public static final String PREFIX_UNENCRYPTION_ANDROIDID = "UEANDROIDID";
	public static final String PREFIX_IMEI = "IMEI";
	public static final String PREFIX_REMEMBER_ACCOUNT = "remember_account";
	public static final String PREFIX_DEVICE_TYPE = "DEVICE_TYPE";

	public static final String PREFIX_GOOGLE_ID = "ADID";
	public static final String PREFIX_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";
	public static final String UPGRADE_APPBILLING_CACHE = "UpgradeAppBillingCache";
	public static final String FIRST_LAUNCH_TIME = "first_launch_time";

	/**
	 * This is the app-wide default preferences file, the same one other code gets from
	 * PreferenceManager, so keys here can collide with keys written elsewhere.
	 */
	public static SharedPreferences getSharedPreferences(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Opens or creates a named private file; the same name always gives the same store, and
	 * different names keep separate values for the same key.
	 */
	public static SharedPreferences getSharedPreferences(final Context context, String PrefsName) {
		return context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Prefix comes first, then the username: prefix "USERNAME" with username "bob" gives
	 * "USERNAMEbob".
	 */
	private static String makeAccountSpecificPrefKey(final String username, String prefix) {
		return prefix + username;
	}

	public static void setDeviceType(final Context context, final String deviceType) {
		final SharedPreferences pref = getSharedPreferences(context);
		// commit() blocks until the write is on disk and returns a success flag, which is ignored
		// here; the other setters in this class follow the same pattern.
		pref.edit().putString(PREFIX_DEVICE_TYPE, deviceType).commit();
	}

	public static String getDeviceType(final Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_DEVICE_TYPE, null);
	}

	public static void setGoogleAdvertiseId(final Context context, final String gpAdId) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_GOOGLE_ID, gpAdId).commit();
	}

	public static String getGoogleAdvertiseId(final Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_GOOGLE_ID, null);
	}

	public static void setUEAndroidId(final Context context, final String oldAndroidId) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_UNENCRYPTION_ANDROIDID, oldAndroidId).commit();
	}

	public static String getUEAndroidId(final Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_UNENCRYPTION_ANDROIDID, null);
	}

	public static void setAndroidId(final Context context, final String ANDROIDID) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_ANDROIDID, ANDROIDID).commit();
	}

	public static String getAndroidId(final Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_ANDROIDID, null);
	}

	public static void setDeviceIMEI(final Context context, final String deviceIMEI) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_IMEI, deviceIMEI).commit();
	}

	public static String getDeviceIMEI(final Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_IMEI, null);
	}
	public static void setFirstStartFlag(Context context, boolean flag) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(PREFIX_FIRSTSTART, flag).commit();
	}
	
	public static boolean getFirstStartFlag(Context context){
		final SharedPreferences pref = getSharedPreferences(context);
		// False until setFirstStartFlag stores a value, so a fresh install reads false.
		return pref.getBoolean(PREFIX_FIRSTSTART, false);
	}
	
	public static void setFirstLoginFlag(Context context, int flag) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putInt(PREFIX_FIRSTLOGIN, flag).commit();
	}
	
	/**
	 * Always returns 1 on the first call after the installed version code rises above the stored
	 * one, and 1 when no flag was ever stored. For example, with stored version 0 and installed
	 * version 12, isUpdate saves 12 and this returns 1; later calls read the stored flag until the
	 * next upgrade.
	 */
	public static int getFirstLoginFlag(Context context){
		final SharedPreferences pref = getSharedPreferences(context);
		// isUpdate has a side effect: it saves the new version code, so only one call per upgrade
		// takes this early return.
		if (isUpdate(context)){
			return 1 ;
		}
		return pref.getInt(PREFIX_FIRSTLOGIN, 1);
	}
	
	/**
	 * Parses the installed version code from its string form; CommonUtils.getVersionCode returns
	 * "0" when the lookup fails, which is never greater than the stored value. On a downgrade the
	 * comparison is false and the higher stored code is kept.
	 */
	private static boolean isUpdate(Context context) {
		int VersionCode = getVersionCode(context);
		int currentVersionCode = Integer.valueOf(CommonUtils.getVersionCode(context));
		if (currentVersionCode > VersionCode){
			setVersionCode(context, currentVersionCode);
			return true;
		}
		return false;
	}

	private static void setVersionCode(Context context, int VersionCode) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putInt(PREFIX_VERSIONCODE, VersionCode).commit();
	}

	private static int getVersionCode(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		// Defaults to 0, so any real version code counts as an update the first time isUpdate
		// runs.
		return pref.getInt(PREFIX_VERSIONCODE, 0);
	}

	public static void setFirstStartTime(Context context, String firstTime) {
		final SharedPreferences pref = getSharedPreferences(context);
		// Stored as a string whose format is chosen entirely by the caller.
		pref.edit().putString(PREFIX_FIRSTSTART_TIME, firstTime).commit();
	}
	
	public static String getFirstStartTime(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_FIRSTSTART_TIME, null);
	}

	// 次留信息
	public static void setRATE1DAY_FLAG(Context context, boolean flag) {
		// One device-wide boolean, false until it is set.
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(PREFIX_RETENTION_1, flag).commit();
	}

	public static boolean getRATE1DAY_FLAG(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getBoolean(PREFIX_RETENTION_1, false);
	}


	//设置协议状态
	public static void setAGreementStatus(Context context, boolean flag) {
		// Stored as a device-wide boolean, so the agreement status does not depend on which
		// account is logged in.
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(PREFIX_AGREEMENT, flag).commit();
		
	}

	public static boolean getAGreementStatus(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getBoolean(PREFIX_AGREEMENT, false);
		
	}

	/**
	 * setServerCode and setSID write the same key, so either setter replaces the value that both
	 * getServerCode and getSID return.
	 */
	public static void setServerCode(Context context, String serverCode) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_SERVERCODE, serverCode).commit();
	}

	public static String getServerCode(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_SERVERCODE, null);
	}

	public static void setSID(Context context, String servercode) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_SERVERCODE, servercode).commit();
	}

	public static String getSID(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_SERVERCODE, null);
	}

	public static void setUserLevel(Context context, int userLevel) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putInt(PREFIX_USERLEVEL, userLevel).commit();
	}

	public static int getUserLevel(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getInt(PREFIX_USERLEVEL, 0);
	}

	public static final String APP_DATA = "63DATA";
	public static final String APP_PST = "token";
	/**
	 * The same key encrypts and decrypts both the remembered username and the remembered password,
	 * so the paired calls must agree on it.
	 */
	protected static final String KEY = "CHANGEME";

	/**
	 * Only one password is kept: each call encrypts the new value with DES via EncryptUtils and
	 * replaces the previous one.
	 */
	public static void setRememberPwdData(Context context, String data) {
		SharedPreferences pref = getSharedPreferences(context);
		try {
			data = EncryptUtils.encryptDES(data, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pref.edit().putString(PREFIX_PASSWORD, data).commit();
	}

	/**
	 * Reads the encrypted text, or "" if none is stored, and decrypts it; any exception during
	 * decryption makes this return null.
	 */
	public static String getRememberPwdData(Context context, String pass) {
		SharedPreferences pref = getSharedPreferences(context);
		String encryptedData = pref.getString(PREFIX_PASSWORD, "");

		String decryptedData = null;
		try {
			decryptedData = EncryptUtils.decryptDES(encryptedData, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptedData;
	}

	/**
	 * Same scheme as the password, under the USERNAME key; each call replaces the single stored
	 * username.
	 */
	public static void setRememberUserData(Context context, String data) {
		SharedPreferences pref = getSharedPreferences(context);
		try {
			data = EncryptUtils.encryptDES(data, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pref.edit().putString(PREFIX_USERNAME, data).commit();
	}

	/**
	 * Any exception from decryption makes this return null; the stored value is left unchanged.
	 */
	public static String getRememberUserData(Context context, String name) {
		SharedPreferences pref = getSharedPreferences(context);
		String encryptedData = pref.getString(PREFIX_USERNAME, "");

		String decryptedData = null;
		try {
			decryptedData = EncryptUtils.decryptDES(encryptedData, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptedData;
	}

	public static void setAutoLoginFlag(Context context, boolean flag) {
		final SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(PREFIX_AUTOLOGINFLAG, flag).commit();
	}

	public static boolean getAutoLoginFlag(Context context, String flag) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getBoolean(PREFIX_AUTOLOGINFLAG, false);
	}

	public static void setRememberAccount(Context context, Boolean check) {
		SharedPreferences pref = getSharedPreferences(context);
		// The Boolean argument is auto-unboxed, so passing null throws a NullPointerException
		// before anything is written.
		pref.edit().putBoolean(PREFIX_REMEMBER_ACCOUNT, check).commit();
	}

	public static boolean getRememberAccount(Context context) {
		final SharedPreferences pref = getSharedPreferences(context);
		return pref.getBoolean(PREFIX_REMEMBER_ACCOUNT, false);
	}

	public static String getPublishPlatform(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFIX_PUBLISH_PLATFORM, null);
	}
	
	public static void setPublishPlatform(Context context, String publishPlatform) {
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFIX_PUBLISH_PLATFORM, publishPlatform).commit();
	}

	public static void setSDKLocale(Context context, int local) {
		SharedPreferences pref = getSharedPreferences(context);
		// Kept as an integer code whose meaning is defined by the caller; it reads back as 0 when
		// unset.
		pref.edit().putInt(PREFIX_LOCALE, local).commit();
	}

	public static int getSDKLocale(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getInt(PREFIX_LOCALE, 0);
	}

	/**
	 * 存储第三方支付状态使用
	 * @param context
	 * @param orderId
	 * @param paying
	 */
	public static void setThirdPayMentStatus(Context context,String orderId,boolean paying) {
		// Uses its own preferences file with one boolean per order ID, so flags for different
		// orders never overwrite each other; getThirdPayMentStatus reports false for any order
		// never recorded.
		SharedPreferences pref = getSharedPreferences(context, UPGRADE_APPBILLING_CACHE);
		pref.edit().putBoolean(orderId,paying).commit();
	}
	
	public static boolean getThirdPayMentStatus(Context context,String orderId) {
		SharedPreferences pref = getSharedPreferences(context, UPGRADE_APPBILLING_CACHE);
		return pref.getBoolean(orderId, false);
	}

	/**
	 * The overloads that take preferenceName use that named private file; those without it use the
	 * default file. The same key in the two stores holds independent values.
	 */
	public static void setBoolean(Context context,String preferenceName,String key,boolean value){
		SharedPreferences pref = getSharedPreferences(context,preferenceName);
		pref.edit().putBoolean(key,value).commit();
	}

	public static boolean getBoolean(Context context,String preferenceName,String key,boolean defaultValue){
		SharedPreferences pref = getSharedPreferences(context, preferenceName);
		return pref.getBoolean(key, defaultValue);
	}
	public static void setString(Context context,String preferenceName,String key,String value){
		SharedPreferences pref = getSharedPreferences(context,preferenceName);
		pref.edit().putString(key,value).commit();
	}

	public static String getString(Context context,String preferenceName,String key,String defaultValue){
		SharedPreferences pref = getSharedPreferences(context, preferenceName);
		return pref.getString(key, defaultValue);
	}

	/**
	 * These overloads share the default file with the fixed-key accessors above, so a key such as
	 * "AUTOLOGIN" passed here reads or overwrites their values.
	 */
	public static void setBoolean(Context context,String key,boolean value){
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(key,value).commit();
	}

	public static boolean getBoolean(Context context,String key,boolean defaultValue){
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getBoolean(key, defaultValue);
	}

	public static void setString(Context context,String key,String value){
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(key,value).commit();
	}

	public static String getString(Context context,String key,String defaultValue){
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(key, defaultValue);
	}

	public static String getBoolean(Context context, String preferenceName, String key, String defaultId) {
		SharedPreferences pref = getSharedPreferences(context,preferenceName);
		return pref.getString(key, defaultId);
	}
}
