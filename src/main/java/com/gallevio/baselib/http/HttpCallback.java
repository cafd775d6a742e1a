package com.gallevio.baselib.http;

/**
 * Http请求的返回回调接口
 */
public interface HttpCallback<T> {
    /**
     * 服务器返回成功
     *
     * @param data 解析后的数据
     */
    void onSuccess(T data);

    /**
     * 服务器返回错误
     *
     * @param code HTTP Response Code
     * @param e    异常
     */
    void onError(int code, Exception e);
}
