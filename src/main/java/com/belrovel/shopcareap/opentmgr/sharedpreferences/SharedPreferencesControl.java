package com.belrovel.shopcareap.opentmgr.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's plain preferences file: typed get and set by key, and remove.
 */
public class SharedPreferencesControl {

    private static final String PREF_NAME = "opentmgr_pref";
    private final SharedPreferences pref;

    private SharedPreferencesControl(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesControl getInstance(Context context) {
        return new SharedPreferencesControl(context);
    }

    public String getValue(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void setValue(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public void setValue(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    public void onRemove(String key) {
        pref.edit().remove(key).commit();
    }
}
