/*
 * Singleton entry point whose request() builds a new ILThirdRequest on every call, so each caller
 * gets its own request instance.
 */
package com.veldevan.third_base;

public class ILThirdBaseApi {

    public static class ApiHolder {
        public static final ILThirdBaseApi INSTANCE = new ILThirdBaseApi();

        public static ILThirdBaseApi get() {
            return INSTANCE;
        }
    }


    public static ILThirdBaseApi getInstance() {
        return ApiHolder.get();
    }

    /**
     * 构造函数
     */
    public ILThirdBaseApi() {

    }

    public ILThirdRequest request() {
        return new ILThirdRequest();
    }
}
