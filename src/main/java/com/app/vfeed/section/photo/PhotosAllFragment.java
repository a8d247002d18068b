/*
 * Shows a three-column grid of photos, loaded twenty at a time with the photos.getAll request and
 * split by year headers. onResume resets the paging state and calls init, which sets up the grid,
 * the endless-scroll listener and the first request. Each response becomes a page of item and
 * header entries, which addData appends both to the adapter and to the fragment's own list that
 * drives span sizes. The adapter keeps parallel lists of URL, text, owner, id and album id for
 * real photos only and hands them to the image viewer. When the viewer reports a change, the
 * adapter empties itself and the fragment reloads from offset 0.
 */
package com.app.vfeed.section.photo;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.Photo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.OnUpdateDataListener;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Основной фрагмент списка фотографий пользователя или группы
 */
public class PhotosAllFragment extends BaseFragment {
    /**
     * Both views are assigned by PhotosAllFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, so they can be used only after onCreateView has run.
     */
    @BindView(R.id.recycler)
    RecyclerView gridView;
    /**
     * Made visible by addData only when the fragment's list is still empty after a page arrives.
     */
    @BindView(R.id.noOrdersText)
    TextView noOrderText;

    /**
     * Filled in init from the activity's "ownerId" extra; when it stays empty, getData sends no
     * owner_id key.
     */
    private String ownerId;
    private Adapter imageAdapter;

    // Тип записи в списке
    private final int TYPE_ITEM = 0;
    /**
     * These values are stored in Photo.getType() and also returned as RecyclerView view types, so
     * the span lookup, onCreateViewHolder and onBindViewHolder all branch on them.
     */
    private final int TYPE_YEAR = 1;

    /**
     * The fragment's copy of every loaded entry, year headers included; the span lookup and the
     * empty check read it, while the adapter keeps its own list built from the same pages.
     */
    private ArrayList<Photo> photos;
    /**
     * Offset of the next page: after each response it becomes the request offset plus the number
     * of returned items, e.g. 0 + 20 = 20, then 20 + 20 = 40.
     */
    private int offsetCount;
    /**
     * Year of the last photo on the previous page, so a page that continues the same year does not
     * open with a second header for it.
     */
    private String lastYear;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PhotosAllFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.recycler_view, null);
        // Инициализация элементов
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Обнуляем смещение, загрузка начинается с 0
        offsetCount = 0;
        // Обнуляем год последней загруженной фотографии
        lastYear = "";
        // Создаем новый массив фотографий
        photos = new ArrayList<>();
        // Runs on every resume, so the grid gets a new adapter and a new listener and is refetched
        // from offset 0; earlier pages are not kept.
        init();
    }


    private void init() {
        // Reset before the extra is read so that a missing extra leaves it empty rather than
        // holding a previous value.
        ownerId = "";
        // Получаем id владельца фотографий, если это группа
        if (getActivity().getIntent().getStringExtra("ownerId") != null) {
            ownerId = getActivity().getIntent().getStringExtra("ownerId");
        }
        // Строим сетку в 3 столбца, по ширине на одну ячейку. Заголовок года занимает все 3 столбца
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Year headers span all 3 columns and photos take 1. The bounds check returns 1
                // for any position the fragment's list does not cover yet, since the adapter's
                // list can be ahead of it.
                return (position < photos.size()) ? ((photos.get(position).getType() == TYPE_YEAR) ? 3 : 1) : 1;
            }
        });

        gridView.setLayoutManager(gridLayoutManager);

        int width = DisplayMetrics.getWidth() - new PxToDp().dpToPx(getActivity(), 4) * 3;
        imageAdapter = new Adapter(width);
        gridView.setAdapter(imageAdapter);
        // Needed because init runs on every resume; without it each resume would add another
        // endless-scroll listener, and one scroll would fire several page requests.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // Uses the offsetCount field rather than page, so paging follows how many items
                // the previous responses actually returned.
                getData(offsetCount, ownerId);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the floating button on a downward scroll; any other scroll, including dy
                // of 0, shows it.
                if (dy > 0) {
                    // Скрываем кнопку при прокрутке вниз
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    // Показываем кнопку
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // Отображаем индикатор
        showPb();
        // Запрашиваем первые 20 фотографий
        getData(0, this.ownerId);

        // Если произошли изменения в списке, очищаем все данные
        imageAdapter.setOnUpdateDataListener(() -> {
            // Clears the fragment's list and lastYear along with the adapter, so span sizes stay
            // aligned with the adapter and the first reloaded photo gets a year header again.
            photos.clear();
            lastYear = "";
            // clearAdapterData swaps in new lists without notifying the grid; updateAdapter has
            // already notified it after clearing.
            imageAdapter.clearAdapterData();
            getData(0, ownerId);
        });
    }

    // Запрашиваем список фотографий
    public void getData(final int offset, final String ownerId) {
        String ownerResponse = "";
        // Without an owner the key stays an empty string, so the parameter pair is sent under an
        // empty key instead of owner_id.
        if (ownerId.length() > 0) ownerResponse = "owner_id";
        // Asks for at most twenty photos starting at offset; the same offset is reused if the
        // request is retried after an error.
        VKRequest request = new VKRequest("photos.getAll",
                VKParameters.from("extended", "1", "count", "20", "offset", offset, ownerResponse, ownerId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // A response can arrive after the fragment is detached, when the activity and the
                // bound views may be unavailable, so it is then ignored.
                if (isAdded()) {
                    // Скрываем индикатор
                    hidePb();
                    try {
                        // Создаем новый массив фото
                        ArrayList<Photo> photos = new ArrayList<>();
                        // The local photos list shadows the field here; only addData merges it
                        // into the field.
                        JSONObject jsonObject = response.json.getJSONObject("response");
                        // Получаем общее количество фотографий
                        offsetCount = jsonObject.getInt("count");
                        JSONArray items = jsonObject.getJSONArray("items");
                        // Example with lastYear empty and items from 2020, 2020, 2019: the page
                        // becomes header 2020, photo, photo, header 2019, photo, which is five
                        // entries for three items.
                        for (int i = 0; i < items.length(); i++) {
                            photos.add(new Photo());
                            // The new entry starts as a photo placeholder; if the year changes it
                            // becomes the header, and another entry is added for the photo itself.
                            int p = photos.size() - 1;

                            photos.get(p).setType(TYPE_ITEM);
                            // Если запись не первая и год предыдущей и текущей не совпадают, то создаем заголовок
                            if (i > 0) {
                                // Compares the year of this item with the year of the previous
                                // item in the same page; different years turn the placeholder into
                                // a header.
                                if (!(new TimeFormatter(items.getJSONObject(i - 1).getLong("date")).getYear().equals(new TimeFormatter(items.getJSONObject(i).getLong("date")).getYear()))) {
                                    // Устанавливаем тип записи как заголовок и прописываем год
                                    photos.get(p).setType(TYPE_YEAR);
                                    // The header stores the item's date so onBindViewHolder can
                                    // print its year.
                                    photos.get(p).setDate(items.getJSONObject(i).getLong("date"));
                                    // После добавляем запись
                                    photos.add(new Photo());
                                }
                            } else {
                                // Для первой записи проверяем, чтобы год последней загруженной фотографии не был таким же как этот
                                if (!lastYear.equals(new TimeFormatter(items.getJSONObject(i).getLong("date")).getYear())) {
                                    // Устанавливаем тип записи как заголовок и прописываем год
                                    photos.get(photos.size() - 1).setType(TYPE_YEAR);
                                    // For the first item the comparison is against lastYear from
                                    // the previous page, so no duplicate header appears at a page
                                    // boundary.
                                    photos.get(photos.size() - 1).setDate(items.getJSONObject(i).getLong("date"));
                                    // После добавляем запись
                                    photos.add(new Photo());
                                }
                            }

                            // p is read again because a header may have added an entry; the
                            // photo's fields go onto the last entry, not onto the header.
                            p = photos.size() - 1;
                            // Prefers photo_604, falls back to photo_130, and is otherwise null;
                            // entries with a null URL stay in the grid but are left out of the
                            // adapter's parallel lists.
                            photos.get(p).setUrl(items.getJSONObject(i).optString("photo_604", items.getJSONObject(i).optString("photo_130", null)));
                            photos.get(p).setId(items.getJSONObject(i).getString("id"));
                            photos.get(p).setAlbumId(items.getJSONObject(i).getString("album_id"));
                            photos.get(p).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                            photos.get(p).setText(items.getJSONObject(i).getString("text"));
                            photos.get(p).setDate(items.getJSONObject(i).getLong("date"));
                        }

                        // Добавляем доступное для запроса данное смещение
                        offsetCount = offset + items.length();
                        // получаем год
                        if (items.length() > 0) {
                            // The year is taken from the last item of this page and compared
                            // against the first item of the next page.
                            lastYear = new TimeFormatter(items.getJSONObject(items.length() - 1).getLong("date")).getYear();
                        }
                        // Only a fully parsed page is added; a JSONException on any item drops the
                        // whole page.
                        addData(photos);
                    } catch (JSONException e) {
                        // A malformed response is only logged; nothing is added, and the progress
                        // indicator was already hidden above.
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onError(VKError error) {
                if (isAdded()) {
                    // При ошибке с кодом 6 повторяем запрос через секунду
                    if (error.toString().contains("code: 6")) {
                        // When the error text contains "code: 6", the same offset and owner are
                        // requested again after 1000 ms and the indicator stays visible; each
                        // matching error schedules another attempt.
                        new Handler().postDelayed(() -> {
                            // Повторный запрос
                            getData(offset, ownerId);
                        }, 1000);
                    } else {
                        // For any other error the indicator is hidden and no retry follows.
                        hidePb();
                    }
                    super.onError(error);
                }
            }
        });
    }

    // Добавляем фотографии

    public void addData(ArrayList<Photo> photos) {
        // Добавляем список в адаптер
        imageAdapter.setData(photos);
        // Добавляем к существуещему списку полученный
        this.photos.addAll(photos);
        // Проверяем кол-во фотографий
        if (this.photos.size() == 0) {
            // this.photos holds all pages so far, so the empty text shows only if nothing has
            // loaded at all, not merely when this page is empty.
            noOrderText.setVisibility(View.VISIBLE);
        } else {
            noOrderText.setVisibility(View.GONE);
        }
    }

    // Список фотографий
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        // Лиснет изменений в списке
        private OnUpdateDataListener onUpdateDataListener;
        /**
         * Includes year headers, so positions in this list do not line up with indices in the five
         * parallel lists below.
         */
        private ArrayList<Photo> photos;
        /**
         * The five parallel lists hold only photos of TYPE_ITEM with a non-null URL, in the same
         * order, and index i in each refers to the same photo.
         */
        private ArrayList<String> urlsPhoto;
        private ArrayList<String> titlesPhoto;
        private ArrayList<String> ownersPhoto;
        private ArrayList<String> idsPhoto;
        private ArrayList<String> albumIdsPhoto;

        private int width;

        public Adapter(int width) {
            photos = new ArrayList<>();
            urlsPhoto = new ArrayList<>();
            titlesPhoto = new ArrayList<>();
            ownersPhoto = new ArrayList<>();
            idsPhoto = new ArrayList<>();
            albumIdsPhoto = new ArrayList<>();
            this.width = width;
        }

        /**
         * Set by init just after the first request is sent.
         */
        public void setOnUpdateDataListener(OnUpdateDataListener onUpdateDataListener) {
            this.onUpdateDataListener = onUpdateDataListener;
        }

        // Чистим массив адаптера, так как он новый
        public void clearAdapterData() {
            // The grid is not notified here; callers do that, or setData does on the next page.
            photos = new ArrayList<>();
            urlsPhoto = new ArrayList<>();
            titlesPhoto = new ArrayList<>();
            ownersPhoto = new ArrayList<>();
            idsPhoto = new ArrayList<>();
            albumIdsPhoto = new ArrayList<>();
        }

        // Добавляем адрес массив
        public void setData(ArrayList<Photo> photos) {
            // Headers go into photos for display, but only real photos with a URL enter the lists
            // passed to the viewer.
            this.photos.addAll(photos);
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getUrl() != null && photos.get(i).getType() == TYPE_ITEM) {
                    urlsPhoto.add(photos.get(i).getUrl());
                    titlesPhoto.add(photos.get(i).getText());
                    ownersPhoto.add(photos.get(i).getOwnerId());
                    idsPhoto.add(photos.get(i).getId());
                    albumIdsPhoto.add(photos.get(i).getAlbumId());
                }
            }
            // A full refresh is used instead of a range insert, so every visible cell is rebound
            // after each page.
            notifyDataSetChanged();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewHolder viewHolder;

            // Photos use attachments_dialog_item; any other type, in practice TYPE_YEAR, uses
            // item_photo_year.
            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.attachments_dialog_item, parent, false);
                viewHolder = new ViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_photo_year, parent, false);
                viewHolder = new ViewHolder(v);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (photos.get(position).getType() == TYPE_ITEM) {
                // The cell height is DisplayMetrics.getWidth() divided by 3; for example, 1080
                // gives 360 per row.
                holder.image.getLayoutParams().height = DisplayMetrics.getWidth() / 3;
                // The viewer index is found by searching for this entry's URL, because the
                // position also counts headers; if a URL repeats, the first match is used.
                for (int i = 0; i < urlsPhoto.size(); i++) {
                    if (urlsPhoto.get(i).equals(photos.get(position).getUrl())) {
                        boolean isAdmin = false;
                        // PhotosData holds a shared static flag, and only the value 1 counts as
                        // admin.
                        if (PhotosData.getGroupAdmin() == 1) {
                            isAdmin = true;
                        }
                        // The viewer receives the parallel lists and the index i; its callback,
                        // whatever position it reports, triggers a full reload through
                        // updateAdapter.
                        new InitImage().initImage(holder.image, urlsPhoto, i, titlesPhoto, ownersPhoto,
                                idsPhoto, albumIdsPhoto, isAdmin, delPos -> updateAdapter());
                        break;
                    }
                }
            } else {
                // Header rows show the year of the date stored on them in getData.
                holder.year.setText(new TimeFormatter(photos.get(position).getDate()).getYear());
            }
        }

        // Обновляем список
        private void updateAdapter() {
            // Cleared and notified; the listener then refills it from offset 0.
            photos.clear();
            notifyDataSetChanged();

            // The listener is the one set in init; it clears the fragment's state and requests
            // offset 0 again.
            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdate();
            }
        }

        // Удаляем запись по позиции
        private void removeAt(int position) {
            photos.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position to the end so they pick up their new
            // positions.
            notifyItemRangeChanged(position, photos.size());
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the entry itself, so the same position maps to a header or a
            // photo layout.
            return photos.get(position).getType();
        }

        // Класс элемента списка
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView year;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                // Each layout may hold only one of these ids; onBindViewHolder reads image only
                // for photo rows and year only for header rows.
                year = (TextView) itemView.findViewById(R.id.year);
            }
        }
    }
}
