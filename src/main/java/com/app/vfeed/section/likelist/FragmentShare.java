/*
 * Lists the users who shared the item described by LikesData, requesting filter "copies" with
 * friends_only "0" from the VK execute procedure. onCreateView inflates the friend-list layout and
 * calls init, and init reads the target item from LikesData and calls getData. getData parses the
 * reply into User objects and passes them to the Result callback, which hides the spinner and
 * installs the rows through SetLikesAdapter. On a parse error the callback is skipped.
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

public class FragmentShare extends Fragment {

    /**
     * Root view from onCreateView, used by the catch branch in getData to reach the spinner and
     * empty-state text.
     */
    private View v;

    ///// Основной метод //////
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets this fragment receive toolbar clicks, which onOptionsItemSelected relies on for the
        // up button.
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_friend_list,null);
        init(v); //Инициализация данных
        return v;
    }

    ///// Инициализация данных //////
    private void init(View v) {
        // Only the filter value "copies" separates this from FragmentLikes. The three LikesData
        // values are read at call time, so changing them later does not affect a request already
        // sent.
        getData(LikesData.getType(), LikesData.getOwnerId(), LikesData.getItemId(), "0", "copies", users -> {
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

                    // One User per response element, filled from id, first_name, last_name,
                    // photo_100 and online; getString converts numbers, so an id of 5 becomes "5".
                    // Any of these keys missing throws and ends the loop for the whole list.
                    for (int i=0;i < items.length(); i++) {
                        users.add(new User());
                        users.get(i).setId(items.getJSONObject(i).getString("id"));
                        users.get(i).setFirstName(items.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(items.getJSONObject(i).getString("last_name"));
                        users.get(i).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        users.get(i).setOnline(items.getJSONObject(i).getString("online"));
                        // online_mobile is optional: it is set only when the key exists and is not
                        // JSON null.
                        if (!items.getJSONObject(i).isNull("online_mobile"))
                            users.get(i).setOnlineMobile(items.getJSONObject(i).getString("online_mobile"));

                    }

                    result.onSuccess(users);

                } catch (JSONException e ) {
                    // If parsing fails, onSuccess is skipped entirely and the empty state is shown.
                    e.printStackTrace();
                    setProgressBar(v, 0);
                }
            }
        });
    }

    ///// Изменение ProgressBar //////
    private void setProgressBar(View v, int arraySize) {
        // With arraySize 3 only the spinner disappears; with 0 the empty-state text is shown as
        // well.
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
            // The up button ends the hosting activity and reports the click as handled; other
            // items fall through to Fragment's own handling.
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
