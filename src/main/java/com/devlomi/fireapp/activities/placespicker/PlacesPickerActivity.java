/*
 * Wires a RecyclerView of places to PlacesPickerViewModel's LiveData streams. On each start, a
 * location permission check leads to requestCurrentLocation. The location that comes back is fed
 * to the view model as the picked point, and the places it then publishes replace the list. A
 * GPS-off event shows a notice, which the next location hides again. The tapped place goes back to
 * the caller in the result intent, and the screen ends.
 */
package com.devlomi.fireapp.activities.placespicker;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.paki.fireapp.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Lists the places near the current location; the tapped one is returned as EXTRA_PLACE.
 */
public class PlacesPickerActivity extends CoroutineScopedActivity {
    public static final String EXTRA_PLACE = "extra-place";
    /**
     * Request code compared in onRequestPermissionsResult to recognise this permission answer.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified, rather
     * than a new list being handed over.
     */
    private final List<Place> places = new ArrayList<>();
    private PlacesPickerViewModel viewModel;
    private PlacesAdapter adapter;
    private View tvGpsDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_picker);
        tvGpsDisabled = findViewById(R.id.tv_gps_disabled);

        adapter = new PlacesAdapter(this, places);
        adapter.setListener(new PlacesAdapter.OnPlaceClickListener() {
            @Override
            public void onPlaceClick(View view, Place place) {
                // The place travels as an Intent extra, so the caller reads it back under
                // EXTRA_PLACE.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
                finish();
            }
        });
        RecyclerView rvPlaces = findViewById(R.id.rv_places);
        rvPlaces.setLayoutManager(new LinearLayoutManager(this));
        rvPlaces.setAdapter(adapter);

        // Created in onCreate because onStart, which always runs after it, calls
        // requestCurrentLocation on it.
        viewModel = new PlacesPickerViewModel(this, this);
        // Observers are tied to this activity's lifecycle, so they receive values only while it is
        // started and are dropped when it is destroyed.
        viewModel.getGpsDisabledEvent().observe(this, new Observer<Unit>() {
            @Override
            public void onChanged(Unit unit) {
                tvGpsDisabled.setVisibility(View.VISIBLE);
            }
        });
        // The current location is taken as the picked point.
        viewModel.getCurrentLocation().observe(this, new Observer<LatLng>() {
            @Override
            public void onChanged(LatLng latLng) {
                // A location arriving hides any earlier GPS-disabled notice.
                tvGpsDisabled.setVisibility(View.GONE);
                viewModel.onLatLngPicked(latLng);
            }
        });
        viewModel.getPlaces().observe(this, new Observer<List<Place>>() {
            @Override
            public void onChanged(List<Place> found) {
                // Each result fully replaces the shown places; an empty result empties the list.
                places.clear();
                places.addAll(found);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so coming back to the screen asks for a fresh location. Without
        // the permission, the system prompt is shown and its answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            viewModel.requestCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant retries the request. A denial, or a cancelled prompt with empty
        // grantResults, does nothing more.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewModel.requestCurrentLocation();
        }
    }
}
