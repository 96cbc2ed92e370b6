/*
 * Loads images into ImageViews through a Picasso singleton that runs on the app's image thread
 * pool. A load either goes straight into the view or, when an ImageSetter is given, into a Target
 * that wraps the bitmap in a drawable and lets the setter display it. Failures on both paths
 * report the URL to AssetHelper.manageErrorOnImageLoaded. Also sets the status bar color and reads
 * the theme accent color.
 */
package com.fenlara.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GraphicUtils {

    private static final String TAG = GraphicUtils.class.getSimpleName();

    /**
     * Must run before the first Picasso.with call, since Picasso rejects a singleton once one
     * already exists.
     */
    public static void initImageLoader( Context context) {
        if (context != null) {

            Picasso.Builder picassoBuilder = new Picasso.Builder(context);
            picassoBuilder.executor( M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR );
            Picasso picasso = picassoBuilder.build();

            // Set global instance with your configuration
            Picasso.setSingletonInstance(picasso);
        }
    }

    public static void loadImageWithFade(String imageUrl, ImageView imageView, ImageView.ScaleType scaleType) {
        if (!TextUtils.isEmpty(imageUrl)
                && imageView != null) {
            loadImageWithPicasso(imageUrl, imageView, scaleType);
        }
    }

    public static void loadImage(String imageUrl, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
        if (imageSetter == null) {
            loadImageWithPicasso(imageUrl, imageView, scaleType);
        } else {
            loadImageWithSetterWithPicasso(imageUrl, imageSetter, imageView, scaleType);
        }
    }

    /**
     * Cancelling first drops any pending request for this view, so a slower earlier load cannot
     * finish later and overwrite the new image.
     */
    private static void loadImageWithPicasso(String imageUrl, ImageView imageView, ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        Picasso picasso = Picasso.with(imageView.getContext());
        picasso.cancelRequest(imageView);
        picasso.load(imageUrl).into(imageView, new M2APicassoLoadImageCallback( imageUrl ));
    }

    private static void loadImageWithSetterWithPicasso(String imageUrl, AssetHelper.ImageSetter setter, ImageView imageView, ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        // Picasso keeps only a weak reference to a Target, so storing it in the view's tag keeps
        // it alive until the bitmap arrives.
        M2AImageTarget target = new M2AImageTarget(imageUrl, imageView, setter);
        if (imageView.getTag() instanceof M2AImageTarget) { // the view's earlier load, not yet set
            // Cancels the previous target's request so its bitmap is not handed to the setter
            // after the new one.
            Picasso.with(imageView.getContext()).cancelRequest((M2AImageTarget) imageView.getTag());
        }
        imageView.setTag(target);

        Picasso picasso = Picasso.with(imageView.getContext());
        picasso.cancelRequest(imageView);
        picasso.load(imageUrl)
                .into(target);
    }

    private static void loadImageWithImageLoader(String imageUrl, ImageView imageView, ImageView.ScaleType scaleType) {

    }

    private static void loadImageWithSetterWithImageLoader(String iconUri, Context context, AssetHelper.ImageSetter setter, ImageView imageView) {

    }

    public static void changeWindowsStatusBarColor(Activity activity) {

        try {
            if (activity != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.drawable.config_color_nav_low));
            }

        } catch (Exception e) {
            M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    private static class M2APicassoLoadImageCallback implements Callback {

        private final String imageUri;

        public M2APicassoLoadImageCallback ( String imageUri ) {
            this.imageUri = imageUri;
        }
        public M2APicassoLoadImageCallback(String imageUrl, AssetHelper.ImageSetter setter) {
            this.imageUri = imageUrl;
        }

        @Override
        public void onSuccess() {}

        /**
         * Reports the failed URL so AssetHelper can handle it.
         */
        @Override
        public void onError() {

            M2ALog.d(TAG, "image onError: " + imageUri);

            M2aApp m2aApp = M2aApp.getInstance();
            AssetHelper.getInstance(m2aApp).manageErrorOnImageLoaded(imageUri);
        }
    }

    private static class M2AImageTarget implements Target {

        private final String imageUrl;
        private final ImageView imageView;
        private final AssetHelper.ImageSetter setter;

        public M2AImageTarget(String imageUrl, ImageView imageView, AssetHelper.ImageSetter setter) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
            this.setter = setter;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Wraps the bitmap with the view's resources so the drawable uses the display's
            // density.
            BitmapDrawable d = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
            setter.setImage(imageView, d);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            M2ALog.d(TAG, "onBitmapFailed: " + imageUrl);
            M2aApp m2aApp = M2aApp.getInstance();
            AssetHelper.getInstance(m2aApp).manageErrorOnImageLoaded(imageUrl);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    public static int fetchAccentColor(Activity mactivity) {
        TypedValue typedValue = new TypedValue();

        // A missing colorAccent attribute yields the default 0; recycle returns the TypedArray to
        // the framework.
        TypedArray a = mactivity.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }
}
