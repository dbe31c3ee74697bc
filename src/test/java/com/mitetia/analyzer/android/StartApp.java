/*
 * Builds the WebViewer activity under Robolectric and prints the URL its web view last loaded. It
 * also prints which of the listed JavaScript bridge names are registered on that view. It asserts
 * nothing and serves as a quick start check.
 */
package com.mitetia.analyzer.android;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host (Robolectric): mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The bridge names to look for; one that is not registered is simply not printed.
     */
    static final String[] BRIDGES = {"analyzer", "columnService", "emphasisTargetService",
            "simpleReportService", "mobileColumnService", "themeService", "windowService",
            "upgradeService", "systemService", "userService"};

    @Test
    public void start() {
        WebViewer webViewer = Robolectric.buildActivity(WebViewer.class).setup().get();
        ShadowWebView webView = Shadows.shadowOf((WebView) webViewer.findViewById(R.id.webView));
        System.out.println("page: " + webView.getLastLoadedUrl());
        for (String bridge : BRIDGES) {
            if (webView.getJavascriptInterface(bridge) != null) {
                System.out.println("bridge: " + bridge);
            }
        }
    }
}
