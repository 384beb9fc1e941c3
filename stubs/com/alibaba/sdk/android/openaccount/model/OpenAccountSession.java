// Stand-in for Alibaba OpenAccount's OpenAccountSession (com.alibaba.sdk.android.openaccount.model):
// the signed-in open account, as far as the profile calls need it.
package com.alibaba.sdk.android.openaccount.model;

import java.util.HashMap;
import java.util.Map;

public class OpenAccountSession {
    private final Map<String, Object> profile = new HashMap<>();

    public Map<String, Object> getUser() {
        return profile;
    }
}
