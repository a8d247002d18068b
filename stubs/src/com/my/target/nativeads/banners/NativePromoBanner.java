// Stand-in for com.my.target.nativeads.banners.NativePromoBanner, which no registry serves: the texts and icon of a loaded ad (none load here).
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private String title = "";
    private String description = "";
    private String category = "";
    private String domain = "";
    private String ctaText = "";
    private ImageData icon;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDomain() {
        return domain;
    }

    public String getCtaText() {
        return ctaText;
    }

    public ImageData getIcon() {
        return icon;
    }
}
