/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs the envelope to the
 * service URL over HttpURLConnection and hands the answer (or the error answer, which carries a
 * SOAP Fault) to the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    private String url;
    private int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        // This stub quotes a given action, while ksoap2 sends it as given and uses a quoted empty
        // string only for null.
        conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
        OutputStream out = conn.getOutputStream();
        out.write(envelope.write().getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + code);
        }
        try {
            envelope.parse(in);
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
