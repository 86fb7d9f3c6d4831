/*
 * Reads and writes the temperature unit, a last update time and a boot count in the app's default
 * SharedPreferences. Each writer uses apply, which changes the in-memory value at once, so a read
 * right after sees it, and saves to disk asynchronously.
 */
package com.dornelor.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * These are the values stored under "unit"; getUnit returns CELSIUS when nothing has been
     * saved.
     */
    public static final int FAHRENHEIT = 0;
    public static final int CELSIUS = 1;
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.edit();
    }

    public static int getUnit(Context context){
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt("unit",CELSIUS);
    }

    public static void putUnit(Context context, int unit){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("unit",unit).apply();
    }

    /**
     * With nothing saved, this returns the current time, so a missing value reads as just updated.
     */
    public static long getUpdateTime(Context context){
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong("updateTime", System.currentTimeMillis());
    }

    public static void putUpdateTime(Context context, long updateTime){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong("updateTime",updateTime).apply();
    }

    /**
     * Returns 0 until putBootCount stores a count.
     */
    public static int getBootCount(Context context){
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt("bootCount",0);
    }

    public static void putBootCount(Context context,int count){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("bootCount",count).apply();
    }
}
