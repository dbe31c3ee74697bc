package com.mitetia.analyzer.ws;

/**
 * WS请求序列化接口
 * @param <T> 要序列化的类型
 */
public interface Requester<T>
{
    /**
     * 准备发起WS请求
     */
    public void onRequest(T param);
}
