package com.belrovel.otplibrary.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The OTP library's plain preferences file: typed get and set by key, remove, and all entries.
 */
public class LSharedPreferencesControl {

    private static final String PREF_NAME = "otplibrary_pref";
    protected final SharedPreferences pref;

    /** The preferences file of this name; the app's SharedPreferencesControl keeps its own. */
    protected LSharedPreferencesControl(Context context, String prefName) {
        pref = context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static LSharedPreferencesControl getInstance(Context context) {
        return new LSharedPreferencesControl(context, PREF_NAME);
    }

    public String getValue(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public void setValue(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public void setValue(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public void onRemove(String key) {
        pref.edit().remove(key).commit();
    }

    public Map<String, ?> getAllMap() {
        return pref.getAll();
    }
}
