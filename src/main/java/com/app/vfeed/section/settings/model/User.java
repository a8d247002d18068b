package com.app.vfeed.section.settings.model;

/**
 * A profile from newsfeed.getBanned, read by Gson.
 */
public class User extends com.app.vfeed.data.model.user.User {
}
