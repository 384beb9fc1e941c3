/*
 * Collects permissions and a listener, then starts a headless FanPermissionFragment that runs the
 * request. While a check runs, this object sits in a static map under its unique key, so
 * FanPermissionConfig can find it again after being parceled; the entry is removed when the
 * fragment reports either result. The listener is read once at start, so replacing it later does
 * not reach a running check.
 */
package com.veldevan.independent.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builder for a permission check: with(activity).addPermissions(..).setPermissionsCheckListener(..)
 * .createConfig()...buildConfig().startCheckPermission(). The check itself runs in a headless
 * FanPermissionFragment added to the activity.
 */
public class FanPermissionUtils {

    /**
     * Keys start at 1 so that 0 can mean no owner in a parcel; getAndIncrement gives each instance
     * a distinct key even across threads.
     */
    private static final AtomicLong sKeys = new AtomicLong(1);
    /**
     * Holds an instance only from startCheckPermission until the fragment reports a result.
     */
    private static final Map<Long, FanPermissionUtils> sLive = new ConcurrentHashMap<>();

    private final Activity mContext;
    private final long mKey = sKeys.getAndIncrement();
    /** permission -> whether the app can't do without it */
    private final LinkedHashMap<String, Boolean> mPermissions = new LinkedHashMap<>();
    private FanPermissionListener mListener;
    private FanPermissionConfig mCheckConfig;

    private FanPermissionUtils(Activity activity) {
        mContext = activity;
        mCheckConfig = new FanPermissionConfig(this);
    }

    public static FanPermissionUtils with(Activity activity) {
        return new FanPermissionUtils(activity);
    }

    static FanPermissionUtils find(long key) {
        return sLive.get(key);
    }

    long getKey() {
        return mKey;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            // Falls back to the package name when the label can't be read.
            return context.getPackageName();
        }
    }

    /**
     * Adds a permission the app needs (a refusal opens the explanation dialog).
     */
    public FanPermissionUtils addPermissions(String permission) {
        return addPermissions(permission, true);
    }

    /**
     * @param force true when a refusal should open the explanation dialog; false when the
     *              permission is optional
     */
    public FanPermissionUtils addPermissions(String permission, boolean force) {
        // The LinkedHashMap keeps insertion order; adding a permission twice keeps its first
        // position but takes the last force value.
        mPermissions.put(permission, force);
        return this;
    }

    public FanPermissionUtils setPermissionsCheckListener(FanPermissionListener listener) {
        this.mListener = listener;
        return this;
    }

    public FanPermissionConfig createConfig() {
        return mCheckConfig;
    }

    void setCheckConfig(FanPermissionConfig config) {
        mCheckConfig = config;
    }

    public FanPermissionConfig getCheckConfig() {
        return mCheckConfig;
    }

    public Activity getContext() {
        return mContext;
    }

    public void startCheckPermission() {
        // A null or finishing activity ends the call silently: no fragment is added and no
        // listener is called.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        // Registered before newInstance receives the config, so reading a parceled copy of it can
        // find this object by key.
        sLive.put(mKey, this);
        final FanPermissionListener listener = mListener;
        // The permissions are copied into a HashMap, so later addPermissions calls don't change
        // this check; the copy does not keep insertion order.
        FanPermissionFragment fragment = FanPermissionFragment.newInstance(new java.util.HashMap<>(mPermissions), mCheckConfig);
        fragment.setPermissionCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                // Unregisters before forwarding, the same on both outcomes, so the static map no
                // longer holds this object once a result is delivered.
                sLive.remove(mKey);
                if (listener != null) listener.permissionRequestSuccess();
            }

            @Override
            public void permissionRequestFail(String[] grantedPermissions, String[] deniedPermissions, String[] forceDeniedPermissions) {
                sLive.remove(mKey);
                if (listener != null)
                    listener.permissionRequestFail(grantedPermissions, deniedPermissions, forceDeniedPermissions);
            }
        });
        fragment.start(mContext);
    }
}
