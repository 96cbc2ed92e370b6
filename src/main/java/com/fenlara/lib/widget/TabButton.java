/*
 * Radio button that stands for one tab defined by a JSON object. setJson assigns an id, picks a
 * localized title and starts loading an icon from assets in the background, and getIntent later
 * maps the tab's type to an activity class and packs its options into the intent. The static
 * isSupportedModule decides which type names become tabs, recording augmented reality presence as
 * a side effect, and getIconPath chooses the asset folder by screen density. setJson must be
 * called before getIntent, since both the type and the options come from the stored object.
 */
package com.fenlara.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RadioButton;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TabButton extends RadioButton {
    private static final String TAG = "TabButton";

    public static final String EXTRA_OPTIONS = "com.fenlara.extra.options";
    public static final String EXTRA_CLEARSTACK = "com.fenlara.extra.clearstack";

    private JSONObject json;
    /**
     * Holds either the options ref for ref-based types or a random UUID; TabBar.setSelected
     * compares against this value.
     */
    public String id = null;
    public String title = null;
    public boolean clearStack = false;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setJson(JSONObject json, boolean clearStack) {
        this.id = generateId(json);
        try {
            // Writes the id into the caller's object, so the definition that TabBar keeps carries
            // it too.
            json.put("id", this.id);
            this.json = json;
            // The title is looked up by device language, falling back to the language named by
            // R.string.default_lang. A missing "title" object throws and leaves title, clearStack
            // and the icon unset, although json is already stored by then.
            String lang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
            JSONObject title_json = json.getJSONObject("title");
            if(title_json.has(lang)) {
                this.title = title_json.optString(lang);
            } else {
                String default_lang = getContext().getResources().getString(R.string.default_lang);
                // optString yields an empty string when the fallback language is missing too.
                this.title = title_json.optString(default_lang);
            }

            setText(this.title);

            this.clearStack = clearStack;

            // An absent "icon" key yields an empty file name here.
            setIconImage(json.optString("icon"));


        } catch (JSONException e) {
            M2ALog.e(TAG, "Error setting JSON: "+e.getMessage());
        }
    }

    private void setIconImage(final String fileName){
        AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap=null;
            private Activity activity = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread; the context must be an Activity, or this cast throws
                // ClassCastException.
                activity = (Activity) getContext();

            }
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if(activity!=null) {
                        String url = "file:///android_asset/" + getIconPath(activity, fileName);
                        // Picasso's blocking get is used here because doInBackground runs off the
                        // UI thread. An IOException only logs and leaves bitmap null.
                        bitmap = Picasso.with(activity).load(url).get();
                    }
                } catch (IOException e) {
                    M2ALog.d(TAG, Log.getStackTraceString(e));
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(bitmap!=null){
                    BitmapDrawable image=new BitmapDrawable(getResources(), bitmap);
                    // Runs on the UI thread and places the icon above the text; when no bitmap
                    // loaded, the button keeps only its text.
                    setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                }
            }
        };
        task.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);



    }

    /**
     * Home, categoryLink and list tabs use options.ref as their id, so it stays the same across
     * calls. Every other type, or a missing ref, gets a fresh UUID on each call.
     */
    private String generateId(JSONObject j) {
        String id = null;
        String type = j.optString("type");

        // For these tab types, use the ref from the options as the ID
        if (type.equals(TabStyleBean.TYPE.home.name())
                || type.equals(TabStyleBean.TYPE.categoryLink.name())
                || type.equals(TabStyleBean.TYPE.list.name())) {
            JSONObject options = j.optJSONObject("options");
            if (options != null) {
                id = options.optString("ref", null);
            }
        }

        if (id == null) {
            id = UUID.randomUUID().toString();
        }

        return id;
    }

    @Nullable
    public Intent getIntent() {
        M2ALog.d(TAG, "getIntent()");

        // Stays null, and is returned as null, when the type has no mapped class.
        Intent intent = null;
        Class moduleClazz = retrieveModuleClass();
        if (moduleClazz != null) {
            // Any mapped class whose name contains MainMapActivity is swapped for M2AMapActivity.
            if (moduleClazz.getName().contains("MainMapActivity")) {
                moduleClazz = M2AMapActivity.class;
            }
            intent = new Intent(getContext(), moduleClazz);
            // Options are passed as a JSON string and include the "view" container id that TabBar
            // wrote. clearStack is added whether or not options exist.
            if (json.optJSONObject("options") != null) {
                intent.putExtra(TabButton.EXTRA_OPTIONS, json.optJSONObject("options").toString());
            }
            intent.putExtra(TabButton.EXTRA_CLEARSTACK, clearStack);
        }
        return intent;
    }

    /**
     * Every failure is logged and yields null: an unknown type, a null mapped class failing at
     * getName in the log call, or json not yet set.
     */
    @Nullable
    private Class retrieveModuleClass() {
        Class modulePath = null;
        try {
            M2ALog.d(TAG, "retrieveModuleClass()");
            String section = json.optString("type");
            TabStyleBean.TYPE mappedModule = TabStyleBean.TYPE.valueOf(section);
            modulePath = mappedModule.getMappedClass();
            M2ALog.d(TAG, String.format("retrieveModuleClass() for section: %s with mapped class: %s", section, modulePath.getName()));
        } catch (Exception e) {
            M2ALog.e(TAG, String.format("Error module not found: %s", Log.getStackTraceString(e)));
            modulePath = null;
        }

        return modulePath;
    }

    /**
     * Unknown names make valueOf throw, and the result is false. augReality also yields false but
     * stores its presence first, so calling this has a side effect for that type.
     */
    public static boolean isSupportedModule(@NonNull String sectionName) {
        boolean res = false;

        try {
            TabStyleBean.TYPE modules_config_mapping = TabStyleBean.TYPE.valueOf(sectionName);
            if (modules_config_mapping == TabStyleBean.TYPE.augReality) {
                //the AR tab itself is not shown; only its presence is stored
                MapStylePreferences.storeAugumentedRealityPresence(M2aApp.getInstance());
                res = false;
            } else {
                res = true;
            }

        } catch (IllegalArgumentException e) {
            M2ALog.w(TAG, String.format("%s isn't a compatible module", sectionName));
        }

        return res;
    }

    /**
     * Only the exact ldpi, mdpi and hdpi densities get their own folder; every other density, for
     * example 480 dpi, falls back to xhdpi. At 240 dpi, "a.png" gives "tabs/icons-hdpi/a.png".
     */
    @NonNull
    public static String getIconPath(Activity activity, String fileName) {
        String drawable = "xhdpi";
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            drawable = "ldpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            drawable = "mdpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            drawable = "hdpi";
        } else {
            drawable = "xhdpi";
        }

        String url = "tabs/icons-" + drawable + "/" + fileName;
        return url;
    }


}
