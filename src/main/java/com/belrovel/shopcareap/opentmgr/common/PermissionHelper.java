package com.belrovel.shopcareap.opentmgr.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrovel.otplibrary.utils.L;

import java.util.ArrayList;

/**
 * Checks, requests and evaluates a fixed set of runtime permissions for one Activity.
 */
public class PermissionHelper {

    // Constants
    private final int REQUEST_CODE_PERMISSIONS = 1023;

    // Variables
    private Activity mActivity;
    private Context mContext;
    private String[] mPermissions;
    private ArrayList<String> mPermissionList;

    /**
     * mActivity 체크 하는 퍼미션 권한이 있는 Activity
     * mContext 체크 하는 Context
     * mPermissions 체크 퍼미션 항목들
     */
    public PermissionHelper(Activity mActivity, Context mContext, String[] mPermissions) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mPermissions = mPermissions;
    }

    /**
     * Function
     */
    /* Permission Check*/
    public boolean checkPermission() {
        L.d("========== [[ checkPermission ]]");

        boolean result = false;

        // Rebuilt on each call and holds only the permissions not yet granted. requestPermission
        // still asks for the whole array.
        mPermissionList = new ArrayList<String>();
        for (String permission : mPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }

        // 허용되지 않은 권한이 없으면 true
        if (mPermissionList.isEmpty()) {
            result = true;
        }

        return result;
    }

    /* Permission Request*/
    public void requestPermission() {
        L.d("========== [[ requestPermission ]]");

        // 권한 요청
        ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE_PERMISSIONS);
    }

    /* Permission Result */
    public boolean permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        L.d("========== [[ permissionResult ]]");

        // Starts true, so a different request code returns true. A DENIED entry or an empty
        // grantResults (an interrupted request) makes it false.
        boolean result = true;

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    L.d("========== [[ permissionResult ]], grantResults : " + grantResults[i]);

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // 권한을 허용하지 않은 경우
                        result = false;
                        // The first denial decides the result; later entries are not logged.
                        break;
                    }
                }
            } else {
                result = false;
            }
        }

        return result;
    }
}
