/*
 * Binds the update layout's text and download button, and opens the app's store page when the view
 * is clicked. Builder wraps a view supplied by the caller or inflates update_dialog without a
 * parent. Either way it sets the update strings and attaches an OnClickGotoStoreListener that
 * keeps only a weak reference to the activity. This listener handles view clicks only and never
 * dismisses a dialog.
 */
package com.fenlara.lib.dialogs.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AToastHelper;

import java.lang.ref.WeakReference;

public class UpdatePresenter {

    public TextView updateText;

    public Button downloadNow;

    /**
     * Final and set once in the constructor; the two widget fields are filled afterwards by
     * Builder.
     */
    public final View containerView;

    private UpdatePresenter(View containerView) {
        this.containerView = containerView;
    }


    public static final class Builder {

        /**
         * Requires update_text and download_now inside containerView; a missing id gives null and
         * a NullPointerException on setText.
         */
        public UpdatePresenter build(@NonNull Activity activity, @NonNull View containerView) {
            UpdatePresenter entityPresenter = new UpdatePresenter(containerView);
            entityPresenter.updateText = (TextView) containerView.findViewById(R.id.update_text);
            entityPresenter.downloadNow = (Button) containerView.findViewById(R.id.download_now);

            entityPresenter.updateText.setText(R.string.update_available);
            entityPresenter.downloadNow.setText(R.string.update_update_now);
            entityPresenter.downloadNow.setOnClickListener(new OnClickGotoStoreListener(activity));
            return entityPresenter;
        }


        public UpdatePresenter build(@NonNull Activity activity) {
            // Because the parent is null, the root's layout_ attributes are ignored and the caller
            // must attach containerView.
            View containerView = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);

            UpdatePresenter entityPresenter = new UpdatePresenter(containerView);
            entityPresenter.updateText = (TextView) containerView.findViewById(R.id.update_text);
            entityPresenter.downloadNow = (Button) containerView.findViewById(R.id.download_now);

            entityPresenter.updateText.setText(R.string.update_available);
            entityPresenter.downloadNow.setText(R.string.update_update_now);
            entityPresenter.downloadNow.setOnClickListener(new OnClickGotoStoreListener(activity));
            return entityPresenter;
        }
    }


    /**
     * Opens the Market page of the app when the view is clicked.
     * Note: {@link WeakReference} is used in order to avoid memory leaks.
     */
    protected static class OnClickGotoStoreListener implements View.OnClickListener {

        WeakReference<Activity> activityWeakRef;

        public OnClickGotoStoreListener(Activity activity) {
            this.activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            // Null once the activity has been garbage-collected, in which case the click is
            // ignored.
            Activity activity = activityWeakRef.get();
            if (activity != null) {
                final Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());

                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                } catch (ActivityNotFoundException e) {
                    M2AToastHelper.showToast(activity, activity.getString(R.string.update_error));
                }
            }
        }
    }
}
