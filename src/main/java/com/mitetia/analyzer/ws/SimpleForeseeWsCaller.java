/*
 * Fills ForeseeWsCaller's template for a named handler. The Requester sets the handler, action and
 * synchronize text, then adds one child element under request for each map entry. The call goes to
 * a fixed namespace and method name.
 */
package com.mitetia.analyzer.ws;

import com.mitetia.analyzer.ws.common.Callback;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SimpleForeseeWsCaller
{
    // 终端命名空间
    private static String namespace = "http://ws.apache.org/axis2";
    
    /**
     * Fixed values written into every request; only handler and params vary per call.
     */
    private static String methodName = "invoke";
    
    private static String action = "execute";
    
    private static String synchronize = "false";
    
    public static void callWebService(String url,
            final String handler,
            final Map<String, String> params,
            Callback<Document> callback,
            int timeout)
    {
        // handler and params are final because the anonymous Requester captures them; it runs only
        // after XmlWsCaller has parsed the template.
        Requester<Document> requester = new Requester<Document>()
        {
            @Override
            public void onRequest(Document document)
            {
                Element rootElement = document.getDocumentElement();
                // item(0) takes the first element with the tag; the template contains exactly one
                // of each.
                Element handlerElement = (Element) rootElement.getElementsByTagName("handler").item(0);
                handlerElement.setTextContent(handler);
                Element actionElement = (Element) rootElement.getElementsByTagName("action").item(0);
                actionElement.setTextContent(action);
                Element synchronizeElement = (Element) rootElement.getElementsByTagName("synchronize").item(0);
                synchronizeElement.setTextContent(synchronize);
                Element requestElement = (Element) rootElement.getElementsByTagName("request").item(0);
                // Each key becomes an element name, in the map's iteration order; for example
                // {"id":"7"} appends <id>7</id> inside <request>. A key that is not a valid XML
                // name makes createElement throw, which XmlWsCaller reports through onFailure.
                for (String key : params.keySet())
                {
                    Element element = document.createElement(key);
                    element.setTextContent(params.get(key));
                    requestElement.appendChild(element);
                }
            }
        };
        ForeseeWsCaller.callWebService(url, namespace, methodName, requester, callback, timeout);
    }
    
    public static void callWebService(String url,
            String handler,
            Map<String, String> params,
            Callback<Document> callback)
    {
        // Passes timeout 0, so the transport's default is used.
        callWebService(url, handler, params, callback, 0);
    }
}
