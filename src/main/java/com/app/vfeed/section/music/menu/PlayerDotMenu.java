/*
 * Builds and immediately shows a popup menu of player actions anchored to the given view, and
 * reports the chosen action through PopupResult. The first item depends on helper state:
 * change-radio when a radio list exists, otherwise skip-back when a non-empty track list exists,
 * otherwise nothing. The favourites and playlist items always follow.
 */
package com.app.vfeed.section.music.menu;

import android.view.View;
import android.widget.PopupMenu;

import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.utils.DisplayMetrics;

import java.util.ArrayList;

public class PlayerDotMenu {

    /**
     * These labels serve as both menu text and switch cases; final fields with literal values are
     * compile-time constants, which the string switch requires.
     */
    private final String CHANGE_RADIO = "Сменить подборку";
    private final String SKIP_BACK = "Предыдущий трек";
    private final String ADD_TO_FAVORITES = "Добавить в избранное";
    private final String ADD_TO_PLAYLIST = "Добавить в плейлист";

    public PlayerDotMenu(View view, PopupResult result){
        ArrayList<String> list = new ArrayList<>();

        if(DeezerHelper.getCurrentRadioList() != null) {
            list.add(CHANGE_RADIO);
        }else if(DeezerHelper.getCurrentTrackList() != null && DeezerHelper.getCurrentTrackList().size() > 0){
            list.add(SKIP_BACK);
        }
        list.add(ADD_TO_FAVORITES);
        list.add(ADD_TO_PLAYLIST);

        if(view != null) {
            PopupMenu popupMenu = new PopupMenu(DisplayMetrics.getContext(), view);
            for(int i = 0;i < list.size();i++)
                popupMenu.getMenu().add(0, i, 0, list.get(i));

            // Each item's id is its index in list, which maps it back to its label. The listener
            // is removed after a click, so only one result is reported.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (list.get(item.getItemId())){
                    case CHANGE_RADIO: result.onChangeRadio(); popupMenu.setOnMenuItemClickListener(null); break;
                    case SKIP_BACK: result.onSkipBack(); popupMenu.setOnMenuItemClickListener(null); break;
                    case ADD_TO_FAVORITES: result.onAddToFavorites(); popupMenu.setOnMenuItemClickListener(null); break;
                    case ADD_TO_PLAYLIST: result.onAddToPLaylist(); popupMenu.setOnMenuItemClickListener(null); break;
                }
                return true;
            });
            popupMenu.show();
        }
    }

    public interface PopupResult{
        void onChangeRadio();
        void onSkipBack();
        void onAddToFavorites();
        void onAddToPLaylist();
    }
}
