package com.fenlara.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Media;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetHelperNew {

    private static final String TAG = AssetHelperNew.class.getName();

    /**
     * Base edge length before density scaling; it is appended only when a density-aware URL has no
     * size suffix, e.g. density 1.5 gives "=s960".
     */
    private static final int DEFAULT_IMAGE_SIZE = 640;
    private static final String LOCAL_PREFIX_TO_DISTINGUISH = "mnt";
    private static final String LOCAL_URL_PREFIX = "file://";
    /**
     * Matches a trailing size suffix such as "=s200" or "=s200.jpg"; the $ anchor means only the
     * end of the URL is ever rewritten.
     */
    private static final Pattern urlDensityPattern = Pattern.compile("=s[\\d]+(\\.[\\w]+)?$");
    private static final Pattern densityNumberPattern = Pattern.compile("[\\d]+");

    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Prefers the external cache when external storage is mounted, falls back to the internal
     * cache, and returns null if the chosen directory is unavailable.
     */
    @Nullable
    private static String getCacheRoot( Context context)
    {
        File cacheRoot;
        String res = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheRoot = context.getExternalCacheDir();
        } else {
            cacheRoot = context.getCacheDir();
        }

        if (cacheRoot != null ) { res = cacheRoot.getAbsolutePath(); }
        return res;
    }

    /**
     * This methods resize the original url according to device screen density
     *
     * @param urlString   original url
     * @param context context
     * @return resized(if needed) url
     */
    public static String getDensityAwareUrl_withConnectionChecksToResize(String urlString, Context context) {
        // With a null context the call still reaches getDensityAwareUrl, which then returns the
        // URL unchanged; otherwise resizing happens only when NetworkHelper reports the Wi-Fi type
        // online.
        if ( context == null || NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI) ) {
            return getDensityAwareUrl(urlString, context);
        } else {
            return urlString;
        }
    }

    /**
     * This methods resize the original url according to device screen density
     *
     * @param urlString   original url
     * @param context context
     * @return resized(if needed) url
     */
    public static String getDensityAwareUrl(String urlString, Context context) {
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;

            // Only servers from the resource list are rewritten; any other URL is returned as
            // given.
            if (isUrlDensityAware(urlString, context)) {
                Matcher matcher = urlDensityPattern.matcher(urlString);
                if (matcher.find()) {
                    // get density param
                    String densityPart = matcher.group();

                    // get size
                    matcher = densityNumberPattern.matcher(densityPart);
                    // The outer match guarantees at least one digit after "=s", so this find
                    // succeeds before group() is read.
                    matcher.find();

                    int normalSize = 0;
                    try {
                        // A size too large for an int, such as "=s99999999999", throws here; the
                        // error is logged, normalSize stays 0 and the URL is left unchanged.
                        normalSize = Integer.parseInt(matcher.group());
                    } catch (Exception e) {
                        M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                    }

                    if (normalSize > 0) {
                        // The product is truncated, e.g. 200 at density 2.0 gives 400 and 333 at
                        // density 1.5 gives 499.
                        int targetSize = (int) (normalSize * density); // the maximum size that should be necessary in a device
                        densityPart = densityPart.replaceAll(densityNumberPattern.pattern(), Integer.toString(targetSize));

                        // modify the url with a new density
                        urlString = urlString.replaceAll(urlDensityPattern.pattern(), densityPart);
                    }
                } else {
                    //if no size is in url, we add it
                    int targetSize = (int) (DEFAULT_IMAGE_SIZE * density);
                    urlString += "=s" + targetSize;
                }
            }
        }

        return urlString;
    }

    /**
     * Uses a plain substring test, so a listed entry matches anywhere in the URL, not only in the
     * host.
     */
    public static boolean isUrlDensityAware(String url, Context context) {
        if (context == null
                || TextUtils.isEmpty(url)) {
            return false;
        }

        //change image density only if it is contained in the list
        String[] densityAwareUrls = context.getResources().getStringArray(R.array.density_aware_image_servers);
        for (String densityUrl : densityAwareUrls) {
            if (url.contains(densityUrl)) {
                return true;
            }
        }

        return false;
    }

    public static boolean existsMedia(String urlString, Context context) {

        // A local path is checked first so on-disk assets never trigger a cache lookup.
        boolean exists = existsMediaInLocal(urlString);

        if (exists == false) {
            // The cache file is derived from the original URL, so it is found whether or not the
            // download URL was resized.
            File chachedFile = getCacheFileFromUrl(urlString, getCacheRoot(context));
            exists = chachedFile != null && chachedFile.exists() ;
        }

        return exists;
    }

    /**
     * It retrive the file in the local storage
     *
     * @return file if exists, otherwise null
     */
    @Nullable
    public static File getBitmapLocalFile(String path) {
        File file;

        if (new File(path).exists()) {
            file = new File(path);
        } else {
            file = new File(URI.create(path).getPath());
        }

        if (file != null
                && file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    public static boolean existsMediaInLocal(String path ) {
        // it means that is a local asset
        return (!TextUtils.isEmpty(path) && (new File(path).exists() || new File(URI.create(path).getPath()).exists()));
    }

    @Nullable
    public static File cacheMediaToFile(String urlString, String type, Context context) throws IOException {
        return cacheMediaToFile(urlString,type,context,true);
    }

    @Nullable
    public static File cacheMediaToFile(String urlString, String type, Context context, boolean checkSize) throws IOException {
        File destFile = null;

        if (context != null
                && !TextUtils.isEmpty(urlString)
                && !TextUtils.isEmpty(type)) { // (also network permission needed)

            String newUrl;

            // Only images resized with checkSize true get the density suffix; other types and
            // icons download from the URL exactly as given.
            if (type.equals(Media.TYPE_IMAGE) && checkSize) {
                newUrl =  getDensityAwareUrl_withConnectionChecksToResize(urlString, context);
            } else {
                newUrl = urlString;
            }

            // file where the content is cached
            destFile = getCacheFileFromUrl(urlString, getCacheRoot(context));
            if (destFile != null
                    && !TextUtils.isEmpty( newUrl ) ) {
                // download the content
                downloadMedia(newUrl, destFile);
            }
        }
        return destFile;
    }

    @Nullable
    public static File cacheImageToFile(String urlString, Context context) throws IOException {
        return cacheMediaToFile(urlString, Media.TYPE_IMAGE, context);
    }


    /**
     * Blocks on the network, so it must run off the main thread; callers receive any IOException
     * from the call or the stream.
     */
    @WorkerThread
    private static void downloadMedia(String url, File destFile) throws IOException {

        M2ALog.v(TAG, String.format("---------> cache of: %s in %s", url, destFile.getAbsolutePath()));

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15L, TimeUnit.SECONDS );
        client.setReadTimeout(15L, TimeUnit.SECONDS );
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response resp = client.newCall(request).execute();

        // On a non-2xx response nothing is written and the body is closed to release the
        // connection.
        if (resp.isSuccessful()) {
            InputStream body = resp.body().byteStream();
            OutputStream output = new FileOutputStream(destFile);

            byte[] buffer = new byte[4096];
            int length;

            boolean complete = false;
            try {
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 4096 bytes.
                while ((length = body.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                complete = true;
            } finally {
                output.close();
                body.close();
                // a broken download leaves no partial file, which existsMedia would take as cached
                if (!complete) {
                    destFile.delete();
                }
            }

            // check that something was saved
            if (destFile.length() == 0) {
                M2ALog.d(TAG, "Invalid destFile, removing: " + destFile);

                //file is not valid
                if (destFile.exists()) {
                    boolean deleted = destFile.delete();
                    if (!deleted) {
                        M2ALog.e(TAG, "Problem on file delete during the download");
                    }
                }

            } else {
                M2ALog.d(TAG, "Cached: " + destFile);
            }
        } else {
            resp.body().close();
        }
    }

    /**
     * Returns null for an empty URL or when the subfolder can neither be found nor created.
     */
    @Nullable
    public static File getCacheFileFromUrl(String url, String root) {
        File destFile = null;
        if (!TextUtils.isEmpty(url)) {

            String hash = hashKey(url);
            // Spreading files over subfolders named by the first hash character gives at most 16
            // folders for MD5 hex, e.g. hash "3f9a..." goes to root/3/3f9a....
            File cacheStorage = new File(root + File.separatorChar + hash.charAt(0));
            if (cacheStorage.exists()
                    || cacheStorage.mkdirs()) {
                destFile = new File(cacheStorage.getAbsolutePath() + File.separatorChar + hash);
            }
        }

        return destFile;
    }

    /**
     * A null key throws NullPointerException; if MD5 is unavailable the key falls back to the
     * decimal String.hashCode, which can be negative.
     */
    public static String hashKey(String key) throws NullPointerException {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension; single digits get a leading zero, so byte
            // 0x0a becomes "0a" and a 16-byte MD5 gives 32 characters.
            String temp = Integer.toHexString(b & 0xFF);
            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * doInBackground resolves or downloads the address on the shared thread pool; onPostExecute
     * then shows it on the main thread.
     */
    private static class DownloadAndVisualizeImageTask extends AsyncTask {

        /**
         * Written in the background step and read in onPostExecute; it stays null when retrieval
         * fails, and loadImageOnView then does nothing.
         */
        private String address;
        private final String urlString;
        private final ImageView imageView;
        private final ImageView.ScaleType scaleType;
        private final AssetHelper.ImageSetter imageSetter;

        private DownloadAndVisualizeImageTask(@NonNull String mediaAddress,
                                              @NonNull ImageView imageView,
                                              @Nullable ImageView.ScaleType scaleType,
                                              @Nullable AssetHelper.ImageSetter imageSetter) {
            this.urlString = mediaAddress;
            this.imageView = imageView;
            this.scaleType = scaleType;
            this.imageSetter = imageSetter;
        }

        public static void launch(String mediaAddress,
                                  ImageView imageView,
                                  ImageView.ScaleType scaleType,
                                  AssetHelper.ImageSetter imageSetter) {
            DownloadAndVisualizeImageTask task = new DownloadAndVisualizeImageTask(mediaAddress, imageView, scaleType, imageSetter);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Object[] params) {

            try {
                address = retrieveAndCacheMedia(urlString, Media.TYPE_IMAGE);
            } catch (IOException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // then it visualizes for the given imageview
            loadImageOnView(address, imageView, scaleType, imageSetter);
        }
    }

    /**
     * This function also downloads and cache the content.
     */
    public static void loadImageOnImageViewAsync(String urlString, ImageView imageView) {
        loadImageOnImageViewAsync ( urlString, imageView, null, null );
    }


    public static void loadImageOnImageViewAsync(String urlString, ImageView imageView, AssetHelper.ImageSetter imageSetter) {
        loadImageOnImageViewAsync(urlString,imageView,null,imageSetter);
    }

    public static void loadImageOnImageViewAsync(String urlString, ImageView imageView, @Nullable ImageView.ScaleType scaleType ) {
        loadImageOnImageViewAsync(urlString,imageView,scaleType,null);
    }

    public static void loadImageOnImageViewAsync(String urlString, ImageView imageView, @Nullable ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
        DownloadAndVisualizeImageTask.launch ( urlString, imageView, scaleType, imageSetter );
    }

    /**
     * @param urlString original url
     * @return address for a fast use (no network is needed )
     */
    @Nullable
    public static String retrieveAndCacheMediaIntheWhile(String urlString, String type) throws IOException {
        M2aApp context = M2aApp.getInstance();

        String address = urlString;

        if (existsMedia(urlString, context)) {
            // if exists use local address
            address = retrieveLocalUri ( urlString, context );

        } else {
            cacheMediaToFile( urlString, type, context );
        }

        return address;
    }

    public static String retrieveAndCacheMedia(String urlString, String type ) throws IOException {
        return retrieveAndCacheMedia ( urlString, type, true );
    }

    @Nullable
    private static String retrieveAndCacheMedia(String urlString, String type, boolean checkSize) throws IOException {
        M2aApp context = M2aApp.getInstance();

        String address = null;
        if (existsMedia(urlString, context)) {
            // if exists use local address
            address = retrieveLocalUri ( urlString, context );

        } else {
            File file = cacheMediaToFile(urlString, type, context,checkSize);
            if ( file != null ) {
                address = String.format("%s%s", LOCAL_URL_PREFIX, file.getPath());
            }
        }

        return address;
    }

    /**
     * checkSize false means icon URLs are never rewritten with a density suffix.
     */
    public static String retrieveAndCacheIcons(String urlString, String type ) throws IOException {
        return  retrieveAndCacheMedia(urlString,type,false);
    }

    /**
     * @param urlString original url
     * @return address for a fast use (no network is needed )
     */
    private static String retrieveLocalUri(String urlString, Context context) {
        String address = urlString;

        if (context != null
                && !existsMediaInLocal(urlString)) { // path will have been changed, as we have to use the cached one

            File cachedFile = getCacheFileFromUrl(urlString, getCacheRoot(context));
            if (cachedFile != null) {
                address = String.format("%s%s", LOCAL_URL_PREFIX, cachedFile.getAbsolutePath());

            }
        }

        return address;
    }

    public static void loadImageOnView(String address, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
        if (!TextUtils.isEmpty(address)
                && imageView != null) {
            GraphicUtils.loadImage(address, imageView, scaleType, imageSetter);
        }
    }

    /**
     * Loads the bitmap synchronously via Picasso and sets it directly, bypassing ImageSetter.
     */
    public static void loadImageOnViewSync(String address, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) throws IOException {
        if (!TextUtils.isEmpty(address)
                && imageView != null) {
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            }
            Bitmap bitmap = getBitmapSync(address, imageView.getContext());
            imageView.setImageBitmap(bitmap);
        }
    }

    public static Bitmap getBitmapSync(String urlString, Context context) throws IOException {
        // Picasso's get() blocks until the bitmap is decoded and throws IOException on failure.
        Picasso picasso = Picasso.with(context);
        return picasso.load(urlString).get();
    }

    public File retrieveAndCacheBitmapImageFile(String url )throws IOException {
        String uri = retrieveAndCacheIcons ( url, Media.TYPE_IMAGE );
        return  getBitmapLocalFile ( uri );
    }

}
