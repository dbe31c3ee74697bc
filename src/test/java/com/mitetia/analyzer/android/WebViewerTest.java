package com.mitetia.analyzer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class WebViewerTest extends WebViewerTestBase {

    @Test
    public void startsThePageWithTheTenBridges() {
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        for (String bridge : StartApp.BRIDGES) {
            assertNotNull(bridge, webView.getJavascriptInterface(bridge));
        }
    }
}
