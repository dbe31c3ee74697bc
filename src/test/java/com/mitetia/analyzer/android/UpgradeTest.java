/*
 * Robolectric tests of the upgrade flow. A check, started through upgradeService or by resuming
 * the activity, reads updates.xml from the server on port 6188 and offers a dialog when the
 * version code is newer. Accepting downloads the apk to external storage behind a progress dialog
 * and starts its install. The tests swap in servers with chosen versions, a missing apk or an apk
 * that stalls mid-transfer. They then drive the main looper until the expected toast, dialog or
 * install intent appears.
 */
package com.mitetia.analyzer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CoreServiceStub;

public class UpgradeTest extends WebViewerTestBase {

    private AnalyzerApplication app;

    @Before
    public void undefer() {
        // Each test starts with the upgrade not deferred, because a deferred flag stops the check
        // that a resume would start.
        app = (AnalyzerApplication) webViewer.getApplication();
        app.setUpgradeDefferred(false);
    }

    /** Runs the main looper until the check or download has shown what it ends with. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The check and the download run off the main thread, so the loop alternates idling the
        // main looper with a 10 ms sleep, and fails after 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private AlertDialog waitForDialog(String message) throws InterruptedException {
        // Only the latest alert dialog is matched, so an older dialog still showing does not
        // count.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the work that the click posts to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private File serveUpdates(int versionCode, boolean withApk) throws Exception {
        File dir = Files.createTempDirectory("upgrade").toFile();
        new File(dir, "upgrade").mkdir();
        // The version name here is always 1.0, so the dialog shows 1.0 even for code 2, as
        // aFailedDownloadOffersARetry expects.
        Files.write(new File(dir, "upgrade/updates.xml").toPath(),
                ("<update><versionCode>" + versionCode + "</versionCode><versionName>1.0</versionName></update>").getBytes());
        if (withApk) {
            Files.copy(new File(DATA, "upgrade/analyzer.apk").toPath(), new File(dir, "upgrade/analyzer.apk").toPath());
        }
        stopServer();
        server = CoreServiceStub.start(6188, dir.getPath());
        // The folder is returned so that a test can add the apk later.
        return dir;
    }

    private void assertInstalls() throws Exception {
        idleUntil(() -> Shadows.shadowOf(webViewer).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(webViewer).getNextStartedActivity();
        // The apk is expected at analyzer/analyzer.apk on external storage, opened with
        // ACTION_VIEW and the package-archive MIME type, and byte for byte equal to the served
        // file.
        File apk = new File(Environment.getExternalStorageDirectory(), "analyzer/analyzer.apk");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(DATA, "upgrade/analyzer.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        invoke("upgradeService", "checkUpdates");
        // The checking toast is already shown right after the call, before any reply is handled.
        assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
        click(waitForDialog("发现新版本，版本号：2.0，是否立即更新？"), DialogInterface.BUTTON_POSITIVE);
        assertInstalls();
        // The progress dialog ends at 100 once the whole file has arrived.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void laterDefersTheCheckOnResume() throws Exception {
        // A pause and resume alone start a check, here against the default server, which offers
        // 2.0.
        controller.pause().resume();
        click(waitForDialog("发现新版本，版本号：2.0，是否立即更新？"), DialogInterface.BUTTON_NEGATIVE);
        // Choosing later sets the deferred flag, and the next resume then shows no new toast, so
        // no check runs.
        assertTrue(app.isUpgradeDefferred());

        int toasts = ShadowToast.shownToastCount();
        controller.pause().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void noNewerVersion() throws Exception {
        serveUpdates(1, true);
        invoke("upgradeService", "checkUpdates");
        waitForToast("未发现新版本");
        // Finding no newer version also defers, while the failed check in noServer leaves the flag
        // off.
        assertTrue(app.isUpgradeDefferred());
    }

    @Test
    public void noServer() throws Exception {
        stopServer();
        invoke("upgradeService", "checkUpdates");
        waitForToast("无法获取更新信息");
        assertFalse(app.isUpgradeDefferred());
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        File dir = serveUpdates(2, false);
        invoke("upgradeService", "checkUpdates");
        click(waitForDialog("发现新版本，版本号：1.0，是否立即更新？"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog retry = waitForDialog("下载更新失败，是否重试？");
        // The failure toast shows the apk URL that could not be fetched.
        assertEquals("http://localhost:6188/upgrade/analyzer.apk", ShadowToast.getTextOfLatestToast());

        // Once the apk exists on the server, retrying downloads it and starts the install.
        Files.copy(new File(DATA, "upgrade/analyzer.apk").toPath(), new File(dir, "upgrade/analyzer.apk").toPath());
        click(retry, DialogInterface.BUTTON_POSITIVE);
        assertInstalls();
    }

    /** Serves a newer version whose apk stops after 1 KB of 4 until released. */
    private HttpServer slowServer(CountDownLatch released) throws Exception {
        stopServer();
        // This server binds the same port 6188 that the app uses, so the current server is stopped
        // first.
        HttpServer slow = HttpServer.create(new InetSocketAddress(6188), 0);
        slow.createContext("/upgrade/updates.xml", exchange -> {
            byte[] body = "<update><versionCode>2</versionCode><versionName>2.0</versionName></update>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.createContext("/upgrade/analyzer.apk", exchange -> {
            // The headers promise 4096 bytes, but only 1024 are sent and flushed before the
            // handler blocks. The download therefore stays mid-transfer until the latch opens.
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            try {
                released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(new byte[3072]);
            exchange.close();
        });
        slow.start();
        return slow;
    }

    @Test
    public void cancellingARunningDownload() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = slowServer(cancelled);
        try {
            invoke("upgradeService", "checkUpdates");
            click(waitForDialog("发现新版本，版本号：2.0，是否立即更新？"), DialogInterface.BUTTON_POSITIVE);
            // The latest dialog is now the download progress dialog, and its negative button
            // cancels.
            click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
            // Opening the latch lets the handler send the rest and close, so the download's
            // blocked read returns.
            cancelled.countDown();
            waitForToast("已取消更新");
            // Cancelling ends with a cancelled toast and the progress dialog closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aDownloadEndsWhileTheAppIsAway() throws Exception {
        CountDownLatch released = new CountDownLatch(1);
        HttpServer slow = slowServer(released);
        try {
            invoke("upgradeService", "checkUpdates");
            click(waitForDialog("发现新版本，版本号：2.0，是否立即更新？"), DialogInterface.BUTTON_POSITIVE);
            // The activity is paused and stopped before the transfer completes. The install
            // activity must still be started while it is away, and the test then brings the
            // activity back.
            controller.pause().stop();
            released.countDown();
            idleUntil(() -> Shadows.shadowOf(webViewer).peekNextStartedActivity() != null);
            controller.start().resume();
        } finally {
            slow.stop(0);
        }
    }
}
