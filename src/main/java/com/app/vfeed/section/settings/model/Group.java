package com.app.vfeed.section.settings.model;

/**
 * A community from newsfeed.getBanned, read by Gson.
 */
public class Group extends com.app.vfeed.data.model.group.Group {
}
