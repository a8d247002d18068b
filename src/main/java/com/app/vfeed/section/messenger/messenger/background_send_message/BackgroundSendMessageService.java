/*
 * Sends one outgoing message per intent on the IntentService worker thread. If
 * SendAttachesDataHelper holds an attachment list, the service copies it and clears the holder. It
 * then uploads every bitmap attachment and sends once each bitmap has been replaced by an id.
 * Otherwise it sends the ready-made strings carried in the intent extras. Both paths end in
 * sendNewMessage, which runs the messages.send request, broadcasts "intentSendNewMessageResult"
 * and updates the stored queue in ParcelSharedSentMessage. On success it deletes the entry; on a
 * rate-limit error it restarts the service with the same built strings; on any other error it sets
 * the entry's error mark.
 */
package com.app.vfeed.section.messenger.messenger.background_send_message;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.UploadPhoto;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class BackgroundSendMessageService extends IntentService {

    public BackgroundSendMessageService() {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent != null) {
            // The static holder decides the path, so it must be filled before the service starts.
            // A rate-limit restart carries built strings and takes the extras path as long as the
            // holder is still null.
            if (SendAttachesDataHelper.getAttachmentModels() == null) {
                // Extras path: a missing string extra reads as null, and a missing id reads as 0.
                sendNewMessage(intent.getStringExtra("userId"),
                        intent.getStringExtra("chatId"),
                        intent.getStringExtra("text"),
                        intent.getStringExtra("attachments"),
                        intent.getStringExtra("fvdIds"),
                        intent.getStringExtra("locationResLat"),
                        intent.getStringExtra("latitude"),
                        intent.getStringExtra("locationResLong"),
                        intent.getStringExtra("longitude"),
                        intent.getIntExtra("startMessageId",0));
            } else {
                // Copies the list, while the models inside stay shared, and clears the holder
                // before the uploads, so a later intent does not send the same attachments again.
                ArrayList<AttachmentModel> attachmentModels = new ArrayList<>(SendAttachesDataHelper.getAttachmentModels());
                SendAttachesDataHelper.setAttachmentModels(null);
                uploadPhoto(attachmentModels,
                        intent.getStringExtra("userId"),
                        intent.getStringExtra("chatId"),
                        intent.getStringExtra("text"),
                        intent.getIntExtra("startMessageId",0),
                        intent);

            }
        }
    }


    private void uploadPhoto(final ArrayList<AttachmentModel> attaches,
                                final String userID,
                                final String chatID,
                                final String text,
                                final int sendingMessageId,
                                Intent intent){

        // An empty chat id counts as none: chatID "" with userID "7" becomes a user message to
        // "7".
        final String chatId = (chatID != null && chatID.isEmpty()) ? null : chatID;

        // With no attachment models, the message falls back to the attachment strings from the
        // extras.
        if(attaches.size()==0){
            sendNewMessage(userID,
                    chatId,
                    text,
                    intent.getStringExtra("attachments"),
                    intent.getStringExtra("fvdIds"),
                    intent.getStringExtra("locationResLat"),
                    intent.getStringExtra("latitude"),
                    intent.getStringExtra("locationResLong"),
                    intent.getStringExtra("longitude"),
                    sendingMessageId);
        } else {
            // When no model holds a bitmap, every attachment already has its string. The message
            // is sent at once, and the loop below then finds nothing to upload.
            boolean hasBitmap = false;
            for (AttachmentModel attach : attaches) {
                if (attach.getImageBitmap() != null) {
                    hasBitmap = true;
                }
            }
            // A queued message's attachments were uploaded before, so their strings are sent.
            if (!hasBitmap) {
                sendNewMessageUploaded(attaches, userID, chatId, text, sendingMessageId);
            }
            // Each upload blocks this worker thread; nothing is sent until the last bitmap is
            // done.
            for (int i = 0; i < attaches.size(); i++) {
                if (attaches.get(i).getImageBitmap() != null) {
                    // The result reports which bitmap was uploaded and the id it received.
                    UploadPhoto.PhotoResult photoResult = new UploadPhoto().sync(attaches.get(i).getImageBitmap());
                    String id = photoResult.getId();
                    Bitmap bitmap = photoResult.getBitmap();
                    // Counts bitmaps still waiting after this upload. With bitmaps A and B, the
                    // count is 1 after A and 0 after B, so the message is sent once.
                    int imageNoNull = 0;
                    for (int j = 0; j < attaches.size(); j++) {
                        // Compares by reference, so every model holding this same bitmap object
                        // gets the one id. Since their bitmap becomes null, the outer loop does
                        // not upload it again.
                        if(attaches.get(j).getImageBitmap() == bitmap) {
                            attaches.get(j).setImageBitmap(null);
                            attaches.get(j).setAttachment(id);
                        }
                        if(attaches.get(j).getImageBitmap() != null) {
                            imageNoNull++;
                        }
                    }
                    // send once every image has been uploaded
                    if (imageNoNull == 0) {
                        sendNewMessageUploaded(attaches, userID, chatId, text, sendingMessageId);
                    }
                }
            }
        }
    }


    /**
     * Turns attachment models into request strings: a null list becomes empty, so a text-only
     * message is sent. A model with a latitude sets the location (the last one wins). A model
     * without a reply count adds its attachment string, and any other model adds its forward ids.
     * Attachments "a" and "b" give "a,b".
     */
    public void sendNewMessageUploaded(ArrayList<AttachmentModel> attaches, final String userID, final String chatID, String text, final int sendingMessageId) {
        if(attaches==null) attaches = new ArrayList<>();
        String attachments = "";
        String fvdIds = "";
        String locationResLat = "";
        String locationResLong = "";
        String lat = "";
        String lon = "";
        for(int i=0; i<attaches.size(); i++){
            if(attaches.get(i).getLatitude()!=null){
                locationResLat = "lat";
                locationResLong = "long";
                lat = attaches.get(i).getLatitude();
                lon = attaches.get(i).getLongitude();
            }else {
                if (attaches.get(i).getReplyCount() == null) {
                    if(!attachments.isEmpty()) attachments += ",";
                    attachments += attaches.get(i).getAttachment();
                } else {
                    // Adds a separator only if the ids so far do not already end in a comma, so no
                    // ",," appears.
                    if(!fvdIds.isEmpty() && !fvdIds.endsWith(",")) fvdIds += ",";
                    fvdIds += attaches.get(i).getReplyIds();
                }
            }
        }
        // Only one recipient is filled: any non-null chat id wins, and the user id is then sent as
        // an empty string.
        String chatId = "";
        String userId = "";
        if(chatID!=null){
            chatId = chatID;
        }else{
            userId = userID;
        }
        sendNewMessage(userId, chatId, text, attachments, fvdIds, locationResLat, lat, locationResLong, lon, sendingMessageId);
    }

    /**
     * Builds and runs messages.send from prepared strings; the location parameter names are passed
     * in as locationResLat and locationResLong.
     */
    private void sendNewMessage(String userId,
                                String chatId,
                                String text,
                                String attachments,
                                String fvdIds,
                                String locationResLat,
                                String lat,
                                String locationResLong,
                                String lon,
                                int sendingMessageId) {

        // A null attachment string sends nothing, broadcasts nothing and leaves the stored entry
        // as it is.
        if(attachments != null) {
            VKRequest request = new VKRequest("messages.send", VKParameters.from("user_id",
                    userId, "chat_id",
                    chatId, "message",
                    text, "attachment",
                    attachments, "forward_messages",
                    fvdIds, locationResLat,
                    lat, locationResLong, lon));
            // Lets the SDK try the request up to 10 times before onError is reported.
            request.attempts = 10;
            // The request runs synchronously, so onHandleIntent returns only after one of the
            // listener methods below.
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    Intent responseIntent = new Intent();
                    responseIntent.setAction("intentSendNewMessageResult");
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Success broadcasts an empty id, so the receiver calls onResult (a history
                    // reload). A failure broadcasts no id, so the receiver calls onError.
                    responseIntent.putExtra("startMessageId", "");
                    sendBroadcast(responseIntent);
                    // Removes the queued copy, matched by recipient and the send parcel id given
                    // when it was added.
                    new ParcelSharedSentMessage().deleteMessage(chatId, userId, sendingMessageId);
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    // rate limited: restart the service to send the same message again
                    if(error.toString().contains("Too many requests per second")){
                        // The restart carries the built strings and the same id, so nothing is
                        // uploaded again. On this path no broadcast is sent and no error mark is
                        // set.
                        DisplayMetrics.getContext().startService(new Intent(getApplicationContext(), BackgroundSendMessageService.class)
                                .putExtra("startMessageId", sendingMessageId)
                                .putExtra("userId", userId)
                                .putExtra("chatId", chatId)
                                .putExtra("text", text)
                                .putExtra("attachments", attachments)
                                .putExtra("fvdIds", fvdIds)
                                .putExtra("locationResLat", locationResLat)
                                .putExtra("latitude", lat)
                                .putExtra("locationResLong", locationResLong)
                                .putExtra("longitude", lon));
                    }else{
                        Intent responseIntent = new Intent();
                        responseIntent.setAction("intentSendNewMessageResult");
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // no id: the receiver reports the failure (the sending rows get the error mark)
                        sendBroadcast(responseIntent);

                        // Keeps the entry, marked failed, so it stays in the stored queue.
                        new ParcelSharedSentMessage().changeErrorStatus(chatId, userId, sendingMessageId, true);
                    }
                }
            });
        }
    }
}
