package com.app.vfeed.section.likelist;

/**
 * Static holder for the item whose likes or shares are listed, shared by all three fragments. It
 * must be filled before their views are created, since each reads it when loading.
 */
public class LikesData {

    private static String ownerId;
    private static String itemId;
    private static String type;

    public static String getOwnerId() {
        return ownerId;
    }

    public static void setOwnerId(String ownerId) {
        LikesData.ownerId = ownerId;
    }

    public static String getItemId() {
        return itemId;
    }

    public static void setItemId(String itemId) {
        LikesData.itemId = itemId;
    }

    public static String getType() {
        return type;
    }

    public static void setType(String type) {
        // A null type is stored as "post", so getType does not return null once this setter has
        // been called.
        if (type == null)
            LikesData.type = "post";
        else
            LikesData.type = type;
    }
}
