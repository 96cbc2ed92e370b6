/*
 * Keeps a stack of string ids in mIdList that mirrors the child activities started through
 * LocalActivityManager, and shows the top child's window in the R.id.tabcontent frame.
 * startChildActivity pushes an id, optionally clearing everything first. finishFromChild pops the
 * finished child and restarts the one below it. onBackPressed finishes the top child or, when one
 * or no id is left, asks whether to leave. The back key is consumed on key down and acted on at
 * key up. startChildActivity depends on onCreate having created the list and on a layout
 * containing the content frame.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Main Activity Group controls the main stack of activities and manages transitions between tabs as well. This is were activities are added to
 * the stack. Clicking the back button will trigger this class's methods as well.
 */

public class MainActivityGroup extends ActivityGroup {

    private static final String TAG = "MainGroup";

    /**
     * Ordered child ids, oldest first; the last entry is the child currently shown. The same id
     * never sits twice in a row at the top, but it may repeat deeper in the stack.
     */
    protected ArrayList<String> mIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create the id list once
        if (mIdList == null) mIdList = new ArrayList<String>();
    }

    /**
     * When a child activity finishes, the stack will open the activity before it in the stack.
     */
    @Override
    public void finishFromChild(Activity child) {
        Log.d(TAG, "finishFromChild: " + String.valueOf(child.getClass()));

        LocalActivityManager manager = getLocalActivityManager();
        String finishedId = null;

        // With fewer than two ids there is nothing to return to, so the finish is not handled at
        // all.
        if (mIdList.size() >= 2) {
            // A GenericListActivity is removed by its own key wherever it sits; otherwise the top
            // id is popped. E.g. stack [home, listA, item] with listA finishing leaves [home,
            // item].
            if (child instanceof GenericListActivity) {
                String idToFinish = ((GenericListActivity) child).getKey();

                if (mIdList.remove(idToFinish)) {
                    finishedId = idToFinish;
                }
            }

            if (finishedId == null) {
                finishedId = mIdList.remove(mIdList.size() - 1);
            }

            // Passing true also finishes the child within the local manager.
            manager.destroyActivity(finishedId, true);

            // get the last activity ID from stack and check if the activity is not already finished
            while (!mIdList.isEmpty() && ((manager.getActivity(mIdList.get(mIdList.size() - 1)) == null) || (mIdList.get(mIdList.size() - 1) == finishedId))) {
                Log.d(TAG, "Skipping not valid ID: " + mIdList.get(mIdList.size() - 1));
                mIdList.remove(mIdList.size() - 1);
            }
            // If no live id remains, the content frame keeps its old view.
            if (mIdList.isEmpty()) {
                return;
            }

            // determine which activity to open based on the previous activity id on the stack
            String lastId = mIdList.get(mIdList.size() - 1);
            Log.d(TAG, "LastID: " + lastId);

            //Removes the destroyed Activity from the LocalActivityManager's internal data structure to avoid
            // a possible NullPointerException: this activity has already been destroyed when attempting to use.
            try {
                // Reads LocalActivityManager's private mActivities map and mActivityArray list by
                // reflection and drops the record whose id field equals finishedId. Any reflection
                // failure is logged and the step is skipped.
                Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
                if (mActivitiesField != null) {
                    mActivitiesField.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(manager);
                    if (mActivities != null) {
                        mActivities.remove(finishedId);
                    }
                    Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
                    if (mActivityArrayField != null) {
                        mActivityArrayField.setAccessible(true);
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(manager);
                        if (mActivityArray != null) {
                            for (Object record : mActivityArray) {
                                Field idField = record.getClass().getDeclaredField("id");
                                if (idField != null) {
                                    idField.setAccessible(true);
                                    String _id = (String) idField.get(record);
                                    if (finishedId.equals(_id)) {
                                        Log.d(TAG, "Removing undead ID: " + record);
                                        mActivityArray.remove(record);
                                        // Stops at the first match, which also avoids continuing
                                        // to iterate a list that was just modified.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "Error generic: " + e.getMessage());
            }

            Intent topIntent = manager.getCurrentActivity() != null ? manager.getCurrentActivity().getIntent() : null;
            Intent lastIntent = manager.getActivity(lastId).getIntent();
            // If the current child's intent already equals the previous child's by filterEquals
            // (action, data, type, class, categories), nothing is restarted; otherwise the
            // previous child is started again and its window shown.
            if ((topIntent != null) && (lastIntent.filterEquals(topIntent))) {
                return;
            }
            Window newWindow = manager.startActivity(lastId, lastIntent);
            setContent(newWindow.getDecorView());
        }
    }

    //Listeners for onBackPressed prompt.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button exits; No just closes the dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "Exiting...");
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down so that onKeyUp can run onBackPressed exactly once per
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            retVal = true;
            onBackPressed();
        }
        else {
            retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // With two or more ids the top child is finished, and its finish routes through
        // finishFromChild to show the one below. With one or no id the exit prompt is shown
        // instead.
        int length = mIdList.size();
        if (length > 1) {
            LocalActivityManager manager = getLocalActivityManager();
            Activity current = manager.getActivity(mIdList.get(length - 1));

            Log.d(TAG, "Terminating: " + current);
            current.finish();
        }
        else {
            AlertDialog.Builder build = M2AAlertDialogHelper.getBuilder(this, R.style.M2ADialogTheme);
            Resources res = getResources();
            build.setMessage(res.getString(R.string.exit_question))
                    .setTitle(res.getString(R.string.guide_title))
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }
    }

    /**
     * Returns the activity for the last id on the stack, which is the one currently shown, or null
     * when the stack is empty.
     */
    public Activity getPrevious() {
        Activity previous = null;
        int length = mIdList.size();

        if (length >= 1) {
            previous = getLocalActivityManager().getActivity(mIdList.get(length - 1));
        }

        return previous;
    }

    /**
     * Attempt to open a child activity. The child activity will be displayed inside this container as a LocalActivityManager.
     */
    protected void startChildActivity(String id, Intent intent, boolean clearStack) {
        LocalActivityManager manager = getLocalActivityManager();

        Log.d(TAG, "startChildActivity: " + intent.toString());

        // clearStack drops every id and destroys every child before the new one starts.
        if (clearStack) {
            Log.d(TAG, "Cleaning stack");

            mIdList.clear();
            manager.removeAllActivities();

            Log.d(TAG, "Stack cleared");
        }

        // The flag is added to the caller's own Intent object, which keeps it afterwards.
        Window window = manager.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // A null window means nothing was started, so both the stack and the shown view stay
        // unchanged.
        if (window != null) {
            // remove duplicates
            if (!mIdList.isEmpty()) {
                // Only an identical id at the very top is collapsed. E.g. [home, list7] plus list7
                // stays [home, list7], while [list7, item] plus list7 becomes [list7, item,
                // list7].
                if (mIdList.get(mIdList.size() - 1).equals(id)) {
                    mIdList.remove(mIdList.size() - 1);
                }
            }

            mIdList.add(id);

            Log.d(TAG, "Adding view: " + id + " to stack");
            setContent(window.getDecorView());
        }
    }

    /**
     * Set the content of this container.
     */
    private void setContent(View view) {
        FrameLayout fl = (FrameLayout) findViewById(R.id.tabcontent);
        // If the current layout has no tabcontent frame, the call does nothing.
        if (fl != null) {
            // Only one child view is shown at a time; the previous window is detached before the
            // new one fills the frame.
            fl.removeAllViews();

            fl.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
