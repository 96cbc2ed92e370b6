package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DbGenerator implements TerminableProcess {

    private static final String TAG = DbGenerator.class.getName();
    private static final int NTHREDS = 5;
    Queue<Future> futureQueue = new LinkedList<>();
    Set<Object> downloaded = new HashSet<>();

    private ThreadPoolExecutor m2a_downloader_thread_pool_executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);
    private AlertDialog appModeAlertDialog;

    private static void commit(Object obj, SQLiteDatabase db) {
        if (obj instanceof BaseItem) {
            ((BaseItem) obj).insert(db);
        } else if (obj instanceof Media) {
            ((Media) obj).insert(db);
        }
    }

    private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futureList, CompletionService<GetDownloadCallable> ecs, TerminableProcess terminableProcess) throws InterruptedException {

        while (!futureList.isEmpty()) {
            if (terminableProcess.isTerminating()) {
                break;
            }
            Future<GetDownloadCallable> downloadItemBeanFuture = ecs.take();
            futureList.remove(downloadItemBeanFuture);
            try {
                GetDownloadCallable ret = downloadItemBeanFuture.get();
                if (ret.isToReTry()) {
                    futureList.add(ecs.submit(ret));
                }
            } catch (InterruptedException | ExecutionException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void terminate() {
        M2ALog.d(TAG, "terminate");
        m2a_downloader_thread_pool_executor.shutdown();
        m2a_downloader_thread_pool_executor.purge();
        m2a_downloader_thread_pool_executor.shutdownNow();
    }

    @Override
    public boolean isTerminating() {
        return m2a_downloader_thread_pool_executor.isShutdown();
    }


    public static class UnsupportedLanguageException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnsupportedLanguageException(String message) {
            super(message);
        }
    }

}
