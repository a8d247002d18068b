package com.app.vfeed.section.video;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the video albums of the chosen owner, 20 per page, with a progress bar shown until the
 * first page arrives.
 */
public class VideoAlbumsFragment extends Fragment {
    //Класс обрабатывающий альбомы пользователя содержащие видеозаписи;
    @BindView(R.id.progress_bar)
    ProgressBar pb;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    private VideoAdapter adapter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, null); // загружаем view
        ButterKnife.bind(this, view); // связываем view и элементы с butterknife
        setAdapter(); // конфигурируем recyclerView
        return view;
    }

    public void setAdapter() {
        // конфигурируем recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next offset equals the number of albums already shown.
                getData(adapter.getItemCount());
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down hides the FAB, while scrolling up or no vertical movement shows
                // it. The host activity must be a PlayerBaseActivity or this cast throws.
                if (dy > 0) ((PlayerBaseActivity) getActivity()).animateCloseFab();
                else ((PlayerBaseActivity) getActivity()).animateOpenFab();
            }
        });
        pb.setVisibility(View.VISIBLE);
        getData(0);
    }

    public void getData(int offset) {
        String ownerId = VideoData.getOwnerId(); // получаем ид владельца
        // A null or empty owner in VideoData falls back to the stored "ownerId" preference. If
        // that is empty too, an empty owner_id is sent.
        if (ownerId == null || ownerId.isEmpty()) {
            ownerId = SharedHelper.getString("ownerId", "");
        }
        // высылаем запрос на получение данных с сервера VK API
        VKRequest request = new VKRequest("video.getAlbums",
                VKParameters.from("extended", "1",
                        "count", "20", // количество загружаемых альбомов
                        "offset", Integer.valueOf(offset), // смещение
                        "owner_id", ownerId)); // ид владельца

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items"); // получаем массив с информаацией об альбомах
                    ArrayList<AttachmentModel> models = new ArrayList<>(); // создаам массив для хранения информации о альбомах
                    for (int i = 0; i < items.length(); i++) { // проходим по массиву с информацией об альбомах
                        models.add(new AttachmentModel()); // создаем новый элемент массива моделей
                        // Indexing by i is valid here because every item adds exactly one model,
                        // so model i matches item i.
                        models.get(i).setAlbumId(items.getJSONObject(i).getString("id")); // получаем ид альбома
                        models.get(i).setOwnerId(items.getJSONObject(i).getString("owner_id")); // получаем ид с сохраннением "-", позволяющим понять что это ид группы
                        models.get(i).setNameText(items.getJSONObject(i).getString("title")); // получаем название альбома
                        if (!items.getJSONObject(i).isNull("photo_640")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_640")); // получаем ссылку на изображение
                        } else if (!items.getJSONObject(i).isNull("photo_320")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_320")); // получаем ссылку на изображение
                        } else if (!items.getJSONObject(i).isNull("photo_160")) {
                            models.get(i).setUrl(items.getJSONObject(i).getString("photo_160")); // получаем ссылку на изображение
                        }
                        // The value is in seconds. A missing field throws, and the whole page is
                        // dropped.
                        models.get(i).setDate(items.getJSONObject(i).getLong("updated_time")); // время обновления в секундах
                        models.get(i).setCount(items.getJSONObject(i).getString("count")); //получаем кличество видеозаписей в текущем альбоме
                    }
                    addData(models); //добавляем загруженные данные в recyclerView
                } catch (JSONException e) {
                    e.printStackTrace();
                    setProgressBar(adapter.getItemCount());
                }
            }

            @Override
            public void onError(VKError error) {
                // Once the fragment is detached, the error is ignored and no retry is scheduled.
                if (isAdded()) {
                    if (error.toString().contains("code: 6")) {// если ошибка связана с превышением количества запросов к серверу
                        // Retries the same offset after one second. It repeats with no limit for
                        // as long as the error text keeps matching.
                        new Handler().postDelayed(() -> getData(offset), 1000);
                    } else {
                        setProgressBar(adapter.getItemCount());
                    }
                    // The default error handling still runs even when a retry has been scheduled.
                    super.onError(error);
                }
            }
        });
    }

    private void setProgressBar(int arraySize) {
        pb.setVisibility(View.GONE); // убираем progressbar
        // The empty text is shown only when the list holds nothing at all, and nothing here hides
        // it again.
        if (arraySize == 0) {
            noOrdersText.setVisibility(View.VISIBLE); // если массив пуст, то будет видимым текст (ни чего не найдено)
        }
    }

    public void addData(ArrayList<AttachmentModel> models) {
        adapter.addData(models); // добавлеяем данные в массив моделей
        // Passes the total row count, not the page size, so an empty later page does not bring up
        // the empty text.
        setProgressBar(adapter.getItemCount());
    }
}
