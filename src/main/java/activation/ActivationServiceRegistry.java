/*
 * Registers a caller-supplied activation request service with the shared request-service manager
 * under a fixed key.
 */
package activation;

import com.aliyun.alink.business.devicecenter.channel.http.RequestServiceMgr;
import com.aliyun.alink.business.devicecenter.channel.http.services.IActivationRequestService;

public final class ActivationServiceRegistry {
    public static void registerActivationService(IActivationRequestService iActivationRequestService) {
        // The key is a constant, so every call registers under the same name.
        RequestServiceMgr.getInstance().registerRequestService("activationRequestService", iActivationRequestService);
    }
}
