/*
 * Requests Android runtime permissions through the TedPermission library and reports the outcome
 * to a caller-supplied callback. The outcome comes either through a listener or through an RxJava
 * 2 subscription. Both paths pass a granted flag and a text about denied permissions, and the Rx
 * path also passes any error raised during the request. Callbacks arrive asynchronously after the
 * system dialog closes, except when everything is already granted.
 */
package io.fendetro.ncore.npermission

import android.content.Context

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.tedpark.tedpermission.rx2.TedRx2Permission

import io.fendetro.ncore.nlog.log
import io.fendetro.ncore.nlog.loge

object nPermission {

    fun confirmPsermision(
        context: Context,
        permissions: Array<String>,
        onPermissionResult: (Boolean, String) -> Unit,
    ) {
        // When every requested permission is already granted, the dialog flow is skipped and
        // success is reported immediately with an empty message.
        if (!TedPermission.isGranted(context, *permissions)) {

            val permissionListener = object : PermissionListener {
                override fun onPermissionGranted() {
                    log("Permission granted")
                    onPermissionResult(true, "")
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    log("Permission denied - $deniedPermissions")
                    // The message is the denied list's string form, for example
                    // "[android.permission.CAMERA]" when only the camera was refused.
                    onPermissionResult(false, deniedPermissions.toString())
                }
            }
            TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setRationaleTitle("권한획득")
                .setRationaleMessage("we need permission for read contact and find your location")
                .setDeniedTitle("Permission denied")
                .setDeniedMessage(
                    "If you reject permission,you can not use this service\n\n" +
                            "Please turn on permissions at [Setting] > [Permission]"
                )
                .setGotoSettingButtonText("bla bla")
                .setPermissions(*permissions)
                .check()
        } else {
            log("Already permission granted")
            onPermissionResult(true, "")
        }
    }

    fun confirmPsermisionRx(
        context: Context,
        permissions: Array<String>,
        onPermissionResult: (Boolean, String, Exception?) -> Unit,
    ) {
        // Unlike the listener version, this makes no already-granted check and always goes through
        // the library's request.
        TedRx2Permission.with(context)
            .setRationaleTitle("권한획득")
            .setRationaleMessage("we need permission for read contact and find your location")
            .setPermissions(
                *permissions
            )
            .request()
            .subscribe(
                { result ->
                    // Permission granted / Permission denied
                    if (result.isGranted) {
                        onPermissionResult(true, "", null)
                    } else {
                        // On denial the message is the whole result object's string form rather
                        // than a plain list of permissions.
                        onPermissionResult(false, result.toString(), null)
                    }
                },
                { e ->
                    // Unexpected error
                    loge("${e.message}")
                    onPermissionResult(false, "", e as Exception)
                }
            )
    }
}
