/*
 * Stand-in for the Google Maps Android API (a map renderer not served by any registry reachable here):
 * a support-library Fragment (usable from a layout's <fragment android:name="...SupportMapFragment">) whose
 * view is a blank frame. getMapAsync hands its one GoogleMap to the callback on the main thread, posted
 * once the fragment has a view, as the real fragment does when its map is ready.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (googleMap == null) {
            googleMap = new GoogleMap(inflater.getContext());
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postPendingCallbacks();
    }

    /**
     * No thread check here; the real getMapAsync throws when called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getView() != null) {
            postPendingCallbacks();
        }
    }

    private void postPendingCallbacks() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(googleMap);
                }
            }
        });
    }
}
