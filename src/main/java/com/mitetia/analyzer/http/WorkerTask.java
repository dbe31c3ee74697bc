/*
 * Serves at most one HTTP request on a connection that RequestListenerTask has already accepted
 * and bound, using the HttpService shared by all workers of that listener. It then shuts the
 * connection down whether the request succeeded or failed.
 */
package com.mitetia.analyzer.http;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerTask extends AsyncTask<Void, Void, Void> {
    private HttpService httpservice;
    private HttpServerConnection conn;


    /**
     * The service is shared among the workers, while the connection belongs to this worker alone,
     * and the worker shuts it down.
     */
    public WorkerTask(HttpService httpservice, HttpServerConnection conn) {
        this.httpservice = httpservice;
        this.conn = conn;
    }

    public WorkerTask() {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        System.out.println("New connection thread");
        // A fresh context for each request keeps attributes set while handling one connection out
        // of another.
        HttpContext context = new BasicHttpContext();
        try {
            // Handles a single request, then the connection is shut down
            if (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpservice.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            // Shutdown runs after success and after each caught failure; if shutdown itself fails,
            // the error is only printed.
            try {
                System.out.println("shutdown conn");
                this.conn.shutdown();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
        return null;
    }


}
