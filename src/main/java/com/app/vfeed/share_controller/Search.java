/*
 * Filters user lists by a lowercased query. A user matches when the query, or the output of
 * Transliteration for it, occurs in first name joined to last name, also lowercased. search runs
 * synchronously on a copy. searchGroupMembers runs the same filter for another User model on an
 * RxJava io thread and delivers the result on the Android main thread. destroySearch disposes that
 * subscription and sets a volatile flag that ends the filter loop early.
 */
package com.app.vfeed.share_controller;

import com.app.vfeed.model.User;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class Search {
    /**
     * Filters a copy, so the caller's list is unchanged. With isGroup true, the first element is
     * always kept. The name and q are both lowercased.
     */
    public ArrayList<User> search(boolean isGroup, ArrayList<User> _p, String q) {
        q = q.toLowerCase();
        ArrayList<User> users = new ArrayList<>(_p);

        int x = users.size();
        int start = 0;
        if (isGroup)
            start = 1;

        String qTransliterate = new Transliteration()
                .with(q);

        for (int i = start; i < x; i++) {
            // The names are joined with no separator, so "Ann" + "Lee" gives "annlee", and a query
            // such as "nl" matches across the boundary.
            String text = users.get(i).getFirstName() + users.get(i).getLastName();
            if (!text.toLowerCase().contains(q) && !text.toLowerCase().contains(qTransliterate)) {
                // After a removal, i steps back and x shrinks so the element that slid into slot i
                // is checked next. Example: [Ann, Bob, Anna] with "an" removes Bob at i=1, then
                // checks Anna at i=1 with x=2.
                users.remove(i);
                i--;
                x--;
            }
        }

        return users;
    }

    private Disposable searchDisposable;
    /**
     * Only the latest subscription is kept in searchDisposable, so destroySearch cancels just the
     * most recent search.
     */
    public void searchGroupMembers(ArrayList<com.app.vfeed.data.model.user.User> _users, String q, Search.Result result) {
        searchDisposable =
                Single.just(1)
                        .subscribeOn(Schedulers.io())
                        .map(integer -> searchAsync(_users, q))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(users -> result.onResult(users));
    }
    /**
     * Volatile so the io-thread loop sees a destroySearch call made on another thread.
     */
    volatile boolean destroy;
    private ArrayList<com.app.vfeed.data.model.user.User> searchAsync(ArrayList<com.app.vfeed.data.model.user.User> _users, String q) {
        // Resetting here means the loop stops only for a destroySearch that comes after this line.
        destroy = false;
        q = q.toLowerCase();
        ArrayList<com.app.vfeed.data.model.user.User> users = new ArrayList<>(_users);

        int x = users.size();
        int start = 0;
        String qTransliterate = new Transliteration()
                .with(q);

        // When destroy is set the loop exits early and the remaining elements stay unfiltered in
        // the returned copy.
        for (int i = start; i < x && !destroy; i++) {
            String text = users.get(i).getFirstName() + users.get(i).getLastName();
            if (!text.toLowerCase().contains(q) && !text.toLowerCase().contains(qTransliterate)) {
                users.remove(i);
                i--;
                x--;
            }
        }

        return users;
    }

    public interface Result{
        void onResult(ArrayList<com.app.vfeed.data.model.user.User> places);
    }

    /**
     * Both steps are needed: dispose stops delivery of the result, and the flag ends a loop that
     * is already running.
     */
    public void destroySearch() {
        if(searchDisposable!=null)
            searchDisposable.dispose();
        destroy = true;
    }
}
