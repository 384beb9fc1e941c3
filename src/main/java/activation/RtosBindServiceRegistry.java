/*
 * Registers a caller-supplied RTOS bind request service with the shared request-service manager
 * under a fixed key.
 */
package activation;

import com.aliyun.alink.business.devicecenter.channel.http.RequestServiceMgr;
import com.aliyun.alink.business.devicecenter.channel.http.services.IActivationRtosRequestService;

public final class RtosBindServiceRegistry {
    public static void registerRtosBindService(IActivationRtosRequestService iActivationRtosRequestService) {
        // The key is a constant, so every call registers under the same name.
        RequestServiceMgr.getInstance().registerRequestService("rtosBindRequestService", iActivationRtosRequestService);
    }
}
