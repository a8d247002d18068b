/*
 * Lets the user pick a place near the device and returns it as this activity's result. The first
 * location fix builds a static map URL and runs a VK places.search around it; the results fill the
 * adapter. With an empty query a made-up first entry stands for the current position, and its
 * title is filled in later by reverse geocoding. Typing in the search view re-runs the search with
 * that text. Picking an entry that has a VK id returns it at once. The made-up entry is first
 * registered with places.add, named by its title or a geocoded address, and the id that call
 * returns is sent back.
 */
package com.app.vfeed.post.location;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.googleModel.Google;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class LocationAddActivity extends SlideMenuActivity {
    private LocationAdapter adapter;
    /**
     * Result code passed to setResult in intentClick.
     */
    private final int RESULT_LOCATION = 1112;
    private boolean search;
    /**
     * Result bundle keys; LOCATION_ID also serves as the type of the attachment added in
     * intentClick.
     */
    private final String LOCATION_TITLE = "location_title",
            LOCATION_ID = "location_id",TITLE = "title",
            DISTANCE = "distance";
    private ArrayList<Map<String,String>> data;
    private LocationManager mLocationManager;
    private LocationListener locationListener;
    /**
     * Latest fix written by the location listener; the click handler, search and VK calls read
     * their coordinates from it.
     */
    private Location location;
    private String mapUrl;
    private ArrayList<AttachmentModel> attaches;
    /**
     * Holds the most recent geocoding subscription so onDestroy can dispose it; each call to
     * getGoogleAddress replaces it.
     */
    private Disposable getGoogleAddress;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_add_activity);
        ButterKnife.bind(LocationAddActivity.this);
        initSlideMenu(R.color.transparent,R.color.transparent);
        Bundle bundle = getIntent().getExtras();
        // Without extras, attaches stays null and intentClick creates a new list.
        if(getIntent().getExtras() != null) {
            attaches = (ArrayList<AttachmentModel>)bundle.getSerializable("model");
        }
        setAdapter();

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the listener stops location callbacks from reaching this activity after it
        // is destroyed.
        if(mLocationManager != null) {
            if(locationListener != null) mLocationManager.removeUpdates(locationListener);
            mLocationManager = null;
        }
        if(getGoogleAddress !=null){
            getGoogleAddress.dispose();
        }
    }

    private void setAdapter(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setLayoutManager(manager);
        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setClick(locationModel -> {
            // An empty id marks the made-up current-position entry, which needs a VK place created
            // before it can be returned; an empty title means the geocoded address has not arrived
            // yet, so it is fetched here.
            if(locationModel.getIds().equals("")){
                showProgressDialog(true);
                if(!locationModel.getTitles().equals(""))
                setVKLocationId(locationModel.getTitles(),id -> intentClick(locationModel.getTitles(),id,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude())));
                else getGoogleAddress(location.getLatitude(), location.getLongitude(), addressStr -> setVKLocationId(addressStr,id -> intentClick(addressStr,id,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()))));
            }else  intentClick(locationModel.getTitles(),locationModel.getIds(),locationModel.getLat(),locationModel.getLon());
        });
        // The progress bar is hidden again in getData's onComplete.
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // The listener runs this callback on every location update, so each new fix reloads the
        // map and the unfiltered list.
        getLocation(location -> {
            if(mapUrl!=null) adapter.setUrl(mapUrl);
            getData(location,"",locationModels -> {
                adapter.setData(locationModels,false);
            });
        });
    }

    /**
     * Runs VK places.search around the given point with q as the text filter, converts each item
     * that has an id into a LocationModel, hides the progress bar and passes the list to result.
     * An empty q also puts a current-position entry first and then asks for its street address. A
     * JSONException is printed and result is not called.
     */
    private void getData(Location location,String q, Result result){
        VKRequest request = new VKRequest("places.search",
                VKParameters.from("latitude", location.getLatitude(),
                        "longitude", location.getLongitude(),
                        "q",q,
                        "radius",3));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<LocationModel> locationModels = new ArrayList<LocationModel>();
                    if(q.length() == 0) {
                       locationModels.add(new LocationModel());
                       locationModels.get(0).setTitles("");
                       locationModels.get(0).setDistances("");
                       locationModels.get(0).setIds("");
                       locationModels.get(0).setLat(String.valueOf(location.getLatitude()));
                       locationModels.get(0).setLon(String.valueOf(location.getLongitude()));
                       // -1 is below any real distance, so the adapter's sort keeps this entry
                       // first and its accent tint lands on it.
                       locationModels.get(0).setSortDistanse(-1);
                    }
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i=0;i<items.length();i++){
                        if(!items.getJSONObject(i).isNull("id")) {
                            locationModels.add(new LocationModel());
                            int position = locationModels.size()-1;
                            locationModels.get(position).setTitles(items.getJSONObject(i).getString("title"));
                            // The raw distance is used twice: formatted here for display and
                            // stored below as the sort key.
                            String dist = distanceChange(items.getJSONObject(i).getInt("distance"));
                            if(!items.getJSONObject(i).isNull("address"))
                                dist += ", "+items.getJSONObject(i).getString("address");
                            locationModels.get(position).setDistances(dist);
                            locationModels.get(position).setIds(items.getJSONObject(i).getString("id"));
                            locationModels.get(position).setLat(items.getJSONObject(i).getString("latitude"));
                            locationModels.get(position).setLon(items.getJSONObject(i).getString("longitude"));
                            locationModels.get(position).setSortDistanse(items.getJSONObject(i).getInt("distance"));
                        }
                    }
                    findViewById(R.id.pb).setVisibility(View.GONE);
                    if(q.length() == 0){
                    }
                    // The list is shown before geocoding, so the first row's title stays empty
                    // until getFirstTitles sets it and redraws.
                    result.onResult(locationModels);
                    if(q.length() == 0){
                        getFirstTitles(locationModels);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }

        });
    }

    /**
     * Puts the geocoded street address into the first entry and pushes the same list back to the
     * adapter. The "..." placeholder means no street address was found, and the empty title is
     * then left alone.
     */
    private void getFirstTitles(ArrayList<LocationModel> locationModels){
        if(locationModels.size()>0&& location!=null){
            getGoogleAddress(location.getLatitude(), location.getLongitude(), addressStr -> {
                if(!addressStr.equals("...")){
                    locationModels.get(0).setTitles(addressStr);
                    adapter.setData(locationModels,false);
                }
            });
        }
    }

    /**
     * Appends a location attachment with the chosen coordinates to the incoming attachment list,
     * returns the title, the VK id and the full list under "model" with RESULT_LOCATION, then
     * closes.
     */
    private void intentClick(String title,String id,String lat,String lon){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        AttachmentModel model = new AttachmentModel();
        model.setType(LOCATION_ID);
        model.setLatitude(lat);
        model.setLongitude(lon);
        if(attaches == null) attaches = new ArrayList<>();
        attaches.add(model);
        bundle.putString(LOCATION_TITLE, title);
        bundle.putString(LOCATION_ID, id);
        bundle.putSerializable("model",attaches);
        intent.putExtras(bundle);
        setResult(RESULT_LOCATION,intent);
        finish();
    }

    /**
     * Creates a VK place at the current fix, with the title used as both name and address, and
     * hands the new id to setIdResult. A JSON error is printed and the callback is not called.
     */
    private void setVKLocationId(String title,SetIdResult setIdResult){
        VKRequest request = new VKRequest("places.add",
                VKParameters.from("latitude",location.getLatitude(),
                        "longitude", location.getLongitude(),
                        "title",title,
                        "address",title));
        request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        setIdResult.onSuccess(response.json.getJSONObject("response").getString("id"));
                    } catch (JSONException e) {e.printStackTrace();}
                }
                @Override
                public void onError(VKError error) {
                    // on error code 6 the request is retried after a second
                    if(error.toString().contains("code: 6")){
                        new Handler().postDelayed(() -> setVKLocationId(title,setIdResult),1000);
                    }
                    super.onError(error);
                }
        });
        hideProgressDialog();
    }

    /**
     * The first call creates the manager and, if either location permission is granted, registers
     * one listener with both the network and GPS providers; locationChange then runs only from the
     * listener when an update arrives. Later calls pass on the stored fix at once, or do nothing
     * if there is none. Without permission the callback never runs.
     */
    private void getLocation(LocationChange locationChange){
        if(mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location newLocation) {
                        location = newLocation;
                        // Centres the map and its marker on the fix; the size is the screen width
                        // by 200 dp converted to pixels.
                        mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + location.getLatitude() + "," + location.getLongitude() +
                                "&zoom=17&size=" + DisplayMetrics.getWidth() + "x" + new PxToDp().dpToPx(LocationAddActivity.this,200) + "&maptype=roadmap&markers=color:red%7Clabel:S%7C" + location.getLatitude() + "," + location.getLongitude();
                        locationChange.get(location);
                    }
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                    @Override
                    public void onProviderEnabled(String provider) {

                    }
                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };
                // Updates are limited to at most one per 100000 ms and one per 100000 m of
                // movement.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 100000, locationListener);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 100000, locationListener);
                mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else {
            if(location != null){
                locationChange.get(location);
            }
        }
    }

    /**
     * For example, 2500 gives "2 км, 500 м.", while exactly 1000 gives "1000 м." because the test
     * is strict.
     */
    private String distanceChange(int distance){
        if(distance > 1000) return distance/1000+" км, "+distance%1000+" м.";
        return distance+" м.";
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // search is true for any non-empty text; the adapter uses it to skip the first-row
                // accent.
                search  = false;
                if(newText.length()>0) search = true;
                if(location != null) {
                    getData(location, newText, locationModels -> {
                        adapter.setData(locationModels, search);
                    });
                }else {
                    getLocation(location -> {
                        getData(location, "", locationModels -> {
                            adapter.setData(locationModels, search);
                        });
                    });

                }
                // The map header is hidden while text is entered and restored when it is cleared;
                // mapUrl may still be null then.
                if(newText.length()>0) adapter.setUrl(null);
                else adapter.setUrl(mapUrl);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a Retrofit client on each call and reverse-geocodes the point with results in
     * Russian. The first result's formatted address is returned only if its types include
     * "street_address"; otherwise the callback gets "...". On a network or parse error the stack
     * trace is printed, the progress dialog is hidden and the callback is not called.
     */
    private void getGoogleAddress(double lat,double lng,ResultResponse resultResponse){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://maps.googleapis.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        getGoogleAddress = retrofit.create(GetDataRetrofit.class)
                .getDistance(String.valueOf(lat)+","+String.valueOf(lng),"ru")
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(google -> {
                    if(google.getResults() !=null && google.getResults().size()>0
                            && google.getResults().get(0).getTypes().size()>0) {
                        for (int i = 0; i < google.getResults().get(0).getTypes().size(); i++){
                            if(google.getResults().get(0).getTypes().get(i).equals("street_address")){
                                resultResponse.onResult(google.getResults().get(0).getFormattedAddress());
                                return;
                            }
                        }
                    }
                    resultResponse.onResult("...");
                },e -> {
                    e.printStackTrace();
                    hideProgressDialog();
                });
    }

    /**
     * Receives each location fix from getLocation.
     */
    private interface LocationChange{
        void get(Location location);
    }

    /**
     * Receives the place list built by getData.
     */
    private interface Result{
        void onResult(ArrayList<LocationModel> locationModels);
    }
    /**
     * Receives the id of a place created by setVKLocationId.
     */
    private interface SetIdResult{
        void onSuccess(String ids);
    }

    /**
     * Receives the geocoded address or the "..." placeholder.
     */
    private interface ResultResponse{
        void onResult(String address);
    }

    /**
     * Retrofit interface for the geocoding endpoint: latlng is "lat,lng" and language picks the
     * result language.
     */
    private interface GetDataRetrofit {
        @GET("/maps/api/geocode/json")
        Observable<Google> getDistance(@Query("latlng") String latLng,
                                       @Query("language") String language);
    }


}
