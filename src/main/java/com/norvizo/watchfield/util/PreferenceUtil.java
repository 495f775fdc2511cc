/*
 * Reads and writes string, boolean and string-set values in one private SharedPreferences file,
 * "pre_config_file", opened on each call. The getters fall back to a default, and the OrEmpty and
 * OrFalse variants supply "" and false. String and boolean writes and remove2 use commit, which
 * blocks until the value is written. putStringSet uses apply, which writes in the background.
 */
package com.norvizo.watchfield.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtil {

	public static String getString2(Context context,String key, String defValue) {
		SharedPreferences  preferences = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	public static void putString(Context context,String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE).edit();
        // A null value is stored as "", so a later read returns "" rather than the caller's
        // default.
        if (value == null) {
            editor.putString(key, "");
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

	public static String getStringOrEmpty(Context context,String key) {
		return getString2(context,key, "");
	}

	public static void remove2(Context context,String key) {
		context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	
	public static void putBoolean(Context context,String key, Boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE).edit();
        // A null Boolean writes nothing and leaves any stored value in place. The editor opened
        // above is simply dropped.
        if (value == null) {
            return;
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

	public static Set<String> getStringSet2(Context context,String key) {
		SharedPreferences preferences = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE);
		// A missing key gives a new empty HashSet, so callers never receive null here.
		return preferences.getStringSet(key, new HashSet<String>());
	}

	public static void putStringSet(Context context,String key, Set<String> value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE).edit();
		editor.putStringSet(key, value);
		editor.apply();
	}

	public static boolean getBoolean2(Context context,String key, boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences("pre_config_file", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}
		
	public static boolean getBooleanOrFalse(Context context,String key) {
		return getBoolean2(context,key, false);
	}
}
