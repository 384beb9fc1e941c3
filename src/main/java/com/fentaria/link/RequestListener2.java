package com.fentaria.link;

public interface RequestListener2<T> {


    /**
     * Error code value kept apart from the other callbacks; onTimeout itself takes no code.
     */
    int TIMEOUT_ERROR_CODE = -1001;

    /**
     * 取消
     */
    void onCancel();

    /**
     * 成功回调
     */
    void onSuccess(T response);

    /**
     * 错误回调
     *
     * @param errorMessage 错误信息
     * @param errorCode    错误码
     */
    void onError(final String errorMessage, final int errorCode);

    /**
     * 超时
     */
    void onTimeout();


}
