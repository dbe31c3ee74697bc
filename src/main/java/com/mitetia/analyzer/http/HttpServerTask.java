/*
 * Wraps a RequestListenerTask. The constructor already binds the port, doInBackground starts the
 * listener, and stop cancels and stops it.
 */
package com.mitetia.analyzer.http;

import android.os.AsyncTask;

import java.io.IOException;

public class HttpServerTask extends AsyncTask<Void, Void, Void> {

    private RequestListenerTask requestListenerThread;

    public HttpServerTask(int port, String rootDir) throws IOException {
        requestListenerThread = new RequestListenerTask(port, rootDir);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        requestListenerThread.execute();
        return null;
    }

    public void stop() {
        // Because cancel(true) marks the listener as cancelled, a second stop call passes this
        // check as false and does nothing.
        if (requestListenerThread != null && !requestListenerThread.isCancelled()) {
            requestListenerThread.cancel(true);
            // the listener's timer keeps polling and its port stays bound until it is stopped
            requestListenerThread.stop();
        }
    }
}
