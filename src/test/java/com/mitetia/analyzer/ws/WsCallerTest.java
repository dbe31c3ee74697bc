/*
 * Plain JUnit tests, run without Robolectric, of the SOAP callers and WsTester against
 * CoreServiceStub on port 6188. The callback stores the document or the error in fields, and the
 * assertions read those fields right after each call returns. The tests therefore expect the
 * callback to have run by then.
 */
package com.mitetia.analyzer.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitetia.analyzer.ws.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import server.CoreServiceStub;

public class WsCallerTest {

    private static final String URL = "http://localhost:6188/demo/services/CoreService?wsdl";

    private CoreServiceStub server;
    private Document response;
    private Throwable failure;

    private final Callback<Document> callback = new Callback<Document>() {
        @Override
        public void onSuccess(Document document) {
            response = document;
        }

        @Override
        public void onFailure(Throwable e) {
            failure = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = CoreServiceStub.start(6188, "stubs/server/data");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the first element with that tag and throws NullPointerException if the answer has
     * none.
     */
    private String text(String tag) {
        return response.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void invokeAnswersTheRequestWithReplyCode0() {
        SimpleForeseeWsCaller.callWebService(URL, "statService", Collections.singletonMap("year", "2025"), callback, 5000);
        assertNull(failure);
        assertEquals("0", text("replyCode"));
        assertEquals(false, text("handleTime").isEmpty());
        assertEquals("statService", text("handler"));
        assertEquals("execute", text("action"));
        assertEquals("2025", text("year"));
    }

    @Test
    public void anOperationTheServerDoesNotServeReachesOnFailure() {
        ForeseeWsCaller.callWebService(URL, "http://ws.apache.org/axis2", "query", document -> { }, callback, 5000);
        assertNull(response);
        assertEquals("不支持的操作：query", failure.getMessage());
    }

    @Test
    public void wsTesterCallsTheGivenUrl() {
        // WsTester prints its result, so System.out is redirected to capture it and restored in
        // finally, even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            WsTester.main(new String[] {URL});
        } finally {
            System.setOut(out);
        }
        assertEquals("response", printed.toString().trim());
    }
}
