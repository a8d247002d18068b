/*
 * Lists videos in a RecyclerView: the owner's own videos through video.get for
 * VideoData.getOwnerId(), or video.search results once the search box holds text. getData builds
 * the request, turns profiles and groups into an id-to-name lookup, and converts each item into an
 * AttachmentModel. It then either replaces the adapter's list (offset 0) or appends a page. The
 * field q holds the latest query; scrolling reuses it to page further, and responses for an older
 * query are dropped. Scrolling also hides or shows the hosting PlayerBaseActivity's floating
 * button.
 */
package com.app.vfeed.section.video;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAddedFragment extends Fragment {

    private VideoAdapter adapter;
    /**
     * Latest query, with "" meaning the owner's own list; set at the start of every getData call.
     */
    private String q;

    @BindView(R.id.recycler) RecyclerView recyclerView;
    @BindView(R.id.noOrdersText) TextView noOrdersText;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.recycler_view, null);
        ButterKnife.bind(this ,view);
        // Stays visible until the first response matching the current query arrives.
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        setAdapter();
        return view;
    }

    /**
     * offset counts items already loaded, not pages; q must be non-null, and "" means no search.
     */
    private void getData(final int offset, final @NonNull String q){
        this.q = q;
        String req = "video.get";
        String [] param = {"offset", String.valueOf(offset), "extended", "1", "owner_id", VideoData.getOwnerId()};
        // The search request carries no owner_id, so its results are not limited to the owner.
        if(q.length() > 0) {
            req = "video.search";
            param = new String[]{"offset", String.valueOf(offset), "extended", "1", "q", q};
        }

        VKRequest request = new VKRequest(req, VKParameters.from(param));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Compares against the query of the newest call. If the user types "ca" and then
                // "cat", two requests fire, and a late "ca" response is discarded so it cannot
                // overwrite the "cat" results.
                if (!q.equals(VideoAddedFragment.this.q)) {
                    return;
                }
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = response.json.getJSONObject("response");
                    // These two parallel lists act as a map from owner id to display name;
                    // profiles keep their plain id.
                    ArrayList<String> profilesIds = new ArrayList<>();
                    ArrayList<String> profilesNames = new ArrayList<>();
                    if(!jsonObject.isNull("profiles")) {
                        JSONArray profiles = jsonObject.getJSONArray("profiles");
                        for (int i = 0; i < profiles.length(); i++) {
                            profilesIds.add(profiles.getJSONObject(i).getString("id"));
                            profilesNames.add(profiles.getJSONObject(i).getString("first_name") + " " + profiles.getJSONObject(i).getString("last_name"));
                        }
                    }

                    if(!jsonObject.isNull("groups")) {
                        JSONArray groups = jsonObject.getJSONArray("groups");
                        for (int i = 0; i < groups.length(); i++) {
                            profilesIds.add("-" + groups.getJSONObject(i).getString("id"));
                            profilesNames.add(groups.getJSONObject(i).getString("name"));
                        }
                    }

                    JSONArray items = jsonObject.getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    // Exactly one model is added per item, so models.get(i) always refers to the
                    // model for items[i].
                    for (int i = 0; i < items.length(); i++) {
                        models.add(new AttachmentModel());
                        // The preview URL prefers the largest size present, from photo_800 down to
                        // photo_130; if none is present the URL stays unset.
                        if(!items.getJSONObject(i).isNull("photo_800")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_800"));
                        } else if(!items.getJSONObject(i).isNull("photo_640")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_640"));
                        } else if(!items.getJSONObject(i).isNull("photo_320")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_320"));
                        } else if(!items.getJSONObject(i).isNull("photo_130")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_130"));
                        }
                        if(!items.getJSONObject(i).isNull("access_key")) {
                            // Stored with a leading underscore, for example "_abc", and as "" when
                            // the item has no key.
                            models.get(i).setVideoAccessKey("_" + items.getJSONObject(i).getString("access_key"));
                        } else {
                            models.get(i).setVideoAccessKey("");
                        }
                        models.get(i).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                        models.get(i).setId(items.getJSONObject(i).getString("id"));
                        // For owner -42 and id 7 this gives "video-42_7".
                        models.get(i).setAttachment("video"  +items.getJSONObject(i).getString("owner_id") + "_"  +items.getJSONObject(i).getString("id"));
                        models.get(i).setDuration(new DurationChange().get(items.getJSONObject(i).getInt("duration")));
                        models.get(i).setNameText(items.getJSONObject(i).getString("title"));
                        models.get(i).setViews(items.getJSONObject(i).getInt("views"));
                        // Linear scan where the first matching id wins; an owner with no match
                        // leaves the author unset.
                        for(int j = 0; j < profilesIds.size(); j++) {
                            // Group ids are listed with their minus sign, so owner -42 matches
                            // group 42 and owner 42 matches profile 42.
                            if(profilesIds.get(j).equals(items.getJSONObject(i).getString("owner_id"))) {
                                models.get(i).setAuthor(profilesNames.get(j));
                                break;
                            }
                        }
                    }
                    // Offset 0 means a fresh list, either the first load or a new query; any other
                    // offset is a further page.
                    if(offset == 0){
                        setData(models);
                    } else {
                        addData(models);
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the adapter's current list unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAdapter() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        this.adapter = new VideoAdapter(false);
        recyclerView.setAdapter(adapter);
        // The next offset is the number of rows already shown: with 20 rows loaded, the next
        // request asks for offset 20 under the current query.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override public void onLoadMore(final int page, final int totalItemsCount) {
                getData(adapter.getItemCount(), q);
            }
            @Override public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down (dy > 0) hides the floating button and any other scroll shows it;
                // the host activity is cast to PlayerBaseActivity for this.
                if(dy>0)
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                else
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
            }
        });

        // Initial load of the owner's videos from offset 0.
        getData(0, "");
    }

    private void addData(ArrayList<AttachmentModel> models) {
        adapter.addData(models);
    }

    private void setData(ArrayList<AttachmentModel> models) {
        adapter.setData(models);
        // The empty-state text changes only on full replacements; appended pages never change it.
        if(adapter.getItemCount() == 0) {
            noOrdersText.setVisibility(View.VISIBLE);
        } else {
            noOrdersText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's menu inflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (null!=searchManager ) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling; results
                // already follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change starts a new request from offset 0; clearing the text returns
                // to the owner's list because "" selects video.get.
                getData(0, newText);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Withdraws the fragment's options-menu contribution as it is destroyed.
        setHasOptionsMenu(false);
    }
}
