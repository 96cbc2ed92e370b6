/*
 * Maps remote media URLs to files in the app cache, named by the MD5 hex of the URL, downloads
 * missing ones with OkHttp, and reads bundled assets such as itineraries and the tab config. A
 * lazily created singleton holds the display density, the list of image-server substrings that
 * accept a size suffix, and the cache root. Image URLs on those servers are rewritten with a
 * density-scaled "=s" size before hashing, so cacheExists and cacheMediaToFile apply the same
 * rewrite to reach the same file. fetchBitmapOnThread fetches on the shared image executor, then
 * loads the result into the view on the main thread.
 */
package com.fenlara.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.imageutil.Utils;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility methods for downloading assets
 *
 */
public class AssetHelper {

	private static final String TAG = "Asset";

    /**
     * Milliseconds, used for both the connect and the read timeout of each download.
     */
    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * hasFavourites looks for this enum constant name inside each tab's "type" string.
     */
    private static final String COM_FENLARA_LIB_APP_FAVES_ACTIVITY = TabStyleBean.TYPE.faves.name();

    /**
     * Built by the first getInstance call from the context given then; later contexts are ignored.
     */
    private static AssetHelper helper;
    private float density;
    private String[] densityAwareUrls;
    private ConnectivityManager connectivityManager;

    /**
     * Null means not yet known. It stays null when the config fails to parse or has no entries, so
     * the scan is repeated on the next call.
     */
    private static Boolean hasFavouritesCachedValued;
    /**
     * Matches only a size suffix at the very end, e.g. "=s200.jpg" or "=s200" in "...=s200.jpg".
     */
    private static final Pattern urlDensityPattern = Pattern.compile("=s[\\d]+(\\.[\\w]+)?$");
    private static final Pattern densityNumberPattern = Pattern.compile("[\\d]+");
    /**
     * Base size used when a density-aware URL carries no size suffix.
     */
    private static final int DEFAULT_IMAGE_SIZE = 640;

    private String cacheRoot;

    private AssetHelper(Context context){
        densityAwareUrls = context.getResources().getStringArray(R.array.density_aware_image_servers);
        density = context.getResources().getDisplayMetrics().density;
        cacheRoot = getCacheRoot(context);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Every call after the first returns the same instance.
     */
    public static AssetHelper getInstance(Context context){
        if(helper == null){
            helper = new AssetHelper(context);
        }
        return helper;
    }

    /**
     * Bundled itineraries must be stored under "itineraries/" with the MD5 hex of their URL as the
     * name. Returns null when no such asset exists; the caller owns and must close the stream.
     */
    public static InputStream getItinerary(final Context p_context, final String p_url) {
        InputStream temp = null;

        try {
            String fileName = "itineraries" + File.separatorChar + hashKey(p_url);
            android.util.Log.d(TAG, "Requested itinerary: " + p_url);
            temp = p_context.getAssets().open(fileName);
        } catch (IOException e) {
            M2ALog.e(TAG, "Error getting bundled itinerary file: " + e.getMessage());
        }

        return temp;
    }

    /**
     * @return  Return true if external storage is removable (like an SD card), false otherwise
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // before Gingerbread the external storage is assumed to be removable
        return !Utils.hasGingerbread() || Environment.isExternalStorageRemovable();
    }

    /**
     * Reads the whole asset as UTF-8 text in 1024-char chunks; returns null if opening or reading
     * fails.
     */
    public static String assetToString(Context p_context, String p_filename) {
        String temp = null;
        StringWriter writer = new StringWriter();

        try {
            InputStream is = p_context.getAssets().open(p_filename);
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;

            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
            temp = writer.toString();

        } catch (IOException e) {
            M2ALog.e(TAG, "Error reading asset: " + e.getMessage());
        }

        return temp;
    }

    /**
     * A helper function to parse URLs into the local filename string
     *
     * @param p_url A URL
     * @return the MD5 hex digest of the URL, or its hash code if MD5 is unavailable
     * @throws NullPointerException
     */
    public static String hashKey(String p_url) throws NullPointerException {
        String temp;

        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(p_url.getBytes());
            temp = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback is a decimal int that may start with '-', and that first character
            // still becomes the shard directory name.
            temp = String.valueOf(p_url.hashCode());
        }

        return temp;
    }

    /**
     * Hex-encodes each byte as two lowercase digits, so an MD5 digest gives 32 characters.
     */
    private static String bytesToHexString(byte[] p_bytes) {
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < p_bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0–255, e.g. byte -1 becomes 255, "ff".
            String h = Integer.toHexString(0xFF & p_bytes[i]);
            // Pads single digits so positions stay aligned, e.g. 0x0A gives "a", written as "0a".
            if (h.length() == 1) {
                temp.append('0');
            }
            temp.append(h);
        }

        return temp.toString();
    }

    /**
     * Scans the tab config once per process: the first type containing the favourites name sets
     * true and stops, each non-matching entry sets false, and a malformed entry is logged and
     * skipped.
     */
    public static boolean hasFavourites(Context context) {
        if (hasFavouritesCachedValued == null) {
            try {
                JSONArray config = new JSONArray(assetToString(context, "tabs/config.json"));

                for (int i = 0; i < config.length(); i++) {
                    try {
                        String type = config.getJSONObject(i).getString("type");
                        if (type.contains(COM_FENLARA_LIB_APP_FAVES_ACTIVITY)) {
                            hasFavouritesCachedValued = true;
                            break;
                        } else {
                            hasFavouritesCachedValued = false;
                        }
                    } catch (JSONException e) {
                        M2ALog.e(TAG, "Error parsing tabs/config.json at hasFavourites: " + e.getMessage());
                    }
                }
            } catch (JSONException e) {
                M2ALog.e(TAG, "Error reading file tabs/config.json at hasFavourites: " + e.getMessage());
            }
        }
        return Boolean.TRUE.equals(hasFavouritesCachedValued);
    }

    /**
     * Returns false for a null or malformed URL, or when no cache file could be made; type must
     * not be null.
     */
    public boolean cacheExists(String strURL, String type){
        boolean cacheExists = false;
        if (strURL != null){

            URL url;
            try {
                // Image URLs are rewritten the same way cacheMediaToFile does, otherwise the two
                // would hash different strings.
                url = new URL(type.equals(Media.TYPE_IMAGE) ?
                        getDensityAwareUrl_withConnectionChecksToResize(strURL) :
                        strURL);
            } catch (MalformedURLException e) {
                android.util.Log.w(TAG, "Malformed URL: " + strURL);
                return cacheExists;
            }
            File temp = getCacheFileFromUrl(url.toString());

            if (temp != null && temp.exists()) {
                cacheExists = true;
            }
        }
        return cacheExists;
    }

    public void cacheImage(String url){
        cacheMedia(url, Media.TYPE_IMAGE);
    }

    public void cacheMedia(String strURL, @NonNull String type){
        try {
            cacheMediaToFile(strURL, type);
        }catch (NullPointerException e){
            M2ALog.e(strURL + " has caused null pointer exception: " , android.util.Log.getStackTraceString(e));
        }catch (Exception e) {
            M2ALog.e(TAG, "Error caching: " + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * A strURL that is already the path of an existing file is returned unchanged. Otherwise it
     * returns the hashed cache file whether or not the download succeeded, so callers must check
     * exists(); network errors surface as IOException.
     */
    public File cacheMediaToFile(String strURL, String type) throws NullPointerException, IOException{

        if (type.equals(Media.TYPE_IMAGE))
            strURL = getDensityAwareUrl_withConnectionChecksToResize(strURL);

        File cache = new File(strURL);

        if(cache.exists())
            return cache;

        cache = getCacheFileFromUrl(strURL);
        if (cache != null && !cache.exists()) {
            android.util.Log.i(TAG, "---------> cache exists: " + cache.exists() + " with address: " + cache + " from: " + strURL);
            //Downloading file
            OkHttpClient client = new OkHttpClient();

            //set connect and read timeouts
            client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);

            Request request = new Request.Builder().url(strURL).build();

            // Blocking network call, so this method must run off the main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                OutputStream outputStream = new FileOutputStream(cache);

                byte data[] = new byte[4096];
                int count;
                boolean complete = false;
                try {
                    while ((count = inputStream.read(data)) > 0) {

                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                    complete = true;
                } finally {
                    outputStream.close();
                    inputStream.close();
                    response.body().close();
                    // a broken download leaves no partial file, which later calls would take as cached
                    if (!complete) cache.delete();
                }

                // An empty body is removed so that cacheExists does not report it as cached.
                if (cache.length() == 0) {
                    android.util.Log.d(TAG, "Invalid cache, removing: " + cache);
                    if (cache.exists())cache.delete();
                } else {
                    android.util.Log.d(TAG, "Cached: " + cache);
                }
            } else {
                response.body().close();
            }
        }

        return cache;
    }

    public File getAudioFileFromUrl(String url) {
        return getCacheFileFromUrl(url);
    }

    /**
     * Shards files into a subdirectory named by the hash's first character, e.g. hash "3f2a..."
     * maps to cacheRoot/3/3f2a.... Returns null for an empty URL or when the directory cannot be
     * created.
     */
    public File getCacheFileFromUrl(String url) {
        File temp = null;

        if (!TextUtils.isEmpty(url)) {
            String filename = hashKey(url);
            File parent = new File(this.cacheRoot + File.separatorChar + filename.charAt(0));

            if (!parent.exists() && !parent.mkdirs()) {
                temp = null;
            } else {
                temp = new File(parent.getAbsolutePath() + File.separatorChar + filename);
            }
        }

        return temp;
    }

    private String getCacheRoot(Context context) {
        File temp = null;
        // External cache is used when storage is mounted or built in; if getExternalCacheDir still
        // gives null, the internal cache is the fallback.
        if ("mounted".equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            temp = context.getExternalCacheDir();
        }
        if (temp == null) {
            temp = context.getCacheDir();
        }

        return temp.getAbsolutePath();
    }

    /**
     * True only when there is an active network that is connected or connecting.
     */
    private boolean checkConnection(Context context) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return ((info != null) && info.isConnectedOrConnecting());
    }

    /**
     * Reads the string as a URI and deletes the file at its path, so a cached image that failed to
     * load is downloaded again by the next cacheMediaToFile call, which only downloads missing
     * files.
     */
    public void manageErrorOnImageLoaded(String pImage) {
        if(!TextUtils.isEmpty(pImage)) {
            M2ALog.e(TAG,"manageErrorOnImageLoaded: " + pImage);
            try{
                URI vURI = URI.create(pImage);
                File vFile = new File(vURI.getPath());
                if(vFile.exists()){
                    vFile.delete();
                }
            } catch(Exception e){
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        }
    }

    public interface ImageSetter{
        void setImage(ImageView imageView, Drawable theDrawable);
    }

    public void fetchBitmapOnThread(final @NonNull Context p_context, final @NonNull String p_urlString,
                                    final @NonNull ImageView imageView, final @Nullable ImageSetter imageSetter) {
        // Defaults the scale type to CENTER_CROP.
        fetchBitmapOnThread(p_context, p_urlString, imageView, imageSetter, ImageView.ScaleType.CENTER_CROP);
    }

    public void fetchBitmapOnThread(final @NonNull Context p_context, final @NonNull String p_urlString,
                                    final @NonNull ImageView imageView, final @Nullable ImageSetter imageSetter,
                                    final @Nullable ImageView.ScaleType scaleType) {
        new AsyncTask<Void, Void, Void>() {
            String iconUri;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // On IOException iconUri stays null, and onPostExecute then loads nothing.
                    iconUri = AssetHelperNew.retrieveAndCacheMedia(p_urlString, Media.TYPE_IMAGE);
                } catch (IOException e) {
                    M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread, where the view may be touched.
                if (!TextUtils.isEmpty(iconUri) && imageView != null)
                    GraphicUtils.loadImage(iconUri, imageView, scaleType, imageSetter);
            }
        }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    /**
     * The size rewrite only happens while Wi-Fi is online; otherwise the URL is unchanged and
     * therefore hashes to a different cache file than the rewritten one.
     */
    private String getDensityAwareUrl_withConnectionChecksToResize(String originalUrl){
        return NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI) ?
                getDensityAwareUrl(originalUrl) : originalUrl;
    }

    /**
     * Scales the size suffix by display density. With density 2.0, a listed-server URL ending
     * "=s200.jpg" becomes "=s400.jpg"; without a suffix, 640 × 2.0 appends "=s1280". Fractions are
     * truncated, e.g. 133 × 1.5 = 199.5 gives 199. URLs not on a listed server are returned
     * unchanged.
     */
    private String getDensityAwareUrl(String originalUrl){

        if(isUrlDensityAware(originalUrl)) {
            Matcher matcher = urlDensityPattern.matcher(originalUrl);
            if (matcher.find()) {
                String originalDensityAwarePart = matcher.group();
                matcher = densityNumberPattern.matcher(originalDensityAwarePart);
                // The outer match always contains digits, so this find succeeds and group() is
                // safe to call.
                matcher.find();
                int originalDensitySize = 0;
                try {
                    originalDensitySize = Integer.parseInt(matcher.group());
                } catch (Exception e) {
                    M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                }

                // everything was OK; on a parsing error the original url is kept
                if (originalDensitySize > 0) {
                    int newDensitySize = (int) ((originalDensitySize) * density);
                    String newDensityAwarePart = originalDensityAwarePart.replaceAll(
                            densityNumberPattern.pattern(), Integer.toString(newDensitySize));
                    // The pattern is anchored at the end, so only the trailing suffix is replaced.
                    originalUrl = originalUrl.replaceAll(urlDensityPattern.pattern(), newDensityAwarePart);
                }
            }

            //no image size placeholder. add one
            else {
                int newDensitySize = (int) (DEFAULT_IMAGE_SIZE * density);
                originalUrl += ("=s" + newDensitySize);
            }
        }

        return originalUrl;
    }

    /**
     * Plain substring test against each configured server string; null or empty URLs are never
     * density-aware.
     */
    public boolean isUrlDensityAware(String url){
        if(!TextUtils.isEmpty(url)){
            for(String item : densityAwareUrls) {
                if (url.contains(item)) return true;
            }
        }
        return false;
    }
}
