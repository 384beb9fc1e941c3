// Stand-in for the XXPermissions library, written from its callers over Android's runtime
// permission API (ActivityCompat.requestPermissions, answered to a headless fragment).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XXPermissions.with(activity).permission(...).request(callback): asks the user for the
 * permissions not yet granted and reports the outcome.
 */
public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !this.permissions.contains(permission)) {
                    this.permissions.add(permission);
                }
            }
        }
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        return permission(permissions == null ? null : permissions.toArray(new String[0]));
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            // Every permission goes through checkSelfPermission here, while XXPermissions checks
            // special permissions such as SYSTEM_ALERT_WINDOW in their own way.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions), true);
            }
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            if (callback != null) {
                callback.onDenied(missing, false);
            }
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        PermissionFragment fragment = new PermissionFragment();
        fragment.setRequest(new ArrayList<>(permissions), missing, callback);
        // Every missing permission goes through the runtime prompt here, while XXPermissions sends
        // special permissions such as MANAGE_EXTERNAL_STORAGE or SYSTEM_ALERT_WINDOW to their
        // settings pages.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Asks for the permissions once it is attached and reports the answer to the callback.
     */
    public static final class PermissionFragment extends Fragment {

        static final String TAG = "XXPermissionsFragment";
        private static int sNextRequestCode = 1024;

        private List<String> all;
        private List<String> missing;
        private OnPermissionCallback callback;
        private int requestCode;

        void setRequest(List<String> all, List<String> missing, OnPermissionCallback callback) {
            this.all = all;
            this.missing = missing;
            this.callback = callback;
            this.requestCode = (sNextRequestCode++) & 0xffff;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing == null) {
                detach();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (code != requestCode) {
                return;
            }
            List<String> granted = new ArrayList<>(all);
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            granted.removeAll(denied);
            Activity activity = getActivity();
            boolean never = false;
            if (activity != null) {
                for (String permission : denied) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        never = true;
                        break;
                    }
                }
            }
            if (callback != null) {
                if (!granted.isEmpty()) {
                    callback.onGranted(granted, denied.isEmpty());
                }
                if (!denied.isEmpty()) {
                    callback.onDenied(denied, never);
                }
            }
            detach();
        }

        private void detach() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
