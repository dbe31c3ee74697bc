/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
 * SOAP 1.1 envelope of the request object and reads the answer's body into bodyIn (a SoapObject
 * whose properties are SoapPrimitives, or a SoapFault).
 */
package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public Object bodyIn;

    private int version;
    private SoapObject bodyOut;

    /**
     * The version is stored, but write always produces a SOAP 1.1 envelope, whereas ksoap2 picks
     * its SOAP 1.1 or 1.2 namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first value of the answer, or the SoapFault it holds.
     */
    public Object getResponse() {
        // Unlike ksoap2, which throws the SoapFault held in bodyIn and gives several properties as
        // a Vector, this stub returns the fault and only the first property.
        if (bodyIn instanceof SoapObject) {
            Map<String, Object> properties = ((SoapObject) bodyIn).properties;
            return properties.isEmpty() ? null : properties.values().iterator().next();
        }
        return bodyIn;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\"><soapenv:Body>");
        boolean qualified = bodyOut.namespace != null && bodyOut.namespace.length() > 0;
        String tag = qualified ? "n0:" + bodyOut.name : bodyOut.name;
        xml.append('<').append(tag);
        if (qualified) {
            xml.append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append('"');
        }
        xml.append('>');
        for (Map.Entry<String, Object> property : bodyOut.properties.entrySet()) {
            xml.append('<').append(property.getKey()).append('>');
            xml.append(escape(String.valueOf(property.getValue())));
            xml.append("</").append(property.getKey()).append('>');
        }
        xml.append("</").append(tag).append("></soapenv:Body></soapenv:Envelope>");
        return xml.toString();
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(in)
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element answer = firstElement(body.getFirstChild());
        if ("Fault".equals(answer.getLocalName())) {
            Node faultstring = answer.getElementsByTagName("faultstring").item(0);
            bodyIn = new SoapFault(faultstring == null ? "SOAP Fault" : faultstring.getTextContent());
            return;
        }
        SoapObject soapObject = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
        for (Element e = firstElement(answer.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
            soapObject.addProperty(e.getLocalName(), new SoapPrimitive(e.getTextContent()));
        }
        bodyIn = soapObject;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
