/*
 * Builds its map by loading a map controller fragment through reflection and adding it as a child,
 * passing along the pois, itineraries and optional style JSON from the argument Bundle.
 * newInstance packs the arguments, onCreate unpacks them, and onCreateView inflates fragment_map
 * and adds the controller into fl_map_container. If the map class cannot be found or invoked, the
 * error is logged and the layout is shown with no map. As ItemDetailLinkable and
 * MapInfoWindowDisplayable, it also looks items up by id in DataAdapter. It then either opens the
 * detail screen through MainActivity or builds an info overlay.
 */
package com.fenlara.lib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.view_holders.MapInfoOverlayViewHolder;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Fragment that hosts a {@link LMMapControllerFragment} showing the given pois and itineraries.
 */
public class M2AMapFragment extends Fragment implements ItemDetailLinkable, MapInfoWindowDisplayable {

    private static final String TAG = M2AMapFragment.class.getName();

    /**
     * Bundle keys shared by newInstance and onCreate; if one side is changed without the other,
     * onCreate reads null.
     */
    public static final String ARG_POIS = "arg_pois", ARG_MAP_STYLE_JSON = "arg_map_style_json", ARG_ITINERARIES = "arg_itineraries";

    private ArrayList<LMItineraryItem> itineraryList;
    private ArrayList<LMPoiItem> poiList;
    private String mapStyleJson;

    private LMMapControllerFragment mapControllerFragment;


    /**
     * mapStyleJson may be null. Because the values travel in the arguments Bundle, onCreate can
     * restore all three after the system recreates the fragment.
     */
    public static M2AMapFragment newInstance(ArrayList<LMPoiItem> pois, ArrayList<LMItineraryItem> itineraries, @Nullable String mapStyleJson) {
        M2AMapFragment fragment = new M2AMapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POIS, pois);
        args.putString(ARG_MAP_STYLE_JSON, mapStyleJson);
        args.putParcelableArrayList(ARG_ITINERARIES, itineraries);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three fields stay null and null lists are passed on to the map.
        if (getArguments() != null) {
            poiList = getArguments().getParcelableArrayList(ARG_POIS);
            itineraryList = getArguments().getParcelableArrayList(ARG_ITINERARIES);
            mapStyleJson = getArguments().getString(ARG_MAP_STYLE_JSON);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // The child transaction is only committed here. Commit is asynchronous, so the add runs
        // after onCreateView has returned the view that holds fl_map_container.
        bindMapFragment();
        return view;
    }


    /**
     * Retrieves the map fragment from the offline maps library and binds it to the fragment view.
     */
    private void bindMapFragment() {
        // Any reflection failure (missing class, missing method or an invoke error) is logged, and
        // mapControllerFragment is left unchanged; on first creation it stays null and no map is
        // added.
        try {
            this.mapControllerFragment = getMapControllerFragment(true, poiList, itineraryList, mapStyleJson);
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        if (this.mapControllerFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fl_map_container, mapControllerFragment).commit();
        }
    }

    /**
     * Only the offline branch exists, so with isMapOffline false this returns null.
     */
    @Nullable
    public LMMapControllerFragment getMapControllerFragment(boolean isMapOffline, ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, String mapStyleJson) throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        LMMapControllerFragment lmMapFragment = null;
        if (isMapOffline) {
            lmMapFragment = retrieveOfflineMapWithReflection(poiList, itineraryList, mapStyleJson);
        }

        return lmMapFragment;
    }

    /**
     * Retrieves the offline map fragment through Reflection.
     *
     * @return The offline map fragment.
     */
    @Nullable
    public static LMMapControllerFragment retrieveOfflineMapWithReflection(ArrayList<LMPoiItem> poiList, ArrayList<LMItineraryItem> itineraryList, String mapStyleJson) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // The class is resolved by name at run time, so there is no compile-time dependency on it;
        // ClassNotFoundException is thrown when it is not on the classpath.
        Class<?> offMapClass = Class.forName("it.lastminute.offlinemaps.fragments.OfflineMapFragment");
        // The target must be a public newInstance(ArrayList, ArrayList, String), because getMethod
        // finds only public methods.
        Method methodNewInstance = offMapClass.getMethod("newInstance", ArrayList.class, ArrayList.class, String.class);
        // The receiver is null because newInstance is static. The result is cast, so any other
        // return type gives ClassCastException.
        return (LMMapControllerFragment) methodNewInstance.invoke(null, poiList, itineraryList, mapStyleJson);
    }

    /**
     * The item lookup runs in doInBackground, off the main thread, and onPostExecute then runs on
     * the main thread to open the item.
     */
    @Override
    public void linkOnItemDetail(final String id) {
        AsyncTask task = new AsyncTask() {
            private Item item;

            @Override
            protected Object doInBackground(Object[] params) {
                item = DataAdapter.getInstance(M2aApp.getInstance()).getItem(id);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The hosting activity's parent is cast to MainActivity, so it must be one. If the
                // fragment is detached or its activity has no parent, nothing is shown.
                if (getActivity() != null && getActivity().getParent() != null) {
                    ((MainActivity) (getActivity().getParent())).showGenericItem(item);
                }
            }
        };
        task.execute();
    }

    /**
     * Unlike linkOnItemDetail, this reads the database on the calling thread. It returns null when
     * the fragment has no activity.
     */
    @Nullable
    @Override
    public MapInfoOverlayViewHolder getInfoWindow(LMPoiItem info) {
        FragmentActivity activity = getActivity();
        MapInfoOverlayViewHolder overlay = null;
        if (activity != null) {

            Item item = DataAdapter.getInstance(activity).getItem(info.getMyId());
            overlay = MapInfoOverlayViewHolder.Builder.build(activity);
            overlay.fill(item);
        }
        return overlay;
    }
}
