package com.app.vfeed.utils;

/**
 * Builds a Google Static Maps image URL centred on a point, with one marker there.
 */
public class GoogleMapUrl {

    public static String getUrl(String lat, String lon, int width, int height) {
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon +
                "&zoom=17&size=" + width + "x" + height + "&maptype=roadmap&markers=color:red%7Clabel:S%7C" + lat + "," + lon;
    }
}
