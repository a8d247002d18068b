package com.app.vfeed.section.music.data;

import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;

import java.util.ArrayList;

/**
 * Process-wide cache of the genre list's parallel radio and genre rows. It is null until set.
 */
public class RadioDataHelper {
    private static RadiosWithGenres radiosWithGenres;

    public static RadiosWithGenres getRadiosWithGenres() {
        return radiosWithGenres;
    }

    public static void setRadiosWithGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {
        RadioDataHelper.radiosWithGenres = new RadiosWithGenres(radios, genres);
    }

    public static class RadiosWithGenres {
        private final ArrayList<Radio> radios;
        private final ArrayList<Genre> genres;

        RadiosWithGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {
            this.radios = radios;
            this.genres = genres;
        }

        public ArrayList<Radio> getRadios() {
            return radios;
        }

        public ArrayList<Genre> getGenres() {
            return genres;
        }
    }
}
