/*
 * Makes an activity's status bar translucent with dark or light icons, and pads a title bar so its
 * content clears the status bar. The translucent helper tries a MIUI reflection hook, then a Flyme
 * one, then the standard window flags, and stores the outcome in the shared static
 * TRANSLUCENT_STATUS_ENABLED. The padding methods read that flag, so an enable call must run
 * before setTitleBar or setTitleBarPadding, or they do nothing. The status bar height comes from
 * the platform's status_bar_height dimension and is cached in TOP_PADDING.
 */
package com.veldevan.rn.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veldevan.common.application.BaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

/**
 * Description : Title Bar Util
 */
public class TitleBarUtil {
    /**
     * Package passed to getIdentifier, so status_bar_height is looked up among the platform's own
     * resources rather than the app's.
     */
    public static final String OS = "android";
    /**
     * Global across all windows: each enable call overwrites it, so the last call decides whether
     * padding is applied anywhere.
     */
    public static boolean TRANSLUCENT_STATUS_ENABLED = false;
    /**
     * -1 means not yet measured; once getTopPadding or setTitleBar fills it, the value is reused
     * for the rest of the process.
     */
    private static int TOP_PADDING = -1;

    public static void enableTranslucentStatus(Window window) {
        if (window != null) {
            TRANSLUCENT_STATUS_ENABLED = translucent(window, true);
        }
    }

    public static void enableWhiteTranslucentStatus(Window window) {
        if (window != null) {
            TRANSLUCENT_STATUS_ENABLED = translucent(window, false);
        }
    }

    /**
     * Height in pixels. When the resource is missing, getIdentifier yields 0 and
     * getDimensionPixelOffset throws, so -1 survives and the 20dp fallback applies, e.g. 60 px at
     * density 3.0.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            //获取status_bar_height_res_name资源的ID
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", OS);
            statusHeight = resources.getDimensionPixelOffset(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusHeight == -1) {
            statusHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());
        }
        return statusHeight;
    }

    @SuppressLint("PrivateApi")
    public static int getTopPadding() {
        // Lazy one-time measurement; unlike getStatusHeight, the fallback here is a bare 20 with
        // no dp conversion.
        if (TOP_PADDING == -1) {
            int height = 20;
            try {
                //获取status_bar_height_res_name资源的ID
                Resources resources = BaseApp.getApplication().getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", OS);
                height = resources.getDimensionPixelOffset(resourceId);
            } catch (Exception ignored) {
            }
            TOP_PADDING = height;
        }
        return TOP_PADDING;
    }

    public static int getTopPaddingIfTransEnabled() {
        return TRANSLUCENT_STATUS_ENABLED ? getTopPadding() : 0;
    }

    /**
     * 另一种沉浸式状态栏方案
     */
    public static void immersive(Activity activity, View titleView, boolean darkFont) {
        if (titleView == null || activity == null) {
            return;
        }
        if (!isSupportStatusBarDarkFont()) {
            return;
        }
        // darkFont true requests dark status bar icons and false light ones; setTitleBar then pads
        // titleView only if that request left TRANSLUCENT_STATUS_ENABLED true.
        if (darkFont) {
            enableTranslucentStatus(activity);
        } else {
            enableWhiteTranslucentStatus(activity);
        }
        setTitleBar(activity, titleView);
    }

    public static boolean isSupportStatusBarDarkFont() {
        if (!OSUtil.isMIUI6Later()) {
            OSUtil.isFlymeOS4Later();
        }
        return true;
    }

    /**
     * Sets or clears a Flyme dark-icon bit in the window attributes through reflection. A missing
     * field or any access failure lands in the catch and returns false, as on other systems.
     */
    private static boolean setFlymeStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                @SuppressLint("SoonBlockedPrivateApi") Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                @SuppressLint("SoonBlockedPrivateApi") Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // For example, with bit 4 and flags 1, dark yields 5 and light yields 1; all other
                // bits stay untouched.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    /**
     * MIUI counterpart: reads two extra-flag constants from a MIUI class and calls the window's
     * setExtraFlags(value, mask) by reflection, returning false when the class or method is
     * absent.
     */
    private static boolean setMIUIStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                @SuppressLint("PrivateApi") Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                @SuppressLint("PrivateApi") Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                int extraFlag = field.getInt(layoutParams);
                field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                @SuppressLint("PrivateApi") Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The mask always covers both bits, while the light value omits the dark bit, so
                // light mode actively clears dark icons instead of leaving them as they were.
                if (dark) {
                    extraFlagField.invoke(window, extraFlag | darkModeFlag, extraFlag | darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, extraFlag, extraFlag | darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    /**
     * Adds the cached height as top padding and, for a fixed positive height, grows the height by
     * the same amount, e.g. 48 px plus 72 px gives 120 px. MATCH_PARENT and WRAP_CONTENT are
     * negative and stay as they are. The view must already have layout params, and each repeated
     * call adds the padding to the height again.
     */
    public static void setTitleBar(Activity activity, View titleBar) {
        if (!TRANSLUCENT_STATUS_ENABLED || activity == null || titleBar == null) {
            return;
        }
        if (TOP_PADDING == -1) {
            int height = 20;
            try {
                //获取status_bar_height_res_name资源的ID
                Resources resources = BaseApp.getApplication().getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", OS);
                height = resources.getDimensionPixelOffset(resourceId);
            } catch (Exception ignored) {

            }
            TOP_PADDING = height;
        }
        if (titleBar.getLayoutParams().height > 0) {
            titleBar.getLayoutParams().height += TOP_PADDING;
        }
        titleBar.setPadding(0, TOP_PADDING, 0, 0);
        // Setting the same params object again requests a new layout, so the changed height takes
        // effect.
        titleBar.setLayoutParams(titleBar.getLayoutParams());
    }

    /**
     * 按状态栏高度为标题栏增加顶部内边距
     */
    public static void setTitleBarPadding(View titleBar) {
        // Measures with getStatusHeight on every call, so this path uses the dp-based fallback and
        // bypasses the TOP_PADDING cache.
        if (titleBar != null) {
            int topPadding = getStatusHeight(titleBar.getContext());
            setTitleBarPadding(topPadding, titleBar);
        }
    }

    /**
     * Reports whether a translucent status bar was set up, and always refuses the HTC M8w. MIUI is
     * used only when its reflection hook succeeds. Otherwise the Flyme hook is tried, and if that
     * also fails, standard flags and a transparent status bar colour are applied. Both normal
     * paths end true, so false comes only from the device exclusion or a thrown exception.
     */
    private static boolean translucent(Window window, boolean dark) {
        if (Build.BRAND.equalsIgnoreCase("htc") && Build.MODEL.contains("M8w")) {//htc M8w 单独处理
            return false;
        }
        try {
            boolean result = false;
            if (OSUtil.isMiui() && setMIUIStatusBarLightMode(window, dark)) {
                View decor = window.getDecorView();
                int ui = decor.getSystemUiVisibility();
                // The dark path replaces every current visibility flag with fullscreen layout,
                // stable layout and light status bar; the light path keeps existing flags and
                // removes only LIGHT_STATUS_BAR.
                if (dark) {
                    window.setFlags(FLAG_TRANSLUCENT_STATUS, FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.setFlags(FLAG_TRANSLUCENT_STATUS, FLAG_TRANSLUCENT_STATUS);
                    //兼容 DarkMode 为 false 的情况
                    window.getDecorView().setSystemUiVisibility(ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                result = true;
            } else {

                result = setFlymeStatusBarLightMode(window, dark);

                // When the Flyme hook worked, only the translucent flag is set. Otherwise
                // translucency is cleared and a transparent, app-drawn status bar over a
                // full-screen layout is used instead.
                if (result) {
                    window.setFlags(FLAG_TRANSLUCENT_STATUS, FLAG_TRANSLUCENT_STATUS);
                } else {
                    window.clearFlags(FLAG_TRANSLUCENT_STATUS);
                    if (dark) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                    window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void enableTranslucentStatus(Activity activity) {
        if (!isSupportStatusBarDarkFont()) {
            return;
        }
        if (activity != null) {
            TRANSLUCENT_STATUS_ENABLED = translucent(activity.getWindow(), true);
        }
    }

    public static void enableWhiteTranslucentStatus(Activity activity) {
        if (!isSupportStatusBarDarkFont()) {
            return;
        }
        if (activity != null) {
            TRANSLUCENT_STATUS_ENABLED = translucent(activity.getWindow(), false);
        }
    }

    /**
     * Unlike setTitleBar, this also grows a height of exactly 0, and it uses the given padding
     * rather than the cached one.
     */
    public static void setTitleBarPadding(int topPadding, View titleBar) {
        if (!TRANSLUCENT_STATUS_ENABLED || titleBar == null) {
            return;
        }
        if (titleBar.getLayoutParams().height >= 0) {
            titleBar.getLayoutParams().height += topPadding;
        }
        titleBar.setPadding(0, topPadding, 0, 0);
        titleBar.setLayoutParams(titleBar.getLayoutParams());
    }
}
