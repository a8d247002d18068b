/*
 * Shows videos from the user's VK favourites, or search results when a query is set, as a paged
 * list backed by VideoAdapter. setAdapter installs an endless-scroll listener and loads offset 0
 * with an empty query. getData picks fave.getVideos or video.search depending on the query and
 * stores the query in q so later pages reuse it. It turns each item into an AttachmentModel with a
 * thumbnail, access key, duration, title, view count and an author name resolved from the
 * response's profiles and groups. Offset 0 replaces the list; other offsets append.
 */
package com.app.vfeed.section.favorites;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.section.video.VideoAdapter;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaveVideoFragment extends Fragment {
    /**
     * ButterKnife fills these fields in onCreateView; they are null before that.
     */
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;
    private VideoAdapter adapter;
    /**
     * Holds the last query passed to getData, which onLoadMore reuses for later pages. It is null
     * until the first getData call sets it to an empty string.
     */
    private String q;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        ButterKnife.bind(this, view);
        setAdapter();
        return view;
    }

    private void getData(final int offset, @NonNull final String q) {
        // The query is stored before the request, so pages triggered by scrolling use the same
        // query even before this response arrives.
        this.q = q;
        String req = "fave.getVideos";
        // No count is passed, so the page size is whatever the service returns.
        String[] param = new String[]{"offset", String.valueOf(offset), "extended", "1"};
        // Any non-empty query switches to video.search and adds q. For example, "cats" sends
        // offset, extended=1 and q=cats.
        if (q.length() > 0) {
            req = "video.search";
            param = new String[]{"offset", String.valueOf(offset), "extended", "1", "q", q};
        }
        // VKParameters.from takes alternating keys and values.
        VKRequest request = new VKRequest(req, VKParameters.from(param));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonObject = response.json.getJSONObject("response");
                    ArrayList<String> profilesIds = new ArrayList<>();
                    ArrayList<String> profilesNames = new ArrayList<>();
                    // Profiles and groups go into one id/name list, profiles first. Group ids are
                    // stored with a leading minus so they compare directly with the owner id.
                    if (!jsonObject.isNull("profiles")) {
                        JSONArray profiles = jsonObject.getJSONArray("profiles");
                        for (int i = 0; i < profiles.length(); i++) {
                            profilesIds.add(profiles.getJSONObject(i).getString("id"));
                            profilesNames.add(profiles.getJSONObject(i).getString("first_name") + " " + profiles.getJSONObject(i).getString("last_name"));
                        }
                    }
                    if (!jsonObject.isNull("groups")) {
                        JSONArray groups = jsonObject.getJSONArray("groups");
                        for (int i = 0; i < groups.length(); i++) {
                            profilesIds.add("-" + groups.getJSONObject(i).getString("id"));
                            profilesNames.add(groups.getJSONObject(i).getString("name"));
                        }
                    }

                    // items is required; without it the request throws and the page is dropped.
                    JSONArray items = jsonObject.getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        models.add(new AttachmentModel());
                        // The thumbnail prefers photo_800 and falls back to photo_320. With
                        // neither, no URL is set.
                        if (!items.getJSONObject(i).isNull("photo_800"))
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_800"));
                        else if (!items.getJSONObject(i).isNull("photo_320"))
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_320"));
                        // The access key gets a leading underscore, so abc becomes _abc. A missing
                        // key stores an empty string.
                        if (!items.getJSONObject(i).isNull("access_key"))
                            models.get(models.size() - 1).setVideoAccessKey("_" + items.getJSONObject(i).getString("access_key"));
                        else
                            models.get(models.size() - 1).setVideoAccessKey("");
                        models.get(models.size() - 1).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                        models.get(models.size() - 1).setId(items.getJSONObject(i).getString("id"));
                        // The attachment id is video plus owner and id. For example, owner -5 and
                        // id 7 give video-5_7.
                        models.get(models.size() - 1).setAttachment("video" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                        // duration, title and views are required; if any is missing, the item
                        // throws and the whole page is dropped.
                        models.get(models.size() - 1).setDuration(new DurationChange().get(items.getJSONObject(i).getInt("duration")));
                        models.get(models.size() - 1).setNameText(items.getJSONObject(i).getString("title"));
                        models.get(models.size() - 1).setViews(items.getJSONObject(i).getInt("views"));
                        // Author name comes from the profile or group matching the owner id
                        for (int j = 0; j < profilesIds.size(); j++) {
                            // Owner -5 matches group 5 and owner 5 matches profile 5. With no
                            // match, no author is set.
                            if (profilesIds.get(j).equals(items.getJSONObject(i).getString("owner_id"))) {
                                models.get(models.size() - 1).setAuthor(profilesNames.get(j));
                                break;
                            }
                        }
                    }

                    // Offset 0 replaces the list, and scroll-triggered pages append.
                    if (offset == 0)
                        setData(models);
                    else
                        addData(models);
                } catch (JSONException e) {
                    // Parse errors are only logged and leave the list unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Errors that arrive after the fragment has detached are ignored.
                if (isAdded()) {
                    // Retry the same request a second later on error code 6
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getData(offset, q), 1000);
                    // The base listener's handler still runs, whether or not a retry was
                    // scheduled. A retry that fails with the same code schedules another one with
                    // the same offset and query.
                    super.onError(error);
                }
            }
        });
    }


    /**
     * Sets up the list once per view and starts with the favourites, using an empty query.
     */
    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next offset is the row count, and the stored query keeps search pages in
                // search mode.
                getData(adapter.getItemCount(), q);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down hides the floating button; any other delta shows it.
                if (dy > 0)
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                else if (dy <= 0)
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
            }
        });
        // An empty query selects fave.getVideos.
        getData(0, "");
    }

    /**
     * Appends a page without touching the empty-state text.
     */
    private void addData(ArrayList<AttachmentModel> models) {
        adapter.addData(models);
    }

    /**
     * Replaces the list and shows the empty-state text when no rows remain, for example when there
     * are no favourite videos or a search finds nothing.
     */
    private void setData(ArrayList<AttachmentModel> models) {
        adapter.setData(models);
        if (adapter.getItemCount() == 0)
            noOrdersText.setVisibility(View.VISIBLE);
        else
            noOrdersText.setVisibility(View.GONE);
    }
}
