// Stand-in for TedPermission (not served here): the outcome of one permission request.
package com.gun0912.tedpermission;

import java.util.List;

public class TedPermissionResult {

    private final List<String> deniedPermissions;

    public TedPermissionResult(List<String> deniedPermissions) {
        this.deniedPermissions = deniedPermissions;
    }

    public boolean isGranted() {
        return deniedPermissions.isEmpty();
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }

    @Override
    public String toString() {
        return "TedPermissionResult{deniedPermissions=" + deniedPermissions + "}";
    }
}
