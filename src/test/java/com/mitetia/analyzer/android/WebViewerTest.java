package com.mitetia.analyzer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mitetia.analyzer.http.HttpServerTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class WebViewerTest extends WebViewerTestBase {

    @Test
    public void startsThePageWithTheTenBridges() {
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        for (String bridge : StartApp.BRIDGES) {
            assertNotNull(bridge, webView.getJavascriptInterface(bridge));
        }
    }

    /**
     * The 10 second read timeout makes a listener that accepts but never answers fail the test
     * instead of hanging it.
     */
    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:9099" + path).openConnection();
        conn.setReadTimeout(10000);
        return conn;
    }

    @Test
    public void servesTheWebResourceFolderWhileItRuns() throws Exception {
        assertEquals("Hello World!", new String(get("/test.html").getInputStream().readAllBytes()));

        File dir = new File(webViewer.getCacheDir(), "WebResource/S001");
        dir.mkdirs();
        // The bytes include 0 and 255, so any text decoding on the serving side would show up as a
        // mismatch.
        byte[] bytes = {1, 2, 3, 0, (byte) 255};
        Files.write(new File(dir, "chart.jpg").toPath(), bytes);
        assertArrayEquals(bytes, get("/S001/chart.jpg").getInputStream().readAllBytes());
        assertEquals(404, get("/S001/missing.jpg").getResponseCode());

        stopApp();
        // Binding a new ServerSocket to 9099 throws BindException if the listener still holds the
        // port, so this line proves that stopApp released it.
        new ServerSocket(9099).close();

        // the task that wraps a listener serves the folder until it is stopped
        HttpServerTask task = new HttpServerTask(9099, new File(webViewer.getCacheDir(), "WebResource").getPath());
        task.execute();
        assertEquals("Hello World!", new String(get("/test.html").getInputStream().readAllBytes()));
        task.stop();
        new ServerSocket(9099).close();
    }
}
