package com.mitetia.analyzer.ws.common;

/**
 * WS回调接口
 * @param <T> 要序列化的类型
 */
public interface Callback<T>
{
    /**
     * WS调用成功回调
     * @param response WS返回的数据
     */
    public void onSuccess(T response) throws Exception;
    
    /**
     * WS调用发生异常时回调
     * @param e 异常信息
     */
    public void onFailure(Throwable e);
}
