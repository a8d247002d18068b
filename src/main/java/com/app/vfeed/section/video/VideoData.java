package com.app.vfeed.section.video;

/**
 * A static holder shared by the video tabs. VideoMainFragment resets it to an empty string when it
 * has no arguments.
 */
public class VideoData {

    // хранитель ид владельца, которого выбрал пользватель для просмотра списка его видеозаписей
    private static String ownerId;

    public static String getOwnerId() {
        return ownerId;
    }

    public static void setOwnerId(String ownerId) {
        VideoData.ownerId = ownerId;
    }
}
