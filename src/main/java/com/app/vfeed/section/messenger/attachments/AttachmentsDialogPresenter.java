/*
 * Loads one page of a conversation's attachments of a single media type through the VK API method
 * messages.getHistoryAttachments and turns each item into an AttachmentModel. A fragment attaches
 * itself, calls getData with a peer id, a media type and a cursor, and gets the list and the next
 * cursor back through GetDataResult. detach clears the view reference, so a response that arrives
 * after the fragment is gone is dropped without a callback. The callback also never runs if
 * parsing throws JSONException.
 */
package com.app.vfeed.section.messenger.attachments;

import android.support.v4.app.Fragment;

import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentsDialogPresenter {

    /**
     * Used only as a liveness flag: while it is null, completed requests are ignored.
     */
    private Fragment view;

    public void attach(Fragment view) {
        this.view = view;
    }

    public void detach() {
        this.view = null;
    }

    public interface GetDataResult {
        /**
         * nextFrom is the cursor for the following page, or null when the response carried no
         * next_from.
         */
        void onResult(ArrayList<AttachmentModel> model, String nextFrom);
    }

    /**
     * type is sent as media_type and is also used as the key inside each item's attachment object,
     * so it must be a value such as "photo", "doc" or "link". An empty startFrom requests the
     * first page.
     */
    public void getData(int chatId, String type, String startFrom, GetDataResult getDataResult) {
        VKRequest request = new VKRequest("messages.getHistoryAttachments",
                VKParameters.from(
                        "peer_id", chatId,
                        "media_type", type,
                        "start_from", startFrom
                ));
        // Only onComplete is overridden here, so nothing in this listener calls getDataResult for
        // a failed request.
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (view != null) {
                    ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();
                    try {
                        // A missing or null items value leaves the list empty, but next_from is
                        // still read and the empty list is delivered.
                        if (!response.json.getJSONObject("response").isNull("items")) {
                            JSONArray array = response.json.getJSONObject("response").getJSONArray("items");

                            for (int i = 0; i < array.length(); i++) {
                                // If any item lacks an attachment object keyed by type,
                                // getJSONObject throws and the whole page is abandoned.
                                JSONObject object = array.getJSONObject(i).getJSONObject("attachment").getJSONObject(type);
                                // The model is appended before it is filled. The list starts empty
                                // and grows by one per pass, so get(i) always refers to this item.
                                attachmentModels.add(new AttachmentModel());

                                if (!object.isNull("id")) {
                                    attachmentModels.get(i).setId(object.getString("id"));
                                }

                                if (!object.isNull("owner_id")) {
                                    attachmentModels.get(i).setOwnerId(object.getString("owner_id"));
                                }

                                if (!object.isNull("access_key")) {
                                    attachmentModels.get(i).setAccesKey(object.getString("access_key"));
                                }

                                if (!object.isNull("album_id")) {
                                    attachmentModels.get(i).setAlbum_id(object.getString("album_id"));
                                }

                                // The 604-pixel variant is preferred, and the 320 one is used only
                                // when it is absent.
                                if (!object.isNull("photo_604")) {
                                    attachmentModels.get(i).setPhotoUrl(object.getString("photo_604"));
                                } else if (!object.isNull("photo_320")) {
                                    attachmentModels.get(i).setPhotoUrl(object.getString("photo_320"));
                                }

                                // text, description and title all write the title field in that
                                // order. When several are present the last one wins, so title
                                // beats description and description beats text.
                                if (!object.isNull("text")) {
                                    attachmentModels.get(i).setTitle(object.getString("text"));
                                }

                                if (!object.isNull("description")) {
                                    attachmentModels.get(i).setTitle(object.getString("description"));
                                }

                                if (!object.isNull("duration")) {
                                    attachmentModels.get(i).setDuration(object.getInt("duration"));
                                }

                                if (!object.isNull("views")) {
                                    attachmentModels.get(i).setViews(object.getInt("views"));
                                }

                                if (!object.isNull("title")) {
                                    attachmentModels.get(i).setTitle(object.getString("title"));
                                }

                                if (!object.isNull("ext")) {
                                    attachmentModels.get(i).setExt(object.getString("ext"));
                                }

                                if (!object.isNull("caption")) {
                                    attachmentModels.get(i).setCaption(object.getString("caption"));
                                }

                                if (!object.isNull("url")) {
                                    attachmentModels.get(i).setDocUrl(object.getString("url"));
                                }

                                if (!object.isNull("size")) {
                                    attachmentModels.get(i).setSize(object.getInt("size"));
                                }

                                if (!object.isNull("date")) {
                                    attachmentModels.get(i).setDate(object.getLong("date"));
                                }

                                // Link-style previews hold a sizes array. The last entry's src is
                                // taken and overrides any photo_604/photo_320 url set above. A
                                // photo preview without sizes throws.
                                if (!object.isNull("preview") && !object.getJSONObject("preview").isNull("photo")) {
                                    JSONArray sizesArray = object.getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");
                                    attachmentModels.get(i).setPhotoUrl(sizesArray.getJSONObject(sizesArray.length() - 1).getString("src"));
                                }

                                // A nested photo object with photo_604 overrides the preview url.
                                // The priority is therefore nested photo, then preview, then the
                                // item's own photo fields.
                                if (!object.isNull("photo") && !object.getJSONObject("photo").isNull("photo_604")) {
                                    attachmentModels.get(i).setPhotoUrl(object.getJSONObject("photo").getString("photo_604"));
                                }

                                attachmentModels.get(i).setType(type);
                            }
                        }

                        String nextFrom = null;
                        // A null cursor is what tells the fragments to stop requesting further
                        // pages.
                        if (!response.json.getJSONObject("response").isNull("next_from")) {
                            nextFrom = response.json.getJSONObject("response").getString("next_from");
                        }

                        getDataResult.onResult(attachmentModels, nextFrom);
                    } catch (JSONException e) {
                        // On a parse failure the partly built list is discarded and getDataResult
                        // is not called.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
