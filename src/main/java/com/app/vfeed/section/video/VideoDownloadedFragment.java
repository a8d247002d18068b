package com.app.vfeed.section.video;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows only the videos whose owner equals the stored user. Paging follows the server's offset
 * rather than the number of rows shown.
 */
public class VideoDownloadedFragment extends BaseFragment {

    // Класс обрабатывающий отображение загруженных видеозаписей владельца

    private View view;
    private VideoAdapter adapter;
    /**
     * The server offset for the next page. It counts every returned item, including those filtered
     * out.
     */
    private int offsetCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, null); // загружаем view
        ButterKnife.bind(this, view); // связываем view и элементы с butterknife
        setAdapter();
        return view;
    }

    private void setAdapter() {
        // конфигурируем recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Uses offsetCount instead of the adapter count because filtering makes the
                // adapter smaller. For example, if 30 items arrive and 18 are kept, the next
                // offset is 30, not 18, so the skipped items are not fetched again.
                getData(offsetCount);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (dy > 0) ((PlayerBaseActivity) getActivity()).animateCloseFab();
                else ((PlayerBaseActivity) getActivity()).animateOpenFab();
            }
        }); // устанавливаем listener позволяющий отловить момент достижения скрола нижней части recyclerView
        showPb();
        getData(0);
    }

    private void getData(int offset) {
        // высылаем запрос на получение данных с сервера VK API
        VKRequest request = new VKRequest("video.get",
                VKParameters.from("extended", "1",
                        "offset", Integer.valueOf(offset), // смещение
                        "owner_id", VideoData.getOwnerId())); // ид владельца

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // A response that arrives after detach is dropped. The progress bar and
                // offsetCount stay untouched.
                if (isAdded()) {
                    // The bar is hidden before parsing, so it disappears even when parsing fails.
                    hidePb();
                    try {
                        JSONObject jsonObject = response.json.getJSONObject("response");

                        ArrayList<String> profilesIds = new ArrayList<>(); // массив для хранения всех ид профилей
                        ArrayList<String> profilesNames = new ArrayList<>(); // массив для хранения всех имен профилей

                        if (!jsonObject.isNull("profiles")) {
                            JSONArray profiles = jsonObject.getJSONArray("profiles"); // получаем массив с информаций о профилях
                            for (int i = 0; i < profiles.length(); i++) { // проходим по массиву
                                profilesIds.add(profiles.getJSONObject(i).getString("id")); // добавляем ид текущего пользователя в список доступных ид
                                profilesNames.add(profiles.getJSONObject(i).getString("first_name") + " " + profiles.getJSONObject(i).getString("last_name")); // добавляем имя текущего пользователя
                            }
                        }

                        if (!jsonObject.isNull("groups")) {
                            JSONArray groups = jsonObject.getJSONArray("groups"); // получаем массив с информаацией о группах
                            for (int i = 0; i < groups.length(); i++) { // проходим по массиву
                                profilesIds.add("-" + groups.getJSONObject(i).getString("id")); // добавляем ид текущей группы в список доступных ид
                                profilesNames.add(groups.getJSONObject(i).getString("name")); // добавляем название группы
                            }
                        }

                        JSONArray items = jsonObject.getJSONArray("items");  // получаем массив с информацией о загруженных видеозаписях
                        ArrayList<AttachmentModel> models = new ArrayList<>();  // создаем массив моедлей прикрпеленных файлов
                        // An empty default matches no owner_id, so in that case every item is
                        // filtered out.
                        String ownerId = SharedHelper.getString("ownerId", "");

                        for (int i = 0; i < items.length(); i++) { // проходим по массиву с информацией о видеозаписях
                            // Only exact string matches are kept. Group videos, whose owner_id
                            // carries a "-", and videos of other owners are skipped.
                            if (ownerId.equals(items.getJSONObject(i).getString("owner_id"))) {
                                models.add(new AttachmentModel());  // создаем новый элемент массива моделей прикрепленных файлов
                                if (!items.getJSONObject(i).isNull("photo_800")) { // если в пришедшем объекте json'а есть поле с ссылкой на изображение "photo_800"
                                    models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_800")); // получаем ссылку на изображение
                                } else if (!items.getJSONObject(i).isNull("photo_320")) { // если в пришедшем объекте json'а нет поля с ссылкой на изображение в размере 800px, однако есть ссылка на изображение в размере 320px
                                    models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_320")); // получаем ссылку на изображение
                                }
                                if (!items.getJSONObject(i).isNull("access_key")) {
                                    models.get(models.size() - 1).setVideoAccessKey("_" + items.getJSONObject(i).getString("access_key")); // получаем ключ доступа к видеозаписи
                                } else {
                                    models.get(models.size() - 1).setVideoAccessKey("");
                                }
                                models.get(models.size() - 1).setOwnerId(items.getJSONObject(i).getString("owner_id"));  // получаем ид владельца прикрепленного файла
                                models.get(models.size() - 1).setId(items.getJSONObject(i).getString("id")); // получаем ид видеозаписи
                                models.get(models.size() - 1).setAttachment("video" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id")); // форматируем строку под параметр для метода wall.post API VK, сразу получаем вид video123_456  (video + ownerId + _ + ID exmpl.), по этому параметру можно добавить файл на стену
                                models.get(models.size() - 1).setDuration(new DurationChange().get(items.getJSONObject(i).getInt("duration"))); // получаем время видеозаписи в формате (0:00) где 0 - минуты, 00 - секунды
                                models.get(models.size() - 1).setNameText(items.getJSONObject(i).getString("title"));// получаем название видеозаписи
                                models.get(models.size() - 1).setViews(items.getJSONObject(i).getInt("views")); // получаем количество просмотров видеозаписи
                                // Same parallel-list search as the album screen: the first match
                                // wins, and with no match the author stays unset.
                                for (int j = 0; j < profilesIds.size(); j++) {
                                    if (profilesIds.get(j).equals(items.getJSONObject(i).getString("owner_id"))) {
                                        models.get(models.size() - 1).setAuthor(profilesNames.get(j));
                                        break;
                                    }
                                }
                            }
                        }
                        // Updated only on a successful parse. After a JSONException the offset
                        // stays where it was, and the next scroll requests the same page again.
                        offsetCount = offset + items.length();
                        addData(models); // добавляем полученные данные в recyclerView
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                if (isAdded()) {
                    if (error.toString().contains("code: 6")) {// если ошибка связана с превышением количества запросов к серверу
                        // Retries the same offset after one second, with no limit, while the error
                        // text keeps matching.
                        new Handler().postDelayed(() -> getData(offset), 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }

    private void addData(ArrayList<AttachmentModel> models) {
        adapter.addData(models);
    }
}
