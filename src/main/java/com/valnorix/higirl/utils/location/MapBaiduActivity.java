/*
 * Runs the place picker: it reads the current and previously picked places from the intent, fills
 * a single-choice list, then asks PoiSearcher for places near a centre point and appends them.
 * places and labels are parallel lists, added to together by addPlace, so a row's position indexes
 * both. After each load, showPlaces refreshes the adapter and re-checks the row matching the
 * earlier pick. A tap ends the screen with that row's place. initViews relies on getViews having
 * set listView and on getIntentData having read both places.
 */
package com.valnorix.higirl.utils.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a post. The list starts with the current location (the city) and goes on with
 * the places around it that the server knows (place/around); the place picked before is checked.
 * Tapping a row returns it to the caller as the Parcelable "select_poi" of the Bundle extra "data"
 * (RESULT_OK); back returns nothing.
 */
public class MapBaiduActivity extends BaseActivity {

    /**
     * The same extra names are used when opening the screen and, for "select_poi", inside the
     * returned Bundle.
     */
    private static final String EXTRA_CURRENT = "current_poi";
    private static final String EXTRA_SELECTED = "select_poi";

    private HPoiInfo currentPoi;
    private HPoiInfo selectedPoi;
    /**
     * Row i of the list shows labels.get(i) and returns places.get(i). Both lists only grow, and
     * only through addPlace.
     */
    private final List<HPoiInfo> places = new ArrayList<HPoiInfo>();
    private final List<String> labels = new ArrayList<String>();

    private ListView listView;
    private ArrayAdapter<String> adapter;

    /**
     * Opens the picker for a result. current is where the user is (may be null: then only the
     * place picked before is listed), selected the place picked before (may be null).
     */
    public static void launch(Activity activity, HPoiInfo current, HPoiInfo selected, int requestCode) {
        Intent intent = new Intent(activity, MapBaiduActivity.class);
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_map_pick);
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.map_pick_title);
        listView = (ListView) findViewById(R.id.map_poi_list);
    }

    @Override
    protected void getIntentData() {
        currentPoi = getIntent().getParcelableExtra(EXTRA_CURRENT);
        selectedPoi = getIntent().getParcelableExtra(EXTRA_SELECTED);
    }

    @Override
    protected void initViews() {
        // The adapter holds the labels list itself, so rows added later appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // Only one starting row is added. When a current place exists, the earlier pick gets no
        // row of its own and is checked only if a nearby result has the same name and address.
        if (currentPoi != null) {
            addPlace(currentPoi);
        } else if (selectedPoi != null) {
            addPlace(selectedPoi);
        }
        showPlaces();
        // Nearby places are searched around the current place, or around the earlier pick when
        // there is no current one. With neither, the list stays empty.
        HPoiInfo center = currentPoi != null ? currentPoi : selectedPoi;
        if (center != null) {
            loadNearby(center);
        }
    }

    @Override
    protected void setListeners() {
        finishOnHeadLeft();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes places directly, which holds because addPlace keeps places and
                // labels in step.
                returnPlace(places.get(position));
            }
        });
    }

    private void loadNearby(final HPoiInfo center) {
        showDialog();
        new PoiSearcher(this).requestNearby(center.latitude, center.longitude, new ApiCallback<PoiResponse>() {
            @Override
            public void onComplete(PoiResponse response) {
                dismissDialog();
                // An empty answer only closes the dialog, and the starting row stays alone.
                if (response == null || response.items == null) {
                    return;
                }
                for (PoiResponse.PoiItem item : response.items) {
                    HPoiInfo poi = new HPoiInfo();
                    poi.name = item.name;
                    poi.address = item.address;
                    // Nearby rows take the centre's city and oldAddress, since the search answer
                    // carries only name, address and coordinates.
                    poi.city = center.city;
                    poi.oldAddress = center.oldAddress;
                    // Coordinates arrive as text. Empty or malformed values become 0.
                    poi.latitude = FormatUtils.parseCoordinate(item.latitude);
                    poi.longitude = FormatUtils.parseCoordinate(item.longitude);
                    addPlace(poi);
                }
                showPlaces();
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                // A failed search keeps the starting row, so the user can still pick it.
                AppToast.showShortToast(getString(R.string.map_pick_load_failed));
            }
        });
    }

    private void addPlace(HPoiInfo poi) {
        places.add(poi);
        // A row without a name falls back to the city, with the address on a second line. For
        // example, an empty name, city "X" and address "Y" give "X\nY".
        String label = TextUtils.isEmpty(poi.name) ? poi.city : poi.name;
        if (!TextUtils.isEmpty(poi.address)) {
            label = label + "\n" + poi.address;
        }
        labels.add(label == null ? "" : label);
    }

    /** Refreshes the rows and checks the one of the place picked before. */
    private void showPlaces() {
        // Checking must follow the refresh, so the adapter already holds the rows before one of
        // them is checked.
        adapter.notifyDataSetChanged();
        if (selectedPoi == null) {
            return;
        }
        for (int i = 0; i < places.size(); i++) {
            HPoiInfo poi = places.get(i);
            // Places are matched by name and address, not by object, because the earlier pick
            // arrived through a parcel as a new instance. Only the first match is checked.
            if (TextUtils.equals(poi.name, selectedPoi.name) && TextUtils.equals(poi.address, selectedPoi.address)) {
                listView.setItemChecked(i, true);
                break;
            }
        }
    }

    private void returnPlace(HPoiInfo poi) {
        Bundle bundle = new Bundle();
        // The place is nested in a Bundle under "data", so the caller has to unwrap that Bundle
        // before reading "select_poi".
        bundle.putParcelable(EXTRA_SELECTED, poi);
        Intent data = new Intent();
        data.putExtra("data", bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
