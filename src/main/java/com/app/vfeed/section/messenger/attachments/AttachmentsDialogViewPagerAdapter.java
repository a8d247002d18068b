/*
 * Supplies the four fixed attachment tabs, each with its fragment and title, in the order photos,
 * videos, documents and links. The peer id lives in a static field, so the activity's write and
 * the fragments' reads share one value across every adapter instance. The value stays set after
 * the activity is gone.
 */
package com.app.vfeed.section.messenger.attachments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AttachmentsDialogViewPagerAdapter extends FragmentPagerAdapter {

    public static int chatId;

    public AttachmentsDialogViewPagerAdapter(FragmentManager fm) {
        super(fm);

        notifyDataSetChanged();
    }

    /**
     * Static setter; the last caller wins for all adapters and fragments.
     */
    public static void setChatId(int _chatId) {
        chatId = _chatId;
    }

    public static int getChatId() {
        return chatId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // getCount limits positions to 0–3, so the null default is not reached through normal
        // paging.
        switch (position) {
            case 0:
                fragment = new PhotosAttachesFragment();
                break;
            case 1:
                fragment = new VideosAttachmentsFragment();
                break;
            case 2:
                fragment = new DocAttachmentsFragment();
                break;
            case 3:
                fragment = new LinkAttachesFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /*
    * Treat every page as changed so pages are rebuilt on notifyDataSetChanged.
    * */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String buttonTitle = null;

        // The titles must stay in the same position order as the fragments returned by getItem.
        switch (position) {
            case 0:
                buttonTitle = "ФОТОГРАФИИ";
                break;
            case 1:
                buttonTitle = "ВИДЕО";
                break;
            case 2:
                buttonTitle = "ДОКУМЕНТЫ";
                break;
            case 3:
                buttonTitle = "ССЫЛКИ";
                break;
            default:
                buttonTitle = null;
                break;
        }
        return buttonTitle;
    }
}
