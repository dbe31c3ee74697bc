/*
 * Starts and stops the listener that answers HTTP requests. startHttpServer makes sure the root
 * directory and a test.html file exist, then creates a RequestListenerTask on port 9099 for that
 * directory and executes it. It keeps the task in a field so that stopHttpServer can stop it later
 * and clear the field. Any IOException during setup, including a failed bind of the port, is only
 * printed, and task keeps whatever value it had before.
 */
package com.mitetia.analyzer.http;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HttpServerService  {
    public static final String ACTION = "anayzer.intent.action.HTTP_SERVER_SERVICE";
    static public final String OPERATION = "operation";

    static public final int START_HTTP_SERVER = 0;
    static public final int STOP_HTTP_SERVER = 1;

    private RequestListenerTask task;




    public void startHttpServer(String rootDirPath) {
        Log.i("Http Server", "Starting Http Server");

        // 创建HTTP服务主路径，文件等
        FileWriter writer = null;
        try {

            File rootDir = new File(rootDirPath);
            if (!rootDir.exists())
                rootDir.mkdirs();
            String testHtmlPath = rootDirPath + File.separator + "test.html";
            File testHtml = new File(testHtmlPath);
            // The greeting is written only when the file was missing and has just been created, so
            // an existing test.html keeps its content.
            if (!testHtml.exists() && testHtml.createNewFile()) {
                writer = new FileWriter(testHtml);
                writer.write("Hello World!");
            }

            Log.i("Http Server", "is file exists ? " + testHtml.exists());
            task = new RequestListenerTask(9099, rootDirPath);
            // execute() returns at once; the polling then runs on the listener's own timer thread.
            task.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer here flushes the text into the file, and it happens even when
            // creating the listener throws.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    public void stopHttpServer() {
        Log.i("Http Server", "Stopping Http Server");
        // After a failed start, or a second call in a row, there is no task to stop.
        if (task != null)
            task.stop();
        task = null;
    }


}
