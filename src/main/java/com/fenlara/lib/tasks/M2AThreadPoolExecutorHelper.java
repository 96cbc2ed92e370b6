package com.fenlara.lib.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool that loads and caches the app's images.
 */
public class M2AThreadPoolExecutorHelper {

    /**
     * At most five image loads run at once; further tasks wait in an unbounded queue.
     */
    private static final int NTHREADS = 5;

    public static final ExecutorService M2A_IMAGES_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(NTHREADS);
}
