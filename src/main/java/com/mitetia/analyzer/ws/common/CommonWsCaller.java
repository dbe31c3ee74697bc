/*
 * Performs the SOAP 1.1 round trip with ksoap2: the request goes into an envelope and is posted
 * over HttpTransportSE. A SoapFault, a null response or any exception goes to onFailure, and a
 * primitive response goes to onSuccess. Exceptions thrown by onSuccess are also caught and sent to
 * onFailure, so one callback can receive both calls.
 */
package com.mitetia.analyzer.ws.common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CommonWsCaller
{
    /**
     * 调用Web服务
     * @param url      WS终端URL
     * @param request  请求参数
     * @param callback 当请求成功或失败时要执行的回调函数
     * @param timeout  超时
     */
    public static void callWebService(String url,
            SoapObject request,
            Callback<SoapPrimitive> callback,
            int timeout)
    {
        // 创建 SoapSerializationEnvelop 对象，同时指定Soap 版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request); // 设置输出 SOAP 报文体
        
        HttpTransportSE androidHttpTransport;
        // Only a positive timeout reaches the transport; 0 or a negative value falls back to the
        // library default.
        if (timeout > 0)
        {
            androidHttpTransport = new HttpTransportSE(url, timeout);
        }
        else
        {
            androidHttpTransport = new HttpTransportSE(url);
        }
        try
        {
            // The SOAPAction header is passed as null.
            androidHttpTransport.call(null, envelope);
            if (null != envelope.getResponse())
            {
                // When the response is a fault, the fault reported is envelope.bodyIn.
                if (envelope.getResponse() instanceof SoapFault)
                {
                    SoapFault error = (SoapFault) envelope.bodyIn;
                    
                    callback.onFailure(error); // Web服务执行错误
                }
                else
                {
                    // A response that is not a SoapPrimitive, such as a SoapObject, fails this
                    // cast and the exception ends in onFailure.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    
                    callback.onSuccess(response);
                }
            }
            else if (callback != null)
            {
                callback.onFailure(new Exception("Response is null!"));
            }
        }
        catch (Exception e)
        {
            callback.onFailure(e);
        }
    }
    
    public static void callWebService(String url,
            SoapObject request,
            Callback<SoapPrimitive> callback)
    {
        callWebService(url, request, callback, 0);
    }
}
