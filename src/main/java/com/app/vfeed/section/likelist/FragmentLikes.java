/*
 * Shows the users who liked the item described by LikesData, fetched from VK and laid out in the
 * shared friend-list layout. onCreateView inflates the layout and calls init, which asks getData
 * for the list. getData runs the VK execute request and passes the parsed users back through the
 * Result callback, which hides the spinner and installs the list through SetLikesAdapter. This
 * variant sends friends_only "0" and filter "likes".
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

public class FragmentLikes extends Fragment {

    /**
     * Root view kept from onCreateView; init and the callback take it as a parameter instead of
     * reading this field.
     */
    private View v;

    ///// Основной метод //////
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment gets no toolbar item clicks, so the home handling in
        // onOptionsItemSelected would never run.
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_friend_list,null);
        init(v); //Инициализация данных
        return v;
    }

    ///// Инициализация данных //////
    private void init(View v) {
        // Type, owner and item are read from the static LikesData fields, so they must be set
        // before this view is created. With an empty list the spinner is hidden and the
        // empty-state text shown, but the adapter is still installed with zero rows.
        getData(LikesData.getType(), LikesData.getOwnerId(), LikesData.getItemId(), "0", "likes", users -> {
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
                    // Built fresh on each response, so nothing is kept between requests.
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray items = response.json.getJSONArray("response");

                    // Each array element adds one User, so users.get(i) is always the object added
                    // just before. getString turns numbers into text, so an online value of 1
                    // becomes "1", the form LikesAdapter compares against. A missing required key
                    // throws, and the whole list is dropped for the catch branch.
                    for (int i=0;i < items.length(); i++) {
                        users.add(new User());
                        users.get(i).setId(items.getJSONObject(i).getString("id"));
                        users.get(i).setFirstName(items.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(items.getJSONObject(i).getString("last_name"));
                        users.get(i).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        users.get(i).setOnline(items.getJSONObject(i).getString("online"));
                        // isNull is true both for an absent key and for JSON null, so
                        // online_mobile is set only when it has a value.
                        if (!items.getJSONObject(i).isNull("online_mobile"))
                            users.get(i).setOnlineMobile(items.getJSONObject(i).getString("online_mobile"));

                    }

                    result.onSuccess(users);

                } catch (JSONException e ) {
                    // On a parse error, onSuccess gets an empty list so the empty state is shown.
                    e.printStackTrace();
                    result.onSuccess(new ArrayList<>());
                }
            }
        });
    }

    ///// Изменение ProgressBar //////
    private void setProgressBar(View v, int arraySize) {
        // The spinner is hidden on every call; the empty-state text is only ever shown here and
        // never hidden again.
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
            // The up button finishes the hosting activity and returns true to mark the click
            // handled; any other item goes to the default handling.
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
