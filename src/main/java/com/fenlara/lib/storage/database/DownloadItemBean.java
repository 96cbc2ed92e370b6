/*
 * Plain holder of a download's URI, media type, failed-try count and last exception, with
 * package-visible fields and no behaviour.
 */
package com.fenlara.lib.storage.database;

public class DownloadItemBean {
    String uri;
    String type;
    int failedTriesCount;
    Exception exception;


    public DownloadItemBean(String uri, String type, int failedTriesCount, Exception exception) {
        this.uri = uri;
        this.type = type;
        this.failedTriesCount = failedTriesCount;
        this.exception = exception;
    }

}
