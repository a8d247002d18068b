package com.app.vfeed.section.communities.members;

/**
 * Members of the group who are the user's friends (filter "friends").
 */
public class GroupsMembersFragmentFriends extends GroupsMembersFragmentAll {

    @Override
    protected boolean isAll() {
        return false;
    }
}
