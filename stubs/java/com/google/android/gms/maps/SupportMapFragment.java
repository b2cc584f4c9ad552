// Stand-in for the Maps SDK's SupportMapFragment (the real one never calls onMapReady without Google
// Play services): a plain Fragment whose view is an empty FrameLayout that hosts the open info window,
// and which hands its one GoogleMap stand-in to every getMapAsync callback in an asynchronous message on the
// main thread (ahead of later posts, even while a view traversal holds the queue).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        Handler.createAsync(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new GoogleMap(requireContext(), this);
            callback.onMapReady(map);
        });
    }
}
