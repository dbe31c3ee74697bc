package com.mitetia.analyzer.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import server.CoreServiceStub;

/**
 * Starts WebViewer as the app does, with the server stand-in, and calls its bridges as the page
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebViewerTestBase {

    /**
     * This path is resolved against the working directory, so the tests must run from the
     * directory that holds stubs.
     */
    protected static final String DATA = "stubs/server/data";

    protected CoreServiceStub server;
    protected ActivityController<WebViewer> controller;
    protected WebViewer webViewer;
    protected ShadowWebView webView;

    @Before
    public void startApp() throws Exception {
        // WsCallerTest also binds port 6188, so the two classes cannot run at the same time.
        server = CoreServiceStub.start(6188, DATA);
        // no update check on start, but in the upgrade tests
        ((AnalyzerApplication) RuntimeEnvironment.getApplication()).setUpgradeDefferred(true);
        // setup() takes the activity through create, start and resume, so the page and its bridges
        // exist before each test.
        controller = Robolectric.buildActivity(WebViewer.class).setup();
        webViewer = controller.get();
        webView = Shadows.shadowOf((WebView) webViewer.findViewById(R.id.webView));
    }

    @After
    public void stopApp() {
        // The server is stopped even if tearing down the activity throws. Clearing the fields
        // makes a second call do nothing.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
                controller = null;
            }
        } finally {
            stopServer();
        }
    }

    protected void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected SQLiteDatabase db() {
        return ((AnalyzerApplication) webViewer.getApplication()).getDatabaseHelper().getWritableDatabase();
    }

    /**
     * The two-call protocol: the first call starts the work and returns null; once the page's
     * callback is loaded, the second call returns the result.
     */
    protected String call(String bridge, String callbackUrl, String method, Object... args) throws Exception {
        // Loading a blank page first means a callback URL left over from an earlier call cannot
        // satisfy waitFor at once.
        webViewer.loadUrl("about:blank");
        assertNull(invoke(bridge, method, args));
        waitFor(callbackUrl);
        return (String) invoke(bridge, method, args);
    }

    /** Calls a method of a bridge as the page's script does. */
    protected Object invoke(String bridge, String method, Object... args) throws Exception {
        Object service = webView.getJavascriptInterface(bridge);
        // Only methods declared on the bridge's own class are searched, and the first with a
        // matching name, argument count and @JavascriptInterface is called. Which of two overloads
        // with the same count gets taken is not fixed.
        for (Method m : service.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                // This lets the call reach a bridge class that is not public.
                m.setAccessible(true);
                return m.invoke(service, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected String login(String username, String password) throws Exception {
        return call("userService", "javascript:onLogin();", "login", username, password, true, false, "onLogin", 0);
    }

    /** Runs the main looper until the page has been sent url. */
    protected void waitFor(String url) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        // Idling the main looper runs the tasks posted to the main thread, and the sleep gives
        // background work time. After 60 seconds the test fails.
        while (!url.equals(webView.getLastLoadedUrl())) {
            assertTrue("waiting for " + url, System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
