package com.app.vfeed.section.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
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

/**
 * Shows the videos of one album, 20 per page. The owner and album come from the "ownerId" and
 * "album_id" extras, and the title comes from "album_name".
 */
public class VideoAlbumActivity extends SlideMenuActivity {

    // Класс обрабатывающий открытие альбома (просмотр видео из выбранного альбома)

    private String ownerId;
    private String albumId;
    private VideoAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setTitle(getIntent().getStringExtra("album_name")); // получаем название открываемого альбома
        // These extras are read before setAdapter because the first getData call uses them. A
        // missing extra leaves its field null, and null is sent in the request.
        ownerId = getIntent().getStringExtra("ownerId");
        albumId = getIntent().getStringExtra("album_id");
        setAdapter();
    }

    public void setAdapter() {
        // конфигурируем recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next page starts right after the rows already shown. For example, after two
                // pages of 20 the offset is 40.
                getData(adapter.getItemCount());
            }
        });
        // Loads the first page. Later pages are requested only by the scroll listener.
        getData(0);
    }


    public void getData(int offset) {
        VKRequest request = new VKRequest("video.get",
                VKParameters.from("extended", "1",
                        "count", "20", // количество загружаемых видеозаписей
                        "offset", Integer.valueOf(offset), // смещение
                        "owner_id", ownerId,
                        "album_id", albumId));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonObject = response.json.getJSONObject("response");

                    // profilesIds and profilesNames are parallel lists: index j in one matches
                    // index j in the other, with profiles first and then groups. Always append to
                    // both together.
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

                    for (int i = 0; i < items.length(); i++) { // проходим по массиву с информацией о видеозаписях
                        models.add(new AttachmentModel());  // создаем новый элемент массива моделей прикрепленных файлов
                        // Prefers the 800 thumbnail and falls back to 320. If neither is present,
                        // the URL stays unset.
                        if (!items.getJSONObject(i).isNull("photo_800")) { // если в пришедшем объекте json'а есть поле с ссылкой на изображение "photo_800"
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_800")); // получаем ссылку на изображение
                        } else if (!items.getJSONObject(i).isNull("photo_320")) { // если в пришедшем объекте json'а нет поля с ссылкой на изображение в размере 800px, однако есть ссылка на изображение в размере 320px
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_320")); // получаем ссылку на изображение
                        }
                        if (!items.getJSONObject(i).isNull("access_key")) {
                            // The key is stored with a leading underscore so it can be appended
                            // straight after an id. Without a key it is empty, so appending it
                            // adds nothing.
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
                        // Linear search where the first match wins. If nothing matches, the author
                        // stays unset.
                        for (int j = 0; j < profilesIds.size(); j++) {
                            // Group ids are listed with their leading "-", as a group's owner_id
                            // carries it. For example, owner "-123" matches group 123.
                            if (profilesIds.get(j).equals(items.getJSONObject(i).getString("owner_id"))) {
                                models.get(models.size() - 1).setAuthor(profilesNames.get(j));
                                break;
                            }
                        }
                    }
                    // The page is added only after the whole loop. A JSONException on any item
                    // drops the entire page and adds nothing.
                    addData(models); // добавляем полученные данные в recyclerView

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addData(ArrayList<AttachmentModel> models) {
        adapter.addData(models);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The Up button closes this screen instead of falling through to the parent's menu
            // handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
