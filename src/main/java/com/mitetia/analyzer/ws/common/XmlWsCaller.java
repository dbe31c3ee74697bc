/*
 * Sends DOM-based requests and returns DOM replies. onRequest parses the template, lets the
 * Requester edit it, and serializes it to text, which StringWsCaller sends as the property "xml".
 * onResponse parses the reply text into a Document for the callback. An error while building the
 * request reaches onFailure without any network call, and both request and response XML are
 * printed to standard output.
 */
package com.mitetia.analyzer.ws.common;

import com.mitetia.analyzer.ws.Requester;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlWsCaller
{
    /**
     * Building the request happens before the SOAP call, so a template or Requester error stops
     * here and is reported through the outer catch.
     */
    public static void callWebService(String url,
            String namespace,
            String methodName,
            Object templet,
            final Requester<Document> requester,
            final Callback<Document> callback,
            int timeout)
    {
        try
        {
            // 序列化请求参数
            String requestXml = onRequest(templet, requester);
            
            // Exceptions from onResponse or the caller's onSuccess propagate back into
            // CommonWsCaller, which sends them to onFailure.
            Callback<String> wsCallback = new Callback<String>()
            {
                @Override
                public void onSuccess(String responseXml) throws Exception
                {
                    // 序列化返回数据
                    Document document = onResponse(responseXml);
                    
                    // 调用回调函数
                    callback.onSuccess(document);
                }
                
                @Override
                public void onFailure(Throwable e)
                {
                    // 调用回调函数
                    callback.onFailure(e);
                }
            };
            
            // 调用WS
            StringWsCaller.callWebService(url, namespace, methodName, "xml", requestXml, wsCallback, timeout);
        }
        catch (Exception e)
        {
            // 调用回调函数
            callback.onFailure(e);
        }
    }
    
    public static void callWebService(String url,
            String namespace,
            String methodName,
            Object templet,
            Requester<Document> requester,
            Callback<Document> callback)
    {
        callWebService(url, namespace, methodName, templet, requester, callback, 0);
    }
    
    /**
     * The templet may be a File, InputSource, InputStream or String; any other value yields an
     * empty document.
     */
    private static String onRequest(Object templet, Requester<Document> requester) throws Exception
    {
        Document document = null;
        DOMSource domSource = null;
        StringWriter writer = null;
        StreamResult result = null;
        String requestXml = "";
        
        try
        {
            // 将XML字符串转换为DOM以便对数据进行操作
            DocumentBuilderFactory dBFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dBFactory.newDocumentBuilder(); // 创建
                                                                      // DocumentBuilder
            
            if (templet instanceof File)
            {
                document = builder.parse((File) templet);
            }
            else if (templet instanceof InputSource)
            {
                document = builder.parse((InputSource) templet);
            }
            else if (templet instanceof InputStream)
            {
                document = builder.parse((InputStream) templet);
            }
            else if (templet instanceof String)
            {
                // DocumentBuilder.parse(String) treats the string as a URI to fetch, not as XML
                // text.
                document = builder.parse((String) templet);
            }
            else
            {
                // This also covers a null templet; the document then has no root element, so the
                // Requester must create one.
                document = builder.newDocument();
            }
            
            // 序列化请求参数
            requester.onRequest(document);
            
            // 将文档转换为字符串
            domSource = new DOMSource(document);
            writer = new StringWriter();
            result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A Transformer created without a stylesheet is an identity transform, copying the
            // edited DOM to text unchanged.
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            requestXml = writer.toString();
        }
        finally
        {
            // Only stream templets are closed here; a reader inside an InputSource is left to the
            // caller, as ForeseeWsCaller does.
            if (templet != null && templet instanceof InputStream)
            {
                ((InputStream) templet).close();
            }
            if (writer != null)
            {
                writer.close();
            }
        }
        
        System.out.println("requestXml:");
        System.out.println(requestXml);
        
        return requestXml;
    }
    
    /**
     * Parses the reply string into a DOM; a malformed reply throws, and the exception travels up
     * through the callbacks to onFailure.
     */
    private static Document onResponse(String responseXml) throws Exception
    {
        System.out.println("responseXml:");
        System.out.println(responseXml);
        
        Document document = null;
        StringReader reader = null;
        try
        {
            // 将XML字符串转换为DOM以便对数据进行操作
            reader = new StringReader(responseXml);
            InputSource inputSource = new InputSource(reader);
            DocumentBuilderFactory dBFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dBFactory.newDocumentBuilder(); // 创建
                                                                      // DocumentBuilder
            // external entities in the reply resolve to nothing
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            document = builder.parse(inputSource);
        }
        finally
        {
            // The StringReader is closed whether or not parsing succeeded.
            if (reader != null)
                reader.close();
        }
        
        return document;
    }
}
