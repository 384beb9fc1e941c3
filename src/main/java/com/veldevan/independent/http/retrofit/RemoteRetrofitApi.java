/*
 * Holds one eagerly created client bound to the service name "imiServer". It hands out the remote
 * service interface through the inherited create method.
 */
package com.veldevan.independent.http.retrofit;

public class RemoteRetrofitApi extends CommonRetrofitApi{

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final RemoteRetrofitApi INSTANCE = new RemoteRetrofitApi("imiServer");

    public RemoteRetrofitApi(String service) {
        super(service);
    }

    public static RemoteRetrofitApi getInstance(){
        return INSTANCE;
    }

    /**
     * 获取远程服务接口的 client
     *
     * @return IRemoteService 实例
     */
    public static IRemoteService getClient() {
        // Each call goes back through create on the shared instance.
        return RemoteRetrofitApi.getInstance().create(IRemoteService.class);
    }

}
