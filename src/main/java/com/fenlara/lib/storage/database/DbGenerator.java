/*
 * Builds the local content database from parsed fixed-XML objects, which arrive grouped in a
 * multimap keyed by item-type ordinal. generate first writes every database object in one
 * transaction. It then hands downloads to a five-thread pool: media URLs go through a completion
 * service so that failed ones can be resubmitted, while itinerary and RSS tasks go straight to the
 * pool and are awaited in a queue. The pool's shutdown state doubles as the termination flag, so
 * terminate stops both wait loops. Because generate also shuts the pool down on exit, an instance
 * can run only one generation.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DbGenerator implements TerminableProcess {

    private static final String TAG = DbGenerator.class.getName();
    /**
     * Fixed size of the download pool, so at most this many downloads, itineraries and feeds run
     * at once.
     */
    private static final int NTHREDS = 5;
    /**
     * Futures of the itinerary and RSS tasks, awaited in submission order after the media
     * downloads.
     */
    Queue<Future> futureQueue = new LinkedList<>();
    /**
     * URLs already submitted in this run. A URL listed under several media types is downloaded
     * only once, with the type of its first submission.
     */
    Set<Object> downloaded = new HashSet<>();

    /**
     * Shared by every task of the run; isTerminating reports its shutdown state.
     */
    private ThreadPoolExecutor m2a_downloader_thread_pool_executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);
    private AlertDialog appModeAlertDialog;

    /**
     * Objects of any other class are skipped without error.
     */
    private static void commit(Object obj, SQLiteDatabase db) {
        if (obj instanceof BaseItem) {
            ((BaseItem) obj).insert(db);
        } else if (obj instanceof Media) {
            ((Media) obj).insert(db);
        }
    }

    /**
     * Stores the parsed objects in one transaction, then downloads and caches every media once, and reads the
     * categories' itineraries and RSS feeds, reporting each step to the progress.
     *
     * @return false when the process was terminated before every download ended
     */
    public boolean generate(M2aMultiMap<Integer, Object> fixedObjects, SQLiteDatabase db, UpdatableProgress updatableProgress) throws InterruptedException {
        db.beginTransaction();
        try {
            int count = 0;
            for (Object obj : getObjects(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT)) {
                commit(obj, db);
                // Progress advances once per two stored objects: for five objects it fires after
                // the second and fourth, twice in all.
                if (++count % 2 == 0) {
                    updatableProgress.incrementProgress();
                }
            }
            // Without this call endTransaction rolls back, so an exception from any insert
            // discards every row of this step.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        try {
            CompletionService<GetDownloadCallable> ecs = new ExecutorCompletionService<>(m2a_downloader_thread_pool_executor);
            ArrayList<Future<GetDownloadCallable>> futureList = new ArrayList<>();
            // Icons are submitted before images, so a URL listed as both is fetched and cached as
            // an icon.
            submitDownloads(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE, Media.TYPE_IMAGE, ecs, futureList, updatableProgress);
            submitDownloads(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE, Media.TYPE_IMAGE, ecs, futureList, updatableProgress);
            submitDownloads(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO, Media.TYPE_AUDIO, ecs, futureList, updatableProgress);

            // These tasks write through the same database handle from pool threads, after the
            // transaction above has ended.
            for (Object category : getObjects(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_KML)) {
                futureQueue.add(m2a_downloader_thread_pool_executor.submit(
                        new GetItineraryDownloadCallable(((Category) category).itinerary, ((Category) category).key, db, updatableProgress)));
            }
            for (Object category : getObjects(fixedObjects, FixedXMLProperties.ITEM_TYPE.TYPE_RSS)) {
                futureQueue.add(m2a_downloader_thread_pool_executor.submit(new GetRssDownloadCallable((Category) category, db, updatableProgress)));
            }

            // Blocks until every media download, retries included, has finished or termination is
            // seen.
            checkMediaDownload(futureList, ecs, this);
            // a task that the termination left in the pool's queue never ends: wait in steps
            while (!futureQueue.isEmpty() && !isTerminating()) {
                try {
                    // Only the head is awaited while later tasks keep running; once the head
                    // completes it is removed and the next one is awaited.
                    futureQueue.peek().get(1, TimeUnit.SECONDS);
                    futureQueue.poll();
                } catch (TimeoutException e) {
                    M2ALog.v(TAG, "waiting for itineraries and feeds");
                } catch (ExecutionException e) {
                    // A failed itinerary or feed is logged and dropped without retry.
                    futureQueue.poll();
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }
            }

            // Evaluated before the finally block shuts the pool down, so it is true only when
            // terminate was not called.
            return !isTerminating();
        } finally {
            // Lets queued and running tasks finish but refuses new ones, and makes isTerminating
            // true from here on.
            m2a_downloader_thread_pool_executor.shutdown();
        }
    }

    private void submitDownloads(M2aMultiMap<Integer, Object> fixedObjects, FixedXMLProperties.ITEM_TYPE itemType, String mediaType,
                                 CompletionService<GetDownloadCallable> ecs, ArrayList<Future<GetDownloadCallable>> futureList,
                                 UpdatableProgress updatableProgress) {
        for (Object url : getObjects(fixedObjects, itemType)) {
            // Set.add returns false for a URL seen before, which skips the submission.
            if (downloaded.add(url)) {
                futureList.add(ecs.submit(new GetDownloadCallable((String) url, mediaType, 0, updatableProgress, itemType)));
            }
        }
    }

    private static Set<Object> getObjects(M2aMultiMap<Integer, Object> fixedObjects, FixedXMLProperties.ITEM_TYPE itemType) {
        // An item type with no parsed objects yields an empty set, so the caller's loop does
        // nothing.
        Set<Object> objects = fixedObjects.get(itemType.ordinal());
        return objects != null ? objects : new HashSet<>();
    }

    private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futureList, CompletionService<GetDownloadCallable> ecs, TerminableProcess terminableProcess) throws InterruptedException {

        // futureList holds the downloads not yet taken from the completion service; a retry adds
        // its new future back, so the loop also waits for retries.
        while (!futureList.isEmpty()) {
            if (terminableProcess.isTerminating()) {
                break;
            }
            // take blocks until any download completes, in completion order rather than submission
            // order.
            Future<GetDownloadCallable> downloadItemBeanFuture = ecs.take();
            // take hands back the same future that submit returned, so this drops it from the
            // pending list.
            futureList.remove(downloadItemBeanFuture);
            try {
                GetDownloadCallable ret = downloadItemBeanFuture.get();
                // The callable returns itself, so a retryable failure within its limit is
                // resubmitted as the same instance with its raised failure count.
                if (ret.isToReTry()) {
                    futureList.add(ecs.submit(ret));
                }
            } catch (InterruptedException | ExecutionException | RejectedExecutionException e) {
                // a retry after the termination is refused by the shut down pool
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void terminate() {
        M2ALog.d(TAG, "terminate");
        // shutdown refuses new tasks, purge clears cancelled tasks from the queue, and shutdownNow
        // interrupts running tasks and removes queued ones, whose returned list is ignored.
        m2a_downloader_thread_pool_executor.shutdown();
        m2a_downloader_thread_pool_executor.purge();
        m2a_downloader_thread_pool_executor.shutdownNow();
    }

    @Override
    public boolean isTerminating() {
        // True from the first shutdown on, whether it came from terminate or from the end of
        // generate.
        return m2a_downloader_thread_pool_executor.isShutdown();
    }


    /**
     * Checked exception that carries only a message.
     */
    public static class UnsupportedLanguageException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnsupportedLanguageException(String message) {
            super(message);
        }
    }

}
