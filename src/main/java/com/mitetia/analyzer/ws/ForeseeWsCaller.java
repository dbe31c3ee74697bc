/*
 * Wraps XmlWsCaller with a fixed request skeleton. The static block builds the skeleton once, and
 * each call gives it, through a new StringReader, to XmlWsCaller together with the caller's
 * Requester, which fills in the parsed DOM before it is sent. Exceptions raised while setting up
 * the call go to the callback's onFailure, and the reader is closed afterwards.
 */
package com.mitetia.analyzer.ws;

import com.mitetia.analyzer.ws.common.Callback;
import com.mitetia.analyzer.ws.common.XmlWsCaller;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ForeseeWsCaller
{
    /**
     * Assigned only in the static block, so every call parses the same text into its own fresh
     * DOM.
     */
    private static String templetXml;
    
    /**
     * The empty elements exist so that a Requester can find them by tag name and set their text;
     * replyCode and replyMessage are left for the reply side.
     */
    static
    {
        // Soap报文模板
        // 其中以下元素需要填充
        // /root/head/service/handler
        // /root/head/service/handleTime
        // /root/head/service/action
        // /root/body/request
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<root identity=\"\" version=\"1.0\">");
        buffer.append("<head>");
        buffer.append("<service>");
        buffer.append("<handler></handler>");
        buffer.append("<handleTime></handleTime>");
        buffer.append("<action></action>");
        buffer.append("<replyCode></replyCode>");
        buffer.append("<replyMessage></replyMessage>");
        buffer.append("<synchronize></synchronize>");
        buffer.append("</service>");
        buffer.append("</head>");
        buffer.append("<body>");
        buffer.append("<request>");
        buffer.append("</request>");
        buffer.append("</body>");
        buffer.append("</root>");
        templetXml = buffer.toString();
    }

    public static void callWebService(String url,
            String namespace,
            String methodName,
            Requester<Document> requester,
            Callback<Document> callback,
            int timeout)
    {
        InputSource templet = null;
        StringReader reader = null;
        try
        {
            // A new reader is made for each call, because an InputSource over a reader can be
            // consumed only once.
            reader = new StringReader(templetXml);
            templet = new InputSource(reader);
            // Parsing the template and the whole SOAP exchange run inside this call, so the reader
            // can be closed in finally once it returns.
            XmlWsCaller.callWebService(url, namespace, methodName, templet, requester, callback, timeout);
        }
        catch (Exception e)
        {
            callback.onFailure(e);
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
    }
    
    public static void callWebService(String url,
            String namespace,
            String methodName,
            Requester<Document> requester,
            Callback<Document> callback)
    {
        // A timeout of 0 makes CommonWsCaller use the HttpTransportSE default constructor.
        callWebService(url, namespace, methodName, requester, callback, 0);
    }
}
