/*
 * Registers a caller-supplied static bind request service with the shared request-service manager
 * under a fixed key.
 */
package activation;

import com.aliyun.alink.business.devicecenter.channel.http.RequestServiceMgr;
import com.aliyun.alink.business.devicecenter.channel.http.services.IStaticBindRequestService;

public final class StaticBindServiceRegistry {
    public static void registerStaticBindService(IStaticBindRequestService iStaticBindRequestService) {
        // The key is a constant, so every call registers under the same name.
        RequestServiceMgr.getInstance().registerRequestService("staticBindRequestService", iStaticBindRequestService);
    }
}
