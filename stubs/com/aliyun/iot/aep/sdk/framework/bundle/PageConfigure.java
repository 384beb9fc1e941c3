// Stand-in for the Aliyun IoT SDK's PageConfigure (com.aliyun.iot.aep.sdk.framework.bundle): the
// native pages a bundle declares (code, link URL, intent action and category).
package com.aliyun.iot.aep.sdk.framework.bundle;

import java.util.ArrayList;
import java.util.List;

public class PageConfigure {
    public String name;
    public List<NavigationConfigure> navigationConfigures = new ArrayList<>();

    public static class NavigationConfigure {
        public String navigationCode;
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
