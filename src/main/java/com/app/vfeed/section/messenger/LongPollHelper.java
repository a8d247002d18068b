/*
 * Keeps a VK long-poll loop running and turns each batch of updates into callbacks. The
 * constructor fetches a server, key and starting ts. longPollRequest then waits on that server,
 * and each successful reply starts the next wait with the returned ts before its updates are
 * parsed. Each update becomes either a GlobalMessageModel (a new message, sometimes after an extra
 * request for its attachments) or a LongPollAct, passed on to LongPollResult. Request, HTTP and
 * URL failures restart from getLongPoll, and destroy disposes the current wait and sets a flag
 * that blocks every restart.
 */
package com.app.vfeed.section.messenger;

import com.app.vfeed.api.Provider;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.section.messenger.messenger.GlobalMessageModel;
import com.app.vfeed.section.messenger.messenger.ParceJsonMessages;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongPollHelper {

  private LongPollResult longPollResult;
  /**
   * Each reply replaces this with the newest wait, which is the one destroy disposes.
   */
  private Disposable getLongPoll;
  /**
   * Checked in the callbacks because VK requests already sent still complete after destroy.
   */
  private boolean isDestroy;

  public LongPollHelper(LongPollResult longPollResult) {
    this.longPollResult = longPollResult;
    isDestroy = false;
    getLongPoll();
  }

  /**
   * A missing key leaves no wait running and no retry. A JSONException or onError retries at once,
   * with no delay.
   */
  public void getLongPoll() {
    VKRequest request = new VKRequest("messages.getLongPollServer",
        VKParameters.from("lp_version", 2, "need_pts", "1"));
    request.executeWithListener(new VKRequest.VKRequestListener() {
      @Override
      public void onComplete(VKResponse response) {
        try {
          if (!response.json.getJSONObject("response").isNull("key") && !isDestroy) {
            String key = response.json.getJSONObject("response").getString("key");
            String server = response.json.getJSONObject("response").getString("server");
            int ts = response.json.getJSONObject("response").getInt("ts");
            longPollRequest(key, server, ts);
          }

        } catch (JSONException e) {
          e.printStackTrace();
          if (!isDestroy)
            getLongPoll();
        }
      }

      @Override
      public void onError(VKError error) {
        super.onError(error);
        if (!isDestroy)
          getLongPoll();
      }
    });
  }

  private void longPollRequest(String key, String server, int ts) {
    try {
      URL url = new URL("https://" + server);
      getLongPoll = Provider.get(
          url.getProtocol() + "://" + url.getHost()).getLongPoll(
          url.getPath() + "?act=a_check", key, ts, 25, 2, 2)
          // a blocking wait of up to 25 s: on io, not on a computation thread other work queues on
          .subscribeOn(
              Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(resp -> {
                if (!isDestroy) {
                  if (resp.isSuccessful()) {
                    //parse resp
                    JSONObject object = new JSONObject(resp.body().string());
                    // Starting the next wait before parsing means a parse failure loses only this
                    // batch, not the loop.
                    longPollRequest(key, server, object.getInt("ts"));
                    try {

                    JSONArray arr = object.getJSONArray("updates");
                    // Both lists live for the whole batch, so each act callback gets every act
                    // gathered so far, including those from earlier updates.
                    ArrayList<GlobalMessageModel> messengerModels = new ArrayList<>();
                    ArrayList<LongPollAct> longPollActs = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                      // Each update is a JSON array; its text without the outer brackets is split
                      // on a separator character rather than on commas, so commas inside the
                      // message text survive.
                      int sizeStr = arr.get(i).toString().length();
                      String arrStr = arr.get(i).toString().substring(1, sizeStr - 1);

                      arrStr = findStringInArr(arrStr);

                      // For 4,10,3,55,1600,"hi, all" the tokens are 4, 10, 3, 55, 1600 and "hi,
                      // all": index 1 is the message id, 2 the flags, 3 the peer, 4 the date, 5
                      // the text.
                      String[] tokens = arrStr.split("\u0b90");
                      String lastId = "";
                      if (tokens.length > 0) {
                        switch (tokens[0]) {
                          case "4": { //4 новое сообщение
                            if (!lastId.equals(tokens[1])) {
                              messengerModels.add(new GlobalMessageModel());
                              int lastItem = messengerModels.size() - 1;
                              messengerModels.get(lastItem).setId(Integer.valueOf(tokens[1]));
                              messengerModels.get(lastItem).setUserID(tokens[3]);
                              messengerModels.get(lastItem).setDate(Long.valueOf(tokens[4]));
                              // Every double quote is stripped before &quot; is turned back into
                              // one. In the reverse order the restored quotes would be removed
                              // again.
                              messengerModels.get(lastItem)
                                  .setBody(tokens[5].replaceAll("\"", "")
                                      .replaceAll("&quot;", "\""));
                              // checkFlags turns the two lowest flag bits into the out and read
                              // states.
                              messengerModels.set(lastItem, checkFlags(Integer.valueOf(tokens[2]),
                                  messengerModels.get(lastItem)));
                              // Tokens after the text come from the trailing JSON object, whose
                              // own commas were split too. Joining them with commas restores it,
                              // so {"from":"7" and "attach1":"x"} become
                              // {"from":"7","attach1":"x"}.
                              if (tokens.length > 6) {
                                String attach = "";
                                for (int j = 6; j < tokens.length; j++) {
                                  attach += tokens[j];
                                  if (j < tokens.length - 1)
                                    attach += ",";
                                }
                                JSONObject obj = new JSONObject(attach);
                                // A from field moves the sender into fromID and userID and makes
                                // the index-3 peer the chat id. out is then recomputed against the
                                // stored owner id, replacing the value set from the flags.
                                if (!obj.isNull("from")) {
                                  messengerModels.get(lastItem).setFromID(obj.getString("from"));
                                  messengerModels.get(lastItem).setUserID(obj.getString("from"));
                                  messengerModels.get(lastItem).setChatId(tokens[3]);

                                  String ownerAppId = SharedHelper
                                      .getString("ownerId", "");
                                  if (messengerModels.get(lastItem).getFromID().equals(ownerAppId)) {
                                    messengerModels.get(lastItem).setOut("1");
                                  } else {
                                    messengerModels.get(lastItem).setOut("0");
                                  }
                                }
                                // The result may arrive only after a separate request, and by then
                                // the list may already hold later messages from this batch. A null
                                // result reports null for both lists.
                                findAttaches(attach, Integer.valueOf(tokens[1]), attachmentModels -> {
                                  if (attachmentModels == null)
                                    longPollResult.onResult(null, null);
                                  else {
                                    messengerModels.get(lastItem)
                                        .setAttachmentModels(attachmentModels);
                                    longPollResult.onResult(messengerModels,
                                        longPollActs);
                                  }
                                });

                              } else {
                                // With no trailing object the message is reported at once.
                                longPollResult.onResult(messengerModels, longPollActs);
                              }
                            }
                            break;
                          }
                          case "6": { //6 все прочитано
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          // Handled exactly like code 6.
                          case "7": {
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "8": { //8 онлайн
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            // The id arrives negative and is flipped, so -42 is stored as 42;
                            // index 3 is the time.
                            longPollAct.setId(Integer.valueOf(tokens[1]) * -1);
                            longPollAct.setDate(Long.valueOf(tokens[3]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "9": { //9 offline
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]) * -1);
                            longPollAct.setDate(Long.valueOf(tokens[3]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "61": { //61 печатает пользователь в лс
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "62": { //62 печатает пользователь в чате
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]));
                            // For this code index 2 holds the chat id.
                            longPollAct.setChatId(tokens[2]);
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "80": { //80 новый счетчик непрочитанных
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            // Here index 1 is a count, not an id.
                            longPollAct.setCount(Integer.valueOf(tokens[1]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                          case "2": { //флаги сообщения заменены
                            LongPollAct longPollAct = new LongPollAct();
                            longPollAct.setCode(Integer.valueOf(tokens[0]));
                            longPollAct.setId(Integer.valueOf(tokens[1]));
                            longPollActs.add(longPollAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            //событие добавляется повторно
                            LongPollAct repeatedAct = new LongPollAct();
                            repeatedAct.setCode(Integer.valueOf(tokens[0]));
                            repeatedAct.setId(Integer.valueOf(tokens[1]));
                            longPollActs.add(repeatedAct);
                            longPollResult.onResult(new ArrayList<>(), longPollActs);
                            break;
                          }
                        }
                      }
                    }
                    } catch (Exception e) {
                      // Any exception, such as a token array that is too short, drops the rest of
                      // this batch; the next wait is already running.
                      e.printStackTrace();
                    }

                  } else if (!isDestroy) {
                    // An unsuccessful HTTP reply ends this ts chain and fetches a new server and
                    // key.
                    getLongPoll();
                  }
                }
              },
              throwable -> {
                if (!isDestroy) {
                  throwable.printStackTrace();
                  if (!isDestroy) {
                    getLongPoll();
                  }
                }
              });
    } catch (MalformedURLException e) {
      e.printStackTrace();
      if (!isDestroy) {
        getLongPoll();
      }
    }
  }

  /**
   * Resolves a message's attachments from its trailing object. fwd or geo gives null, which the
   * caller reports as null lists. attach1 fetches the message with messages.getById and parses the
   * attachments of the first item. Anything else gives an empty list. Failed requests or parsing
   * also give an empty list, so the message is still reported. If attach is not valid JSON,
   * attachResult is never called.
   */
  private void findAttaches(String attach, int messageId, AttachResult attachResult) {
    try {
      JSONObject obj = new JSONObject(attach);
      if (!obj.isNull("fwd")){
        attachResult.onSuccess(null);
      } else if (!obj.isNull("geo")) {
        attachResult.onSuccess(null);
      } else if (!obj.isNull("attach1")) {
        VKRequest getById = new VKRequest("messages.getById", VKParameters.from("message_ids", messageId));
        getById.executeWithListener(new VKRequest.VKRequestListener() {
          @Override
          public void onComplete(VKResponse response) {
            try {
              ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();
              JSONArray arr = response.json.getJSONObject("response")
                  .getJSONArray("items")
                  .getJSONObject(0)
                  .getJSONArray("attachments");
              attachmentModels = new ParceJsonMessages().parseAttaches(arr, attachmentModels, messageId);
              attachResult.onSuccess(attachmentModels);
            } catch (JSONException e) {
              e.printStackTrace();
              attachResult.onSuccess(new ArrayList<>());
            }
          }

          @Override
          public void onError(VKError error) {
            super.onError(error);
            attachResult.onSuccess(new ArrayList<>());
          }}
        );
      } else {
        attachResult.onSuccess(new ArrayList<>());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Replaces commas with the separator everywhere except between the first pair of double quotes,
   * and needs a closing quote after the first one. For 4,1,"a,b",{"x":1,"y":2} the comma in "a,b"
   * stays and every comma after it is replaced.
   */
  private String findStringInArr(String arrString) {
    String result;
    int find = arrString.indexOf("\"");
    if (find >= 0) {
      int find1 = arrString.indexOf("\"", find + 1);
      String s1 = arrString.substring(0, find);
      String s2 = arrString.substring(find, find1 + 1);
      String s3 = arrString.substring(find1 + 1);
      s1 = s1.replaceAll(",", "\u0b90");
      s3 = s3.replaceAll(",", "\u0b90");
      result = s1 + s2 + s3;
    } else {
      arrString = arrString.replaceAll(",", "\u0b90");
      result = arrString;
    }
    return result;
  }

  /**
   * Subtracts each flag value from 65536 down to 4 in turn, leaving the two lowest bits: bit 2
   * sets out to "1" and bit 1 sets read state to "0". For 65539 (65536+2+1) out is "1" and read
   * state "0"; for 16 they are "0" and "1". This matches real bit tests only when no other bits
   * are set.
   */
  private GlobalMessageModel checkFlags(int num, GlobalMessageModel messangerModel) {
    if (num >= 65536) {
      num = num - 65536;
    }
    if (num >= 512) {
      num = num - 512;
    }
    if (num >= 256) {
      num = num - 256;
    }
    if (num >= 128) {
      num = num - 128;
    }
    if (num >= 64) {
      num = num - 64;
    }
    if (num >= 32) {
      num = num - 32;
    }
    if (num >= 16) {
      num = num - 16;
    }
    if (num >= 8) {
      num = num - 8;
    }
    if (num >= 4) {
      num = num - 4;
    }
    if (num >= 2) {
      num -= 2;
      messangerModel.setOut("1");
    } else {
      messangerModel.setOut("0");
    }
    if (num >= 1) {
      num -= 1;
      messangerModel.setReadState("0");
    } else {
      messangerModel.setReadState("1");
    }
    return messangerModel;
  }

  /**
   * Only the current wait is disposed; the flag keeps requests already sent from restarting the
   * loop.
   */
  public void destroy() {
    if (getLongPoll != null)
      getLongPoll.dispose();
    isDestroy = true;
  }

  /**
   * Called once per reported update, and twice for code 2; both lists are null for a message with
   * fwd or geo.
   */
  public interface LongPollResult {
    void onResult(ArrayList<GlobalMessageModel> arrayList, ArrayList<LongPollAct> longPollActs);
  }

  private interface AttachResult{
    void onSuccess(ArrayList<AttachmentModel> models);
  }

  /**
   * One non-message event. The fields set depend on code: id for 2, 6, 7 and 61, id and chatId for
   * 62, a positive id and date for 8 and 9, and count for 80.
   */
  public class LongPollAct {

    private int code; //код события
    private int id; //айди сообщения или юзера
    private int count; //количесво непрочитанных, для кода 80
    private String chatId; //ид беседы, для чатов
    private long date; //дата сообщения, для кодов 8 и 9

    public String getChatId() {
      return chatId;
    }

    public void setChatId(String chatId) {
      this.chatId = chatId;
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getCode() {
      return code;
    }

    public void setCode(int code) {
      this.code = code;
    }

    public long getDate() {
      return date;
    }

    public void setDate(long date) {
      this.date = date;
    }
  }
}
