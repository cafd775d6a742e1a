package com.gallevio.baselib.http;

/**
 * 字符串请求的回调
 */
public interface StringCallback extends HttpCallback<String> {
}
