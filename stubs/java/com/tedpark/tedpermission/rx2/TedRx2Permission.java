// Stand-in for TedPermission's RxJava 2 form (not served here): request() emits the permissions'
// state as the user left it.
package com.tedpark.tedpermission.rx2;

import android.content.Context;

import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionResult;

import io.reactivex.Single;

public class TedRx2Permission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The title is ignored here; the library shows it in a rationale dialog before it asks for
         * the permissions.
         */
        public Builder setRationaleTitle(String title) {
            return this;
        }

        public Builder setRationaleMessage(String message) {
            return this;
        }

        public Single<TedPermissionResult> request() {
            return Single.fromCallable(() -> new TedPermissionResult(TedPermission.deniedPermissions(context, permissions)));
        }
    }
}
