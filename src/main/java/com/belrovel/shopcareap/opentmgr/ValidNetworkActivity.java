/*
 * Notice screen that polls connectivity and closes itself as soon as a check passes. The intent
 * extra VALIDATION_NETWORK_TYPE picks the mode, and onValueSet chooses which layout block is
 * visible and queues the first check on mEventHandler. Each handled message re-posts itself every
 * 300 ms until its Common check returns true. Success broadcasts ACTION_CLOSE_SYSTEM_DIALOGS and
 * calls finish, which together with onDestroy removes pending messages so polling stops. A second
 * back press while armed sets BaseActivity.shutdown, so other activities finish when they resume.
 */
package com.belrovel.shopcareap.opentmgr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.common.BaseActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;

// ------------------데이터 네트워크 사용 경고창 Activity-----------------------------------------
public class ValidNetworkActivity extends BaseActivity {

    // ===========================================================
    // Variables
    // ===========================================================
    boolean reservedQuitByBackButton = false;
    private TextView tvValidNetworkDesc;                // Validation network desc text view

    // Validation Network Handler 구분할 Type
    private int mValidationNetworkType = -1;
    /**
     * These values serve both as message what codes for mEventHandler and as the values accepted
     * for the VALIDATION_NETWORK_TYPE extra; any other extra value makes onValueSet log and
     * finish.
     */
    private final int HANDLER_CHECK_NETWORK_TYPE_DATA = 1000;   // 데이터 네트워크 체크 핸들러
    private final int HANDLER_CHECK_NETWORK_TYPE_ALL = 1001;   // All 네트워크 체크 핸들러


    // ===========================================================
    // Override Methods
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valid_network);

        // Validation Network 체크 방식 구분 (데이터 네트워크 or All 네트워크)
        mValidationNetworkType = getIntent().getIntExtra("VALIDATION_NETWORK_TYPE", HANDLER_CHECK_NETWORK_TYPE_DATA);

        // Layout Library Setting
        onWidget();
        // Must follow onWidget because setTextValidNetworkAll writes to tvValidNetworkDesc, which
        // stays null until onWidget assigns it.
        onValueSet();

        // The light grey #eeeeee with darkStatus true gives a light bar with dark icons.
        setStatusBarColor("#eeeeee", true);
    }

    /**
     * Function
     */
    // 레이아웃에 정의 되어 있는 Widget 을 등록한다.
    private void onWidget() {
        tvValidNetworkDesc = (TextView) findViewById(R.id.tvValidNetworkDesc);
    }

    // Values 를 설정한다.
    private void onValueSet() {
        // With 1001 the llNetworkTypeData block is shown and polling uses message 1000, which
        // tests Common.networkCheck. With 1000 the llNetworkTypeAll block is shown, its text is
        // rebuilt, and polling uses 1001, which tests Common.isConnectedNetwork. Either way the
        // first check runs 300 ms later rather than inside onCreate.
        if (mValidationNetworkType == HANDLER_CHECK_NETWORK_TYPE_ALL) {
            ((LinearLayout) findViewById(R.id.llNetworkTypeData)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.llNetworkTypeAll)).setVisibility(View.GONE);

            // post delay 통신 체크
            mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_NETWORK_TYPE_DATA, 300L);
        }
        else if (mValidationNetworkType == HANDLER_CHECK_NETWORK_TYPE_DATA) {
            ((LinearLayout) findViewById(R.id.llNetworkTypeData)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llNetworkTypeAll)).setVisibility(View.VISIBLE);

            // 소스내에서 특정 텍스트 컬러 변경
            setTextValidNetworkAll();

            // post delay 통신 체크
            mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_NETWORK_TYPE_ALL, 300L);
        }
        else {
            // An unexpected type value closes the screen at once, without scheduling any poll.
            L.e("Validation Network Intent Value : " + mValidationNetworkType);
            finish();
        }
    }

    // Set Status Bar Color
    private void setStatusBarColor(String color, boolean darkStatus) {
        // clear FLAG_TRANSLUCENT_STATUS flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        getWindow().setStatusBarColor(Color.parseColor(color));

        // set Dark Status Bar
        if (darkStatus) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons that stay readable on the light
            // colour; setSystemUiVisibility replaces the whole flag set rather than adding to it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else {
            // Zero clears every system UI flag, which brings back light status bar icons.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    // Set Text Valid Network All
    private void setTextValidNetworkAll() {
        String strText_1 = ValidNetworkActivity.this.getText(R.string.validation_network_1).toString();
        String strText_2 = ValidNetworkActivity.this.getText(R.string.validation_network_2).toString();
        String strText_3 = ValidNetworkActivity.this.getText(R.string.validation_network_3).toString();
        String strText_4 = ValidNetworkActivity.this.getText(R.string.validation_network_4).toString();
        String strText_5 = ValidNetworkActivity.this.getText(R.string.validation_network_5).toString();
        L.e("strText_1 : " + strText_1 + ", strText_2 : " + strText_2 + ", strText_3 : " + strText_3 + ", strText_4 : " + strText_4 + ", strText_5 : " + strText_5);

        // Only parts 2 and 4 get the text_444444 colour span, and it covers their whole length;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at the span edges from taking on the colour.
        SpannableStringBuilder strSpan2 = new SpannableStringBuilder(strText_2);
        strSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_444444)), 0, strText_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder strSpan4 = new SpannableStringBuilder(strText_4);
        strSpan4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_444444)), 0, strText_4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText replaces any earlier content, then the appends build the sentence in order 1 to
        // 5, so reordering these calls reorders the message.
        tvValidNetworkDesc.setText(strText_1);
        tvValidNetworkDesc.append(strSpan2);
        tvValidNetworkDesc.append(strText_3);
        tvValidNetworkDesc.append(strSpan4);
        tvValidNetworkDesc.append(strText_5);
    }

    @Override
    public void onBackPressed() {
        // This class declares its own reservedQuitByBackButton because BaseActivity's field is
        // package-private in another package. A press while armed sets the static shutdown flag,
        // so activities below in the stack finish when they resume, and then closes this one.
        if (reservedQuitByBackButton) {
            shutdown = true;
            finish();
        }
        else {
            Toast.makeText(this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            reservedQuitByBackButton = true;
            // Common.snoozeExec receives 2000 and a Runnable that disarms the flag, so a later
            // press starts over with the toast.
            Common.snoozeExec(this, 2000, new Runnable() {
                @Override
                public void run() {
                    reservedQuitByBackButton = false;
                }
            });
        }
    }

    // 해당 액티비티가 종료 될 때
    @Override
    public void finish() {
        super.finish();

        // Removes only the message kind this mode scheduled, and onDestroy later clears the rest.
        // Because this runs on every finish, including the back-press path, no poll fires after
        // the screen starts closing.
        if (mValidationNetworkType == HANDLER_CHECK_NETWORK_TYPE_ALL) {
            mEventHandler.removeMessages(HANDLER_CHECK_NETWORK_TYPE_DATA);
        }
        else if (mValidationNetworkType == HANDLER_CHECK_NETWORK_TYPE_DATA) {
            mEventHandler.removeMessages(HANDLER_CHECK_NETWORK_TYPE_ALL);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback of this handler, so no check
        // runs against a destroyed activity.
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /***************
     * Listener
     ***************/
    // Handler Method
    Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on the main thread because the handler is bound to the main Looper. Each case
            // either closes the screen when its check passes or re-posts itself 300 ms later, so
            // the loop lasts until a check succeeds or its messages are removed.
            switch (msg.what) {
                case HANDLER_CHECK_NETWORK_TYPE_DATA : {
                    L.i("mEventHandler >> HANDLER_CHECK_NETWORK_TYPE_DATA");
                    if (Common.networkCheck(ValidNetworkActivity.this)) {
                        // 상태바 온오프
                        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse open system
                        // windows such as the notification shade before this screen closes.
                        sendBroadcast(closeIntent);
                        finish();
                    }
                    else {
                        mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_NETWORK_TYPE_DATA, 300L);
                    }
                } break;

                case HANDLER_CHECK_NETWORK_TYPE_ALL : {
                    L.i("mEventHandler >> HANDLER_CHECK_NETWORK_TYPE_ALL");
                    // Same loop as the DATA case, with Common.isConnectedNetwork as the test.
                    if (Common.isConnectedNetwork(ValidNetworkActivity.this)) {
                        // 상태바 온오프
                        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(closeIntent);
                        finish();
                    }
                    else {
                        mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_NETWORK_TYPE_ALL, 300L);
                    }
                } break;
            }
        }
    };

}
