/*
 * Persists the feed state and a friends list as Gson JSON strings in private SharedPreferences and
 * reads them back through RxJava chains. Reads run their map on the main thread and hand results
 * to a callback or a replaying subject; writes serialize and commit on a computation thread. The
 * feed is also cached in savedObject: getMyFeed fills it from prefs only while it is null, and
 * setMyFeed replaces it on every write, so later reads see the last write without reparsing.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;

public class ParcelToShared {
    private SharedPreferences prefs;
    /**
     * Default Gson maps fields by name, so renaming a field in FeedCardsArrayList or FriendsList
     * leaves that value in previously stored JSON unread.
     */
    private Gson gson;

    private static final String PREF_FEED_CARD = "pref_feedCard";
    private static final String PREF_FRIENDS = "pref_friends";

    /**
     * In-memory copy of the feed; null means the next getMyFeed rereads prefs.
     */
    private FeedCardsArrayList savedObject;

    /**
     * Hold only the latest getFeed and setFeed subscriptions; each call overwrites its field, and
     * destroy disposes just these two.
     */
    private Disposable getDispose;
    private Disposable setDispose;

    /**
     * Opens the preferences file named by Variables().PREFERENCES() in private mode, so
     * DisplayMetrics.getContext() must already return a context when this runs.
     */
    public ParcelToShared() {
        prefs = DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE);
        gson = new GsonBuilder().create();
    }

    public interface Result {
        void onResult(ArrayList<FeedCard> feedCard, String startFrom, String endTime,
                      int endpositionM, int endpositionY, String request, String sourceIds,
                      ArrayList<String> customBarTexts, ArrayList<String> customBarIds);
    }

    public interface ResultClear {
        void onSuccess();
    }

    /**
     * map follows observeOn, so the read and parse run on the main thread. The value reaches the
     * subject from a posted main-looper task; the subject replays it, since the caller's
     * subscription is made on a computation thread and may land after that task.
     */
    public Observable<ArrayList<User>> getFriends() {
        ReplaySubject<ArrayList<User>> resultObserver = ReplaySubject.create();

        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(i -> getMyFriends())
                .subscribe(friendsList -> resultObserver.onNext(friendsList.getUsers()),
                        throwable -> resultObserver.onError(throwable));

        return resultObserver
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget: the write runs on a computation thread, errors are only printed, and no
     * completion is signalled to the caller.
     */
    public void setFriends(ArrayList<User> users) {
        FriendsList friendsList = new FriendsList();
        friendsList.setUsers(users);

        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(i -> setMyFriends(friendsList))
                .subscribe(aBoolean -> {
                        }, throwable -> throwable.printStackTrace());
    }

    private FriendsList getMyFriends() {
        FriendsList friendsObject = new FriendsList();
        // An absent key yields the empty-string default, which is returned as a FriendsList with
        // an empty users list rather than as null.
        String savedValue = prefs.getString(PREF_FRIENDS, "");
        if (!savedValue.equals("")) {
            friendsObject = gson.fromJson(savedValue, FriendsList.class);
        }
        return friendsObject;
    }

    private boolean setMyFriends(Object obj) {
        try {
            if (obj == null) {
                // Putting null for a key in SharedPreferences.Editor removes the key, so a later
                // read sees the empty default.
                prefs.edit().putString(PREF_FRIENDS, null).commit();
            } else {
                prefs.edit().putString(PREF_FRIENDS, gson.toJson(obj)).commit();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Intent i = DisplayMetrics.getContext().getPackageManager()
                    .getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(i);
        }
        return true;
    }

    public void getFeed(Result result) {
        getDispose = Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(i -> getMyFeed())
                .subscribe(feedCardsArrayList -> {
                    // A missing store and a stored object without cards both reach the callback as
                    // null lists, zero positions and empty request and source strings; a read or
                    // parse error reports the same values.
                    if ((feedCardsArrayList == null) || (feedCardsArrayList.getFeedCards() == null)){
                        result.onResult(null, null, null,
                                0, 0, "", "", null, null);
                    } else {
                        result.onResult(feedCardsArrayList.getFeedCards(), feedCardsArrayList.getStartFrom(), feedCardsArrayList.getEndTime(),
                                feedCardsArrayList.getPosition(), feedCardsArrayList.getActionBarPosition(), feedCardsArrayList.getRequest(), feedCardsArrayList.getSourceIds(),
                                feedCardsArrayList.getCustomBarTexts(), feedCardsArrayList.getCustomBarIds());
                    }
                }, throwable -> result.onResult(null, null, null,
                        0, 0, "", "", null, null));
    }

    public void setFeed(ArrayList<FeedCard> feedCards, String startFrom, String endTime,
                        int position, int actionBarPosition, String request, String sourceIds,
                        ArrayList<String> customBarTexts, ArrayList<String> customBarIds) {
        FeedCardsArrayList feedCardsArrayList = new FeedCardsArrayList();
        feedCardsArrayList.setFeedCards(feedCards);
        feedCardsArrayList.setStartFrom(startFrom);
        feedCardsArrayList.setEndTime(endTime);
        feedCardsArrayList.setPosition(position);
        feedCardsArrayList.setActionBarPosition(actionBarPosition);
        feedCardsArrayList.setRequest(request);
        feedCardsArrayList.setSourceIds(sourceIds);
        feedCardsArrayList.setCustomBarTexts(customBarTexts);
        feedCardsArrayList.setCustomBarIds(customBarIds);
        // Serialization and commit happen on a computation thread, and setMyFeed also swaps the
        // cached savedObject there.
        setDispose = Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(i -> setMyFeed(feedCardsArrayList))
                .subscribe(aBoolean -> {
                        }, throwable -> throwable.printStackTrace()
                );
    }

    public void clear(ResultClear resultClear) {
        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(i -> clearShared())
                .subscribe(aBoolean -> resultClear.onSuccess(),
                throwable -> resultClear.onSuccess());
    }

    private boolean clearShared() {
        // Passing null removes the stored key and sets savedObject to null. The next getFeed then
        // rereads prefs, finds the empty default and reports null cards.
        setMyFeed(null);
        return true;
    }

    /**
     * Disposing getDispose before it emits stops the Result callback from running.
     */
    public void destroy() {
        if (getDispose != null)
            getDispose.dispose();

        if (setDispose != null)
            setDispose.dispose();
    }

    private FeedCardsArrayList getMyFeed() {
        // Only the first read after construction or after a clear parses prefs; later reads return
        // the cached object. An empty store yields a new FeedCardsArrayList whose feedCards is
        // null.
        if (savedObject == null) {
            String savedValue = prefs.getString(PREF_FEED_CARD, "");
            if (savedValue.equals("")) {
                savedObject = new FeedCardsArrayList();
            } else {
                savedObject = gson.fromJson(savedValue, FeedCardsArrayList.class);
            }
        }
        return savedObject;
    }

    private boolean setMyFeed(FeedCardsArrayList obj) {
        try {
            if (obj == null) {
                prefs.edit().putString(PREF_FEED_CARD, null).commit();
            } else {
                prefs.edit().putString(PREF_FEED_CARD, gson.toJson(obj)).commit();
            }
            // The cache is updated after the commit call, so it matches what was last written.
            savedObject = obj;

        } catch (OnErrorNotImplementedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Gson payload for the feed: the card list together with the strings, the two int positions
     * and the custom bar lists that setFeed stores and getFeed hands back in the same order.
     */
    private class FeedCardsArrayList {
        private String startFrom;
        private String request;
        private String endTime;
        private String sourceIds;
        private int position;
        private int actionBarPosition;
        private ArrayList<FeedCard> feedCards;
        private ArrayList<String> customBarTexts;
        private ArrayList<String> customBarIds;

        public ArrayList<String> getCustomBarIds() {
            return customBarIds;
        }

        public void setCustomBarIds(ArrayList<String> customBarIds) {
            this.customBarIds = customBarIds;
        }

        public ArrayList<String> getCustomBarTexts() {
            return customBarTexts;
        }

        public void setCustomBarTexts(ArrayList<String> customBarTexts) {
            this.customBarTexts = customBarTexts;
        }

        public String getSourceIds() {
            return sourceIds;
        }

        public void setSourceIds(String sourceIds) {
            this.sourceIds = sourceIds;
        }

        public int getActionBarPosition() {
            return actionBarPosition;
        }

        public void setActionBarPosition(int actionBarPosition) {
            this.actionBarPosition = actionBarPosition;
        }

        public String getRequest() {
            return request;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public String getStartFrom() {
            return startFrom;
        }

        public void setStartFrom(String startFrom) {
            this.startFrom = startFrom;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public ArrayList<FeedCard> getFeedCards() {
            return feedCards;
        }

        public void setFeedCards(ArrayList<FeedCard> feedCards) {
            this.feedCards = feedCards;
        }
    }

    /**
     * Gson payload for the friends list; users starts as an empty list in a newly created object.
     */
    private class FriendsList {
        ArrayList<User> users = new ArrayList<>();

        public ArrayList<User> getUsers() {
            return users;
        }

        public void setUsers(ArrayList<User> users) {
            this.users = users;
        }
    }
}
