/*
 * Adapts CommonWsCaller to text payloads. It builds a SoapObject with one named property holding
 * the string and hands the caller the SoapPrimitive reply as a String. Failures are passed on
 * unchanged.
 */
package com.mitetia.analyzer.ws.common;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StringWsCaller
{
    public static void callWebService(String url,
            String namespace,
            String methodName,
            String paramName,
            String param,
            final Callback<String> callback,
            int timeout)
    {
        // 创建 SoapObject 对象作为发起连接使用 (参数：命名空间、方法名 )
        SoapObject request = new SoapObject(namespace, methodName);
        // The whole payload travels as this single property under paramName.
        request.addProperty(paramName, param); // 设置调用方法的参数值
        
        Callback<SoapPrimitive> wsCallback = new Callback<SoapPrimitive>()
        {
            @Override
            public void onSuccess(SoapPrimitive response) throws Exception
            {
                // toString yields the primitive's text value, which is the raw reply string given
                // to the caller.
                callback.onSuccess(response.toString());
            }
            
            @Override
            public void onFailure(Throwable e)
            {
                callback.onFailure(e);
            }
        };
        CommonWsCaller.callWebService(url, request, wsCallback, timeout);
    }
    
    /**
     * 调用Web服务
     * @param url      WS终端URL
     * @param param    请求参数
     * @param callback 当请求成功或失败时要执行的回调函数
     */
    public static void callWebService(String url,
            String namespace,
            String methodName,
            String paramName,
            String param,
            final Callback<String> callback)
    {
        // Timeout 0 selects HttpTransportSE's default constructor in CommonWsCaller.
        callWebService(url, namespace, methodName, paramName, param, callback, 0);
    }
}
