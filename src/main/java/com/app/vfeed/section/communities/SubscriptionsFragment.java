/*
 * Lists the communities a user is subscribed to, using the VK users.getSubscriptions request, 20
 * rows per page, in a GroupsAdapter. onCreateView reads the owner id from the fragment arguments
 * before initUI, because every getData call sends that id. The first page replaces the adapter
 * contents and each later page, triggered by endless scrolling, is appended. Tapping a row opens
 * ClickUser with the row id prefixed by a minus sign.
 */
package com.app.vfeed.section.communities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SubscriptionsFragment extends BaseFragment {
    @BindView(R.id.recycler)        RecyclerView recyclerView;

    private View view;
    private GroupsAdapter adapter;
    private String ownerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Подписки");

        // Must run before initUI, since the first getData call in initUI already sends ownerId;
        // the arguments bundle has to be present.
        ownerId = getArguments().getString("id");

        view = inflater.inflate(R.layout.recycler_view, container, false);
        ButterKnife.bind(this, view);

        initUI();

        return view;
    }




    private void initUI() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        adapter = new GroupsAdapter(0);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // More pages load only once at least 20 items are counted. The offset is the
                // current item count, so 40 loaded rows give offset 40.
                if (totalItemsCount >= 20)
                    getData(adapter.getItemCount());
            }
        });

        showPb();
        // Offset 0 marks the first page, so onComplete replaces the adapter data instead of
        // appending.
        getData(0);

        adapter.setClickListener(user -> {
            // The id is passed as a string with a leading minus sign, so id 123 becomes "-123".
            new ClickUser(getActivity(), "-" + user.getId());
        });
    }

    /**
     * Requests up to 20 extended entries starting at offset and turns each item into a User. The
     * offset decides whether setData or addData receives them.
     */
    private void getData(int offset) {
        VKRequest request = new VKRequest("users.getSubscriptions", VKParameters.from(
                "user_id", ownerId,
                "extended", "1",
                "count", 20,
                "offset", offset,
                "fields", "start_date"));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                ArrayList<User> users = new ArrayList<>();

                try {
                    // Only a response whose items array is non-null updates the list and hides the
                    // progress bar.
                    if (!response.json.getJSONObject("response").isNull("items")) {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            users.add(new User());
                            users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                            users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("name"));
                            users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                            users.get(users.size() - 1).setTypeGroup(items.getJSONObject(i).getString("type"));
                            // is_closed and start_date are optional, so a missing or null value
                            // leaves that User field unset rather than throwing.
                            if (!items.getJSONObject(i).isNull("is_closed"))
                                users.get(users.size() - 1).setIsClosedGroup(items.getJSONObject(i).getString("is_closed"));
                            if (!items.getJSONObject(i).isNull("start_date"))
                                users.get(users.size() - 1).setStartDate(items.getJSONObject(i).getLong("start_date"));

                        }

                        // A reload at offset 0 after 40 rows shows only the 20 new rows, while
                        // offset 40 appends to make 60.
                        if (offset == 0)
                            setData(users);
                        else
                            addData(users);

                        hidePb();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    hidePb();
                }
            }
            @Override
            public void onError(VKError error) {
                // An error whose text contains "code: 6" repeats the same offset after 1000 ms,
                // and keeps retrying for as long as errors match. Any other error only hides the
                // progress bar.
                if (error.toString().contains("code: 6")){
                    new Handler().postDelayed(() -> {
                        getData(offset);
                    }, 1000);
                } else hidePb();
                super.onError(error);
            }
        });
    }

    private void setData(ArrayList<User> users) {
        adapter.setData(users);
    }

    private void addData(ArrayList<User> users) {
        adapter.addData(users);
    }


}
