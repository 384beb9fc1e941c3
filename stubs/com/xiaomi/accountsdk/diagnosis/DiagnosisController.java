// Stand-in for the Xiaomi account SDK's DiagnosisController (com.xiaomi.accountsdk.diagnosis):
// remembers that diagnosis was set up for a tag; nothing is uploaded.
package com.xiaomi.accountsdk.diagnosis;

import android.content.Context;

public class DiagnosisController {

    private static volatile String sTag;

    public static void init(Context context, String tag) {
        sTag = tag;
    }

    public static String getTag() {
        return sTag;
    }
}
