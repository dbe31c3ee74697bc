/*
 * Accepts HTTP connections on one port and hands each to its own WorkerTask. The constructor binds
 * a non-blocking ServerSocketChannel, registers it with a Selector for accepts, and builds one
 * HttpService. Its only handler, an HttpFileHandler for the root directory, is registered for
 * every path. doInBackground starts a Timer that polls the selector every 250 ms and then returns
 * at once. The timer, channel and selector are shared with stop, which ends the polling and closes
 * both.
 */
package com.mitetia.analyzer.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class RequestListenerTask extends AsyncTask<Void, Void, Void> {


    private Selector selector;
    private ServerSocketChannel serverSocketChannel;
    private HttpService httpService;
    private HttpParams httpParams;
    private Timer timer;

    public RequestListenerTask(int port, String rootDir) throws IOException {
        this.selector = Selector.open();
        this.serverSocketChannel = ServerSocketChannel.open();
        try {
            // If binding fails, for example because the port is taken, the channel and selector
            // are closed before rethrowing, so a failed construction leaves neither open.
            serverSocketChannel.socket().bind(new InetSocketAddress(port));
        } catch (IOException e) {
            serverSocketChannel.close();
            selector.close();
            throw e;
        }
        // Non-blocking mode must be set before register, because a selector refuses a channel in
        // blocking mode.
        serverSocketChannel.configureBlocking(false);
        serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

        httpParams = new BasicHttpParams();

        // A blocked read on a connection gives up after 5000 ms, and each connection uses an
        // 8192-byte socket buffer.
        httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

        // Set up the HTTP protocol processor
        HttpProcessor httpproc = new BasicHttpProcessor();

        HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();

        // Set up request handlers
        HttpRequestHandler doc = new HttpFileHandler(rootDir);
        // The pattern * matches every request URI, so all requests reach the same HttpFileHandler.
        reqistry.register("*", doc);

        // Set up the HTTP service
        httpService = new HttpService(
                httpproc,
                new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory());
        httpService.setHandlerResolver(reqistry);
        httpService.setParams(this.httpParams);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The port is read back from the bound socket, so this prints the port actually in use.
        System.out.println("Listening on port " + this.serverSocketChannel.socket().getLocalPort());
        // Each run checks for pending connections without waiting, so a new connection can wait up
        // to about one 250 ms period before it is accepted.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    // selectNow returns 0 at once when nothing is pending, so an idle run does no
                    // further work.
                    int selected = selector.selectNow();

                    if (selected > 0) {
                        for (SelectionKey key : selector.selectedKeys()) {
                            try {
                                if (key.isAcceptable()) {
                                    // Accept the new connection
                                    ServerSocketChannel server = (ServerSocketChannel) key.channel();
                                    SocketChannel channel = server.accept();
                                    Socket socket = channel.socket();
                                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                                    System.out.println("Incoming connection from " + socket.getInetAddress());
                                    // The accepted socket is bound with the same parameters, so
                                    // the 5000 ms read timeout and buffer size apply to it.
                                    conn.bind(socket, httpParams);

                                    WorkerTask workerTask = new WorkerTask(httpService, conn);
                                    workerTask.execute();
                                    // Selected keys stay in the set until removed; removing this
                                    // one keeps the next run from handling the same accept again.
                                    selector.selectedKeys().remove(key);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An I/O failure on one connection closes the listening channel
                                // itself, so no further connections are accepted, while the timer
                                // keeps polling until stop is called.
                                key.cancel();
                                serverSocketChannel.close();
                            }

                        }
                    }

                } catch (IOException e) {
                    // A failed poll is only logged, and the timer runs again at its next period.
                    System.out.println("I/O error initialising connection thread: "
                            + e.getMessage());
                }
            }
        };

        this.timer = new Timer();
        // Delay 0 starts polling at once; Timer runs the task on its own thread, which is why
        // doInBackground can return right after scheduling it.
        this.timer.schedule(timerTask, 0, 250L);

        return null;

    }


    public void stop() {
        // Cancelling the timer first stops polling before the channel and selector are closed;
        // setting it to null makes a repeated stop skip this step.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        try {
            this.serverSocketChannel.close();
            // A channel registered with a selector keeps its port until the selector lets it go.
            this.selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
