/*
 * Lists the users who liked the item described by LikesData, sending friends_only "1" with filter
 * "likes" to the same VK execute procedure. onCreateView inflates the friend-list layout and calls
 * init. init passes the LikesData values to getData, and getData parses the response into User
 * objects and returns them through the Result callback. The callback hides the spinner, shows the
 * empty-state text when there are no users, and installs the list with SetLikesAdapter.
 */
package com.app.vfeed.section.likelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentLikesFriends extends Fragment {

    /**
     * Root view from onCreateView; the catch branch in getData reads this field directly.
     */
    private View v;

    ///// Основной метод //////
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the home button click reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_friend_list,null);
        init(v); //Инициализация данных
        return v;
    }

    ///// Инициализация данных //////
    private void init(View v) {
        // "1" is the friends_only value and the only argument that differs from FragmentLikes.
        // LikesData must already hold owner, item and type when this runs.
        getData(LikesData.getType(), LikesData.getOwnerId(), LikesData.getItemId(), "1", "likes", users -> {
            setProgressBar(v, users.size());
            //Установить адаптер
            new SetLikesAdapter(getActivity(),v, false, false, users);
        });
    }

    ///// Загрузка данных с VK //////
    private void getData(String type, String ownerId, String item_id, String friends_only, String filter, Result result) {
        VKRequest request = new VKRequest("execute.likes_getWIthPhotos", VKParameters.from("type", type, "owner_id", ownerId,
                "item_id", item_id, "friends_only", friends_only, "filter", filter));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray items = response.json.getJSONArray("response");

                    // Builds one User per element in response order; users.get(i) is the User
                    // added on the same pass. Numeric fields come back as text, for example online
                    // 0 becomes "0", which LikesAdapter treats as offline.
                    for (int i=0;i < items.length(); i++) {
                        users.add(new User());
                        users.get(i).setId(items.getJSONObject(i).getString("id"));
                        users.get(i).setFirstName(items.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(items.getJSONObject(i).getString("last_name"));
                        users.get(i).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        users.get(i).setOnline(items.getJSONObject(i).getString("online"));
                        // Skips both an absent online_mobile key and an explicit null, so the User
                        // keeps its default for that field.
                        if (!items.getJSONObject(i).isNull("online_mobile"))
                            users.get(i).setOnlineMobile(items.getJSONObject(i).getString("online_mobile"));

                    }

                    result.onSuccess(users);

                } catch (JSONException e ) {
                    // Unlike FragmentLikes, a parse error skips the callback, so no adapter is
                    // installed; only the spinner is hidden and the empty-state text shown.
                    e.printStackTrace();
                    setProgressBar(v, 0);
                }
            }
        });
    }

    ///// Изменение ProgressBar //////
    private void setProgressBar(View v, int arraySize) {
        // Runs once per load; with arraySize 0 the empty-state text becomes visible, otherwise its
        // visibility from the layout is kept.
        v.findViewById(R.id.pb).setVisibility(View.GONE); //Убрать ProgressBar
        if (arraySize == 0)
            v.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
    }

    ///// Для загрузки данных с VK //////
    private interface Result {
        void onSuccess(ArrayList<User> users);
    }

    ////////// Переопределение методов //////////
    ///// Обработка нажатия на ToolBar //////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // Кнопка "назад" в toolbar
        switch (item.getItemId()) {
            // Up in the toolbar closes the whole hosting activity, not only this fragment; true
            // tells the framework the click was handled.
            case android.R.id.home:
                getActivity().finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

}
