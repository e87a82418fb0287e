/*
 * Static wrappers around SharedPreferences for int, string and boolean values. strKey names the
 * preferences file, opened in private mode, and PreferenceName or PreferanceName is the key inside
 * it. Every method catches any exception and prints its stack trace. Reads then fall back to the
 * supplied default, and a failed write is dropped without notice.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper  {

	/**
	 * Returns iDefault both when the key is absent and when reading throws. For example, a key
	 * stored as a string makes getInt throw ClassCastException, which is caught here, so callers
	 * cannot tell the two cases apart.
	 */
	public static int getPrefInt(Context appContext, String strKey, String PreferenceName,int iDefault) {
		int iValue = iDefault;
		try {
			SharedPreferences userPreference = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
			iValue = userPreference.getInt(PreferenceName, iDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iValue;

	}
	
	public static String getPrefString(Context appContext, String strKey, String PreferenceName,String iDefault) {
		String strValue = iDefault;
		try {
			SharedPreferences userPreference = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
			strValue = userPreference.getString(PreferenceName, iDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strValue;

	}
	
	public static boolean getPrefBoolean(Context appContext, String strKey, String PreferenceName,boolean iDefault) {
		boolean bValue = iDefault;
		try {
			SharedPreferences userPreference = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE);
			bValue = userPreference.getBoolean(PreferenceName, iDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bValue;

	}

	/**
	 * apply() updates the in-memory map at once and writes to disk in the background, so a read
	 * right after this call already sees the new value.
	 */
	public static void putPrefInt(Context appContext,String strKey, String PreferanceName, int iPrefValue) {
		  try {
			SharedPreferences.Editor settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE).edit();
			settings.putInt(PreferanceName, iPrefValue);
			settings.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putPrefString(Context appContext,String strKey, String PreferanceName, String strPrefValue) {
		  try {
			SharedPreferences.Editor settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE).edit();
			settings.putString(PreferanceName, strPrefValue);
			settings.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After apply() queues the edit, commit() is also called, and it runs synchronously on the
	 * calling thread.
	 */
	public static void putPrefBoolean(Context appContext,String strKey, String PreferanceName, boolean isChecked) {
		try {
			SharedPreferences.Editor settings = appContext.getSharedPreferences(strKey, Context.MODE_PRIVATE).edit();
            settings.putBoolean(PreferanceName, isChecked);
			settings.apply();
			settings.commit();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
}
