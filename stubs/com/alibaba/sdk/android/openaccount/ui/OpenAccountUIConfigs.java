// Stand-in for Alibaba OpenAccount's OpenAccountUIConfigs (com.alibaba.sdk.android.openaccount.ui):
// per-flow switches of the account pages (foreign phone numbers, the country picker page).
package com.alibaba.sdk.android.openaccount.ui;

public class OpenAccountUIConfigs {

    public static class AccountPasswordLoginFlow {
        public static boolean supportForeignMobileNumbers;
        public static Class<?> mobileCountrySelectorActvityClazz;
    }

    public static class ChangeMobileFlow {
        public static boolean supportForeignMobileNumbers;
        public static Class<?> mobileCountrySelectorActvityClazz;
    }

    public static class MobileRegisterFlow {
        public static boolean supportForeignMobileNumbers;
        public static Class<?> mobileCountrySelectorActvityClazz;
    }

    public static class MobileResetPasswordLoginFlow {
        public static boolean supportForeignMobileNumbers;
        public static Class<?> mobileCountrySelectorActvityClazz;
    }

    public static class OneStepMobileRegisterFlow {
        public static boolean supportForeignMobileNumbers;
        public static Class<?> mobileCountrySelectorActvityClazz;
    }
}
