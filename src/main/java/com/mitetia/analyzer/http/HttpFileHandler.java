/*
 * Serves static files for Apache HttpCore. Each request's URI is resolved as a path under the root
 * directory given at construction. An existing regular file is sent as the response body with
 * status 200. Anything else, including a directory, gets 404 with no body.
 */
package com.mitetia.analyzer.http;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Answers the file under rootDir that the request path names, or 404 when there is none.
 */
public class HttpFileHandler implements HttpRequestHandler {

    private String rootDir;

    public HttpFileHandler(String rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        File file = new File(this.rootDir, request.getRequestLine().getUri());
        if (file.isFile()) {
            response.setStatusCode(HttpStatus.SC_OK);
            response.setEntity(new FileEntity(file));
        } else {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    }
}
