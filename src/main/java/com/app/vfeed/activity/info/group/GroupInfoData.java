/*
 * Loads one group's info through the VK SDK "execute.groups_get_info" request and hands a
 * GroupInfoModel or null to the Result callback. On success, the "response" object is parsed with
 * Gson on a computation thread. Contact entries then get names and photos copied from the users
 * list, and the result is delivered on the main thread. A request error whose text contains "code:
 * 6" is retried after one second; other errors and parse failures deliver null. destroy disposes
 * any pending parse and clears the callback, and every delivery path checks that callback first.
 */
package com.app.vfeed.activity.info.group;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.app.vfeed.activity.info.group.model.GroupInfoModel;
import com.google.gson.Gson;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoData {

    /**
     * A null result means the request, the JSON or the parsing failed.
     */
    public interface Result {
        void onResult(@Nullable GroupInfoModel result);
    }

    private Result result;

    /**
     * Refers only to the most recent parse subscription, which destroy disposes.
     */
    private Disposable parseDisposable;

    public void get(String id, Result result){
        this.result = result;

        // Group ids may come with a leading minus sign
        if(id!=null && id.length()>0 && id.substring(0,1).equals("-")) id = id.substring(1);
        // The id is reassigned above and therefore cannot be captured by the listener, so this
        // copy is what the retry uses.
        String strippedId = id;
        VKRequest request = new VKRequest("execute.groups_get_info",
                VKParameters.from("group_ids", id));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // A null callback means destroy already ran, so the response is ignored.
                if(GroupInfoData.this.result!=null) {
                    try {
                        if (!response.json.isNull("response")) {
                            final JSONObject data = response.json.getJSONObject("response");
                            // Gson parsing runs off the main thread, and any exception thrown
                            // while parsing arrives in the error consumer as a null result.
                            parseDisposable = Single
                                    .fromCallable(() -> parse(data))
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> GroupInfoData.this.result.onResult(result),
                                            error -> GroupInfoData.this.result.onResult(null));

                        } else {
                            GroupInfoData.this.result.onResult(null);
                        }
                    } catch (JSONException e) {
                        // Reached when "response" exists but is not a JSON object.
                        GroupInfoData.this.result.onResult(null);
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(VKError error) {
                // Retry after a delay on error code 6
                if(error.toString().contains("code: 6")){
                    // Retries reuse the stripped id and the current callback, with no retry limit.
                    // After destroy the callback is null, so a retried response is dropped in
                    // onComplete.
                    new Handler().postDelayed(() -> GroupInfoData.this.get(strippedId, GroupInfoData.this.result), 1000);
                } else if(GroupInfoData.this.result!=null){
                    GroupInfoData.this.result.onResult(null);
                }
                // The superclass handler runs for every error, including the ones that are
                // retried.
                super.onError(error);
            }
        });
    }

    /**
     * Disposing stops a pending main-thread delivery. The callback is always cleared, so a later
     * response is dropped.
     */
    public void destroy(){
        if(parseDisposable!=null){
            parseDisposable.dispose();
        }
        result = null;

    }

    private GroupInfoModel parse(JSONObject jsonObject){
        Gson gson = new Gson();
        GroupInfoModel groupInfo = gson.fromJson(jsonObject.toString(), GroupInfoModel.class);
        return parseContacts(groupInfo);
    }

    /**
     * Copies the name and photo from the users-info entry whose id equals each contact's user id,
     * stopping at the first match. For example, a contact with user id 5 and users with ids [3, 5]
     * gets the second user's data. Contacts without a match keep null names, which makes the
     * activity hide the name.
     */
    private GroupInfoModel parseContacts(GroupInfoModel groupInfo){
        if(groupInfo.getContacts()==null || groupInfo.getUsersInfo()==null) return groupInfo;
        for (int i = 0; i< groupInfo.getContacts().size(); i++){
            for (int j = 0; j< groupInfo.getUsersInfo().size(); j++){
                if(groupInfo.getContacts().get(i).getUserId()!=null && groupInfo.getUsersInfo().get(j).getId()!=null)
                    if(groupInfo.getContacts().get(i).getUserId().equals(groupInfo.getUsersInfo().get(j).getId())){
                        groupInfo.getContacts().get(i).setFirstName(groupInfo.getUsersInfo().get(j).getFirstName());
                        groupInfo.getContacts().get(i).setLastName(groupInfo.getUsersInfo().get(j).getLastName());
                        groupInfo.getContacts().get(i).setPhoto100(groupInfo.getUsersInfo().get(j).getPhoto100());
                        break;
                    }
            }
        }

        return groupInfo;
    }
}
