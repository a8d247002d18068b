package com.app.vfeed.post.googleModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One geocoding result: its types and the formatted address.
 */
public class Result {
    @SerializedName("types")
    private List<String> types;
    @SerializedName("formatted_address")
    private String formattedAddress;

    public List<String> getTypes() {
        return types;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
