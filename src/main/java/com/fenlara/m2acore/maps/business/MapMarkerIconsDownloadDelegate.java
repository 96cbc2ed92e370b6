/*
 * Contract for fetching a marker icon by URL into a cached local file.
 */
package com.fenlara.m2acore.maps.business;

import java.io.File;
import java.io.IOException;

public interface MapMarkerIconsDownloadDelegate {
    File retrieveAndCacheMarkerBitmapFile(String markerUrl) throws IOException;
}
