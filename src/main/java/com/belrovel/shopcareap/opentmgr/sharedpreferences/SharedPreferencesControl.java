/*
 * Adds boolean get and set to the library wrapper, stored in opentmgr_pref apart from the
 * library's file. getInstance builds a new wrapper per call, but each one wraps the same
 * preferences object.
 */
package com.belrovel.shopcareap.opentmgr.sharedpreferences;

import android.content.Context;

import com.belrovel.otplibrary.sharedpreferences.LSharedPreferencesControl;

/**
 * The app's plain preferences file: the OTP library's typed get, set and remove, and booleans.
 */
public class SharedPreferencesControl extends LSharedPreferencesControl {

    private static final String PREF_NAME = "opentmgr_pref";

    private SharedPreferencesControl(Context context) {
        super(context, PREF_NAME);
    }

    public static SharedPreferencesControl getInstance(Context context) {
        return new SharedPreferencesControl(context);
    }

    public boolean getValue(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void setValue(String key, boolean value) {
        // commit writes synchronously, blocking the caller until the file is saved.
        pref.edit().putBoolean(key, value).commit();
    }
}
