/*
 * Holds one place row: its display title and distance text, its VK place id, its coordinates as
 * strings and an integer sort key. An empty id marks the current-position entry.
 */
package com.app.vfeed.post.location;

public class LocationModel {
    private String Titles,Distances,Ids,lat,lon;
    /**
     * Metres from the search point for VK results and -1 for the current-position entry; the
     * adapter sorts on this in ascending order.
     */
    private int sortDistanse;

    public int getSortDistanse() {
        return sortDistanse;
    }

    public void setSortDistanse(int sortDistanse) {
        this.sortDistanse = sortDistanse;
    }

    public String getTitles() {
        return Titles;
    }

    public void setTitles(String titles) {
        Titles = titles;
    }

    public String getDistances() {
        return Distances;
    }

    public void setDistances(String distances) {
        Distances = distances;
    }

    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
