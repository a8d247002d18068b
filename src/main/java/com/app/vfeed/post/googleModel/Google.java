package com.app.vfeed.post.googleModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The geocoding answer: only the results list is read.
 */
public class Google {
    @SerializedName("results")
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
