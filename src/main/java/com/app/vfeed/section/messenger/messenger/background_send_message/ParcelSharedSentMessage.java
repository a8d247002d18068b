/*
 * Stores outgoing messages as one JSON list in SharedPreferences, so a view can show them while
 * the service sends them. Every operation reads the whole list with get and writes it back with
 * set. Every write runs inside the static LOCK and reads the list again there, so an add, a delete
 * or an error update does not overwrite another one. Entries are matched by a recipient (chat id,
 * else user id) and a send parcel id numbered per recipient by addMessage. The service later uses
 * that id to delete the entry or mark it failed.
 */
package com.app.vfeed.section.messenger.messenger.background_send_message;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.Variables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;

public class ParcelSharedSentMessage {
    private static final String PREF_SENT_MESSAGES = "pref_sent_messages";
    /**
     * Static because each call site creates a new instance; the lock is what keeps their writes in
     * order.
     */
    private static final Object LOCK = new Object();
    private SharedPreferences prefs;
    private Gson gson;

    public ParcelSharedSentMessage() {
        this.prefs = DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE);
        this.gson = new GsonBuilder().create();
    }

    /**
     * Root object of the stored JSON; a new one starts with an empty list.
     */
    public class SentMessageListModel  {
        private ArrayList<SentMessageModel> sentMessageModels;

        public SentMessageListModel () {
            this.sentMessageModels = new ArrayList<>();
        }

        public ArrayList<SentMessageModel> getSentMessageModels() {
            return sentMessageModels;
        }

        public void setSentMessageModels(ArrayList<SentMessageModel> sentMessageModels) {
            this.sentMessageModels = sentMessageModels;
        }
    }

    /**
     * Emits the stored entries for one recipient, in stored order, through a subject that replays
     * the result to a later subscriber.
     */
    public Observable<ArrayList<SentMessageModel>> getMessages(String chatId, String userId) {
        // replays its result: the caller's subscription lands on another thread, after the work may be done
        ReplaySubject<ArrayList<SentMessageModel>> resultObserver = ReplaySubject.create();

        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(integer -> get())
                .map(sentMessageList -> {
                    ArrayList<SentMessageModel> sentMessageModels = sentMessageList.getSentMessageModels();
                    ArrayList<SentMessageModel> newList = new ArrayList<>();
                    for (int i = 0; i < sentMessageModels.size(); i++) {
                        if(sentMessageModels.get(i).getRecipient().equals(getRecipient(chatId, userId))) {
                            newList.add(sentMessageModels.get(i));
                        }
                    }
                    return newList;
                })
                .subscribe(newList -> resultObserver.onNext(newList),
                        throwable -> resultObserver.onError(throwable));

        return resultObserver
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Gives the message the next send parcel id for its recipient, appends it and emits that id.
     * The recipient must be set on the message first. If the entries for "7" have ids 1 and 2, the
     * new one gets 3, and a first message gets 1.
     */
    public Observable<Integer> addMessage(SentMessageModel message) {
        PublishSubject<Integer> idObserver = PublishSubject.create();

        getLastId(message.getRecipient())
                .map(integer -> {
                    // Sets the id on the caller's own model, so the saved JSON and the caller see
                    // the same id.
                    message.getGlobalMessageModel().setSendParcelId(integer+1);
                    return get();
                })
                .map(readModel -> {
                    // The list is read again under LOCK rather than taking readModel, so entries
                    // written since the earlier read are kept.
                    synchronized (LOCK) {
                        SentMessageListModel sentMessageListModel = get();
                        ArrayList<SentMessageModel> sentMessageModels = sentMessageListModel.getSentMessageModels();
                        sentMessageModels.add(message);
                        sentMessageListModel.setSentMessageModels(sentMessageModels);
                        return set(sentMessageListModel);
                    }
                })
                .subscribe(aBoolean ->
                                idObserver.onNext(message.getGlobalMessageModel().getSendParcelId()),
                        throwable -> idObserver.onError(throwable));

        return idObserver.observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Removes the first entry matching recipient and id. The subject gets true even when nothing
     * matched.
     */
    public Observable<Boolean> deleteMessage(String chatId, String userId, int messageId){
        // replays its result: the caller subscribes on the main thread, after the work may be done
        ReplaySubject<Boolean> observer = ReplaySubject.create();

        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(integer -> get())
                .map(readModel -> {
                    synchronized (LOCK) {
                    SentMessageListModel model = get();
                    ArrayList<SentMessageModel> list = model.getSentMessageModels();
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i).getRecipient().equals(getRecipient(chatId, userId)) &&
                                list.get(i).getGlobalMessageModel().getSendParcelId() == messageId) {
                            // Returns straight after the first removal, so the loop never goes on
                            // with shifted indexes.
                            list.remove(i);
                            model.setSentMessageModels(list);
                            return set(model);
                        }
                    }
                    // No match means no write.
                    return false;
                    }
                })
                .subscribe(aBoolean -> observer.onNext(true),
                        throwable -> throwable.printStackTrace());

        return observer.observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets the error flag on the matching entry, both on the entry itself and on its global
     * message model. With no schedulers, the chain runs synchronously on the calling thread.
     */
    public void changeErrorStatus(String chatId, String userId, int id, boolean statusError) {
        Single.just(get())
                .map(readModel -> {
                    synchronized (LOCK) {
                    SentMessageListModel model = get();
                    ArrayList<SentMessageModel> list = model.getSentMessageModels();
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i).getRecipient().equals(getRecipient(chatId, userId)) &&
                                list.get(i).getGlobalMessageModel().getSendParcelId() == id) {
                            list.get(i).setStatusError(statusError);
                            list.get(i).getGlobalMessageModel().setSendingError(statusError);
                            model.setSentMessageModels(list);
                            return set(model);
                        }
                    }
                    return false;
                    }
                })
                .subscribe(aBoolean -> {},
                        throwable -> throwable.printStackTrace());

    }

    /**
     * Clears the whole queue; after this, get returns an empty list.
     */
    public void deleteAll(){
        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(integer -> {
                    synchronized (LOCK) {
                        // A null value removes the key, so the default "" in get applies.
                        return set(null);
                    }
                })
                .subscribe(aBoolean -> {},
                        throwable -> throwable.printStackTrace());
    }


    /**
     * Emits the id of the last entry for the recipient in list order, or 0 when there is none.
     * This is not the largest id: after entry 2 of ids 1 and 2 is deleted, the result is 1.
     */
    private Observable<Integer> getLastId (String recipient) {
        // replays its result, as getMessages does
        ReplaySubject<Integer> resultObserver = ReplaySubject.create();

        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(integer -> get())
                .map(model -> {
                    int resultId = 0;
                    ArrayList<SentMessageModel> list = model.getSentMessageModels();
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i).getRecipient().equals(recipient)) {
                            resultId = list.get(i).getGlobalMessageModel().getSendParcelId();
                        }
                    }
                    return resultId;
                })
                .subscribe(integer -> resultObserver.onNext(integer),
                        throwable -> resultObserver.onError(throwable));

        return resultObserver.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * A missing or empty stored string yields a new empty list.
     */
    private SentMessageListModel get() {
        SentMessageListModel sentMessageListModel = new SentMessageListModel();
        String savedValue = prefs.getString(PREF_SENT_MESSAGES,"");
        if(!savedValue.equals("")) {
            sentMessageListModel = gson.fromJson(savedValue, SentMessageListModel.class);
        }
        return sentMessageListModel;
    }

    /**
     * commit writes at once; the method returns true whatever commit reports.
     */
    private boolean set(Object obj) {
        if (obj == null) {
            prefs.edit().putString(PREF_SENT_MESSAGES, null).commit();
        } else {
            prefs.edit().putString(PREF_SENT_MESSAGES, gson.toJson(obj)).commit();
        }
        return true;
    }

    // a chat id, when given, takes precedence over the user id
    private String getRecipient(String chatId, String userId){
        // chatId "" with userId "7" gives "7".
        return chatId!=null && chatId.length()>0 ? chatId : userId;
    }
}
