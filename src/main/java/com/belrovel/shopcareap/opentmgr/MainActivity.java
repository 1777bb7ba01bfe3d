/*
 * Main screen activity: onCreate inflates activity_main, logs, and then runs onInit, which calls
 * widget lookup, value setup and click-listener registration in that order. Everything inherited
 * from BaseActivity applies here too: the activity finishes on resume once the shared shutdown
 * flag is set, it needs two back presses to exit, and it can gate work on the location setting.
 */
package com.belrovel.shopcareap.opentmgr;

import android.os.Bundle;
import android.view.View;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.common.BaseActivity;

public class MainActivity extends BaseActivity {

    // ===========================================================
    // Override Methods
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        L.i("========== [[ onCreate ]]");

        // Runs after setContentView, so any findViewById in the init steps finds the inflated
        // views.
        onInit();
    }


    // ===========================================================
    // Other Methods
    // ===========================================================

    /**********
     * Function
     **********/
    private void onInit() {
        /* Widget Initialize */
        onWidget();

        /* Values Settings */
        onValueSet();

        /* Register the Listener to the Views */
        onClickListenerRegister();
    }

    private void onWidget() {

    }

    private void onValueSet() {

    }

    private void onClickListenerRegister() {

    }

    /**********
     * Listener
     **********/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };




}
