/*
 * Performs one download of a media file into the app's cache, as a Callable that returns itself so
 * a completion service can hand back its outcome. Icons and other media go through different cache
 * helpers. A network-type failure marks the task for retry; other failures are only logged.
 */
package com.fenlara.lib.storage.database;

import android.support.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2ALog;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class GetDownloadCallable implements Callable<GetDownloadCallable> {
    private static final String TAG = GetDownloadCallable.class.getName();
    /**
     * Failure counts up to this value still allow a retry: counts 1 and 2 retry, 3 does not, so a
     * URL gets at most three attempts.
     */
    private static final int TOTAL_FAILED_RETRIES = 2;


    private String uri;
    String type;
    int failedTriesCount;
    private final UpdatableProgress updatableProgress;
    private final FixedXMLProperties.ITEM_TYPE fixedItemType;

    /**
     * Set on each call, so a later success clears the retry request of an earlier attempt.
     */
    private boolean isToRetry;

    public GetDownloadCallable(String uri, String type, int failedTriesCount, @Nullable UpdatableProgress updatableProgress, FixedXMLProperties.ITEM_TYPE fixedItemType) {
        this.uri = uri;
        this.type = type;
        this.failedTriesCount = failedTriesCount;
        this.updatableProgress = updatableProgress;
        this.fixedItemType = fixedItemType;

    }

    @Override
    public GetDownloadCallable call() {

        try {
            long before = System.currentTimeMillis();
            // A null item type is handled as ordinary media.
            if (fixedItemType != null && fixedItemType.equals(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE)) {
                AssetHelperNew.retrieveAndCacheIcons(uri, type);
            } else {
                AssetHelperNew.retrieveAndCacheMedia(uri, type);
            }

            isToRetry = false;

            long after = System.currentTimeMillis();

            M2ALog.v(TAG, String.format("Image downloaded in %s ms", after - before));

            if (updatableProgress != null) {
                // Counted only on success, so a failed download leaves the progress unchanged.
                updatableProgress.updateGraphicProgress(1);
            }
        } catch (Exception e) {
            if (isExceptionValid(e)) {
                isToRetry = true;

                M2ALog.d(TAG, String.format("--------> DOWNLOAD RETRY num: %s", failedTriesCount));
                // Raised after logging, so the log shows the count before this failure.
                failedTriesCount++;
            } else {
                M2ALog.e(TAG, String.format("Download of %s failed: %s", uri, e));
            }
        }
        return this;
    }

    public Boolean isToReTry() {
        return isToRetry && failedTriesCount <= TOTAL_FAILED_RETRIES;
    }

    private boolean isExceptionValid(Exception e) {
        // Matching is by simple class name, so subclasses with other names, such as
        // ConnectException, are not retried.
        isToRetry = e.getClass().getSimpleName().equals(SocketTimeoutException.class.getSimpleName()) ||
                e.getClass().getSimpleName().equals(SocketException.class.getSimpleName()) ||
                e.getClass().getSimpleName().equals(UnknownHostException.class.getSimpleName());
        return isToRetry;
    }
}
