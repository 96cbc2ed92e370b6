/*
 * Drives a configuration ProgressBar, with an optional status text and skip button. Progress is
 * counted in weighted units: the first and last steps add 10 each, most items add 1 and KML items
 * add 100. setMaxProgressFromFixedMap resets the maximum to the weighted item count while keeping
 * the share already done. Most updates end in updateGraphicProgress(max, add), and the FromThread
 * variants post that work to the main looper so worker threads can report progress.
 */
package com.fenlara.lib.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.personalization.FixedXMLProperties;

import java.util.HashSet;

/**
 * Class used to update the graphic progress of the configuration phase.
 * Here the STEPS for updating progress of the config phase are set.
 */
public class ConfigurationProgressUpdateDelegate implements UpdatableProgress{
    public static final int MAX_PARSE_VALUE = 300;

    private final ProgressBar progressBar;
    private final TextView progressTextView;
    private Button skipButton;

    // Constants to easily decide steps for progress bar
    private static final int DEFAULT_MAXPROGRESS = 3000;
    private static final int INIT_PROGRESS = 10;
    private static final int FINISH_PROGRESS = 10;
    private static final int MIDDLE_PROGRESS = DEFAULT_MAXPROGRESS - INIT_PROGRESS - FINISH_PROGRESS;
    /**
     * The same weight is used when counting the maximum and when incrementing per item, so the two
     * must stay equal.
     */
    private static final int KML_WEIGHT = 100;
    private int maxProgress;
    private int maxMiddleProgress;

    public ConfigurationProgressUpdateDelegate(@Nullable TextView progressTextView, @NonNull ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressTextView = progressTextView;

        maxProgress = DEFAULT_MAXPROGRESS;
        // The bar uses the default maximum of 3000 until setMaxProgressFromFixedMap or
        // setMaxMiddleProgress changes it.
        progressBar.setMax(maxProgress);
    }

    public ConfigurationProgressUpdateDelegate(@Nullable TextView progressTextView, @NonNull ProgressBar progressBar, Button skipButton) {
        this(progressTextView, progressBar);
        this.skipButton = skipButton;
    }

    /**
     * Method invoked to increment the first step progress of configuration.
     */
    public void incrementFirstStepProgress() {
        updateGraphicProgressFromThread(INIT_PROGRESS);
    }

    /**
     * Method invoked to increment the last step progress of configuration.
     */
    public void incrementFinishStepProgress() {
        updateGraphicProgressFromThread(FINISH_PROGRESS);
    }

    /**
     * This method set the max progress.
     */
    public void setMaxMiddleProgress(int maximum) {
        maxMiddleProgress = maximum;
        // This replaces the whole bar's maximum, and the current progress value is left as it is.
        setMaxProgress(maxMiddleProgress);
    }

    /**
     * This method increments the graphic progress according to the item type; KML items weigh more.
     * @param itemType the name of a {@link com.fenlara.lib.personalization.FixedXMLProperties.ITEM_TYPE} value
     */
    @Override
    public void updateGraphicProgress(String itemType) {
        int inc = 1;
        // The item type name is compared, so "TYPE_KML" adds 100 and any other name adds 1.
        if (itemType.equals(FixedXMLProperties.ITEM_TYPE.TYPE_KML.name()))
            inc = KML_WEIGHT;
        // This runs at once on the calling thread, unlike the FromThread variants, which post
        // their work.
        updateGraphicProgress(0, inc);
    }


    @Override
    public void updateGraphicProgress(int add) {
        updateGraphicProgressFromThread(0, add);
    }

    /**
     * Increment the progress loading only by one.
     */
    @Override
    public void incrementProgress() {
        updateGraphicProgress(1);
    }

    /**
     * This method is used to set graphic progress in a safety way.
     * @param add progress unit to add
     */
    @WorkerThread
    public void updateGraphicProgressFromThread(final int add) {
        updateGraphicProgressFromThread(0, add);
    }

    @Override
    @WorkerThread
    public void updateGraphicProgressFromThread(final int max, final int add) {
        // A new main-looper Handler is made per call, and the update runs later in posting order
        // on the main thread.
        Handler alertHandler = new Handler(Looper.getMainLooper());
        alertHandler.post(new Runnable() {
            @Override
            public void run() {
                updateGraphicProgress(max, add);
            }
        });
    }

    /**
     * This method retrieve size from multiMap for progress bar maxProgress setting.
     */
    public void setMaxProgressFromFixedMap(M2aMultiMap<Integer, Object> fixedObjectMultiMap) {
        // Here is a worked sum: 4 audio, 2 KML and 10 DB objects give 4 + 200 + 5 = 209. DB
        // objects count half with integer division, so 3 count as 1.
        int max = getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO) +
                getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE) +
                getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_KML) * KML_WEIGHT +
                getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_RSS) +
                getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE) +
                getMapTypeSize(fixedObjectMultiMap, FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT) / 2;
        adeguateActualProgress(max);
    }

    public void enableSkipButton(View.OnClickListener listener) {
        // Without a skip button from the three-argument constructor, this does nothing.
        if(skipButton == null)
            return;
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(listener);
    }

    public void enableSkipButtonFromThread(final View.OnClickListener listener) {
        Handler alertHandler = new Handler(Looper.getMainLooper());
        alertHandler.post(new Runnable() {
            @Override
            public void run() {
                enableSkipButton(listener);
            }
        });
    }

    private void adeguateActualProgress(int maximumValue) {
        int actualMax = progressBar.getMax();
        int actualProgress = progressBar.getProgress();
        // Here is an example: max 3000 with progress 750 is 25%, and a new maximum of 209 gives
        // progress 52 after integer division.
        int percProgress = (actualProgress * 100) / actualMax;
        int newProgress = (maximumValue * percProgress) / 100;

        updateGraphicProgressFromThread(maximumValue, newProgress);
    }

    private int getMapTypeSize(@NonNull M2aMultiMap<Integer, Object> fixedObjectMultiMap,
                               @NonNull FixedXMLProperties.ITEM_TYPE itemType) {
        int size = 0;
        // Entries are keyed by the item type's ordinal, and a missing or empty set counts as 0.
        HashSet<Object> objects = fixedObjectMultiMap.get(itemType.ordinal());
        if (objects != null && !objects.isEmpty()) {
            size = objects.size();
        }

        return size;
    }

    @Override
    public void updateGraphicProgress(int max, int add) {
        // A max of 0 means keep the maximum and add to the current progress. Any other max sets
        // both the maximum and an absolute progress. For example, (0, 5) at 40 gives 45, while
        // (209, 52) sets 52 of 209.
        if (max == 0) {
            max = progressBar.getMax();
            add = progressBar.getProgress() + add;
        }
        progressBar.setMax(max);
        progressBar.setProgress(add);
    }

    @Override
    public void setMaxProgress(int maximum) {
        progressBar.setMax(maximum);
    }

    private void setProgressTextView(String text) {
        // A null view or empty text is ignored, so an empty string cannot clear the label.
        if (progressTextView == null || TextUtils.isEmpty(text)) {
            return;
        }
        progressTextView.setText(text);
    }

    public void setProgressTextViewFromThread(final String text) {
        Handler alertHandler = new Handler(Looper.getMainLooper());
        alertHandler.post(new Runnable() {
            @Override
            public void run() {
                setProgressTextView(text);
            }
        });
    }


}
