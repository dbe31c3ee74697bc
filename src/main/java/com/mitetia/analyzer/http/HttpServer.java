/*
 * Declares a single string constant, RESOURCE_DIR, and no methods.
 */
package com.mitetia.analyzer.http;

public interface HttpServer {
    public static final String RESOURCE_DIR = "WebResource";
}
