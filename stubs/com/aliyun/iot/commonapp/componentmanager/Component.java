// Stand-in for the Aliyun IoT common app's Component (com.aliyun.iot.commonapp.componentmanager):
// holds PageRequest, what a routed page call carries.
package com.aliyun.iot.commonapp.componentmanager;

import android.os.Bundle;

public class Component {

    public static class PageRequest {
        private final String url;
        private final Bundle bundle;
        private final boolean needForResult;
        private final int requestCode;

        public PageRequest(String url, Bundle bundle, boolean needForResult, int requestCode) {
            this.url = url;
            this.bundle = bundle;
            this.needForResult = needForResult;
            this.requestCode = requestCode;
        }

        public String getUrl() {
            return url;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public boolean isNeedForResult() {
            return needForResult;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
