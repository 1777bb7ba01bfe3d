/*
 * Base for the app's activities. It keeps a process-wide shutdown flag that makes each activity
 * finish when it resumes, turns back presses into a two-press exit, and offers a location-setting
 * gate with a modal dialog. checkLocationSetting builds that dialog once and reuses it, onPause
 * hides it, and its cancel button ends the app through shutDownApp.
 */
package com.belrovel.shopcareap.opentmgr.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.utils.DLog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one activity setting it makes every other BaseActivity finish at its next
     * onResume.
     */
    public static boolean shutdown = false;                     // 앱 종료 요청 여부

    boolean reservedQuitByBackButton = false;
    /**
     * Created lazily by checkLocationSetting and kept for reuse; it is protected so subclasses can
     * inspect or dismiss it.
     */
    protected AlertDialog locationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Handler 혹은 특수한 경우에서 종료 명령을 받았을 경우
        if (shutdown) {
            // The activity still completes this onResume, and finish then takes it down.
            finish();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed so the dialog does not stay attached while the activity is paused; a later
        // checkLocationSetting call shows the same instance again.
        if (locationDialog != null  && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        L.i("========== [[ onBackPressed ]]");

        // The first press only arms the flag and shows a toast; a press while armed falls through
        // to the normal back handling.
        if (reservedQuitByBackButton) {
            super.onBackPressed();
        }
        else {
            Toast.makeText(this, getText(R.string.exit_app), Toast.LENGTH_SHORT).show();
            reservedQuitByBackButton = true;
            Common.snoozeExec(this, 2000, new Runnable() {
                @Override
                public void run() {
                    reservedQuitByBackButton = false;
                }
            });
        }
    }

    /**
     * 위치정보설정 체크하는 함수
     * @return 위치정보설정이 필요 없거나 켜져 있으면 true
     */
    protected boolean checkLocationSetting() {
        DLog.i("checkLocationSetting", "checkLocationSetting()");

        // Returns true when location is not required or is already on. Otherwise it shows the
        // dialog and returns false, so the caller must not proceed yet.
        if (Common.isRequiredLocationSetting()) {
            DLog.d("checkLocationSetting", "Common.isRequiredLocationSetting() is true()");

            if (!Common.isLocationSetting(BaseActivity.this)) {
                DLog.e("checkLocationSetting", "========================Location OFF");
                if (locationDialog == null) {
                    locationDialog = new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(getString(R.string.notice))
                            .setMessage(getString(R.string.neet_to_location_setting))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.setting_location), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DLog.d("위치권한 서비스 테스트", "interfaceClick");
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // The settings screen is started with
                                    // Common.REQUEST_CODE_SETTING_GPS, so its result comes back
                                    // through onActivityResult under that code.
                                    startActivityForResult(intent, Common.REQUEST_CODE_SETTING_GPS);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(BaseActivity.this, getString(R.string.required_location_setting_and_finish), Toast.LENGTH_SHORT).show();
                                    // Cancelling means the app cannot go on without location, so
                                    // the toast is shown and then the whole process is ended.
                                    shutDownApp();
                                }
                            })
                            .create();
                }

                // The isShowing guard keeps repeated calls from calling show on a dialog that is
                // already up.
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }

    protected void shutDownApp() {
        // Moves the task to the back and removes it from recents before killing the app's own
        // process; killProcess ends the process, so nothing after it runs.
        moveTaskToBack(true);
        finishAndRemoveTask();

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
