/*
 * Drives the dialogs list: each row is a user dialog or a group chat, with an avatar or a
 * four-image collage, name, date, message preview, online mark and unread counter. setData
 * replaces the rows and addData appends to them. Long-poll events then change the rows in place:
 * addLongPoll rewrites the matching row and moves it to the top, setOnlineLongPoll sets a user's
 * online flag, and setWriteLongPoll shows a typing mark that typingHandler clears TYPING_TIME
 * later. destroy cancels those pending clears and drops the typing marks, and setData resets the
 * destroy flag.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.section.messenger.messenger.GlobalMessageModel;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the dialogs list. A blank DialogsModel (no id, no name) is the separator the search puts
 * in front of the found messages.
 */
public class DialogsAdapter extends RecyclerView.Adapter<DialogsAdapter.ViewHolder> {

    /**
     * How long a typing mark lasts without a new typing event: 5000 ms, that is 5 seconds.
     */
    private static final int TYPING_TIME = 5000;

    /**
     * This list is owned by the adapter, and the long-poll methods change its rows in place.
     */
    private ArrayList<DialogsModel> dialogsModels = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * A Handler created without a looper posts to the thread that creates the adapter, so the
     * typing clears run there.
     */
    private Handler typingHandler = new Handler();
    /**
     * Set by destroy and cleared by setData; other code reads it only through isDestroy.
     */
    private boolean destroy;

    public interface ItemClickListener {
        void onClick(DialogsModel dialogsModel);
    }

    public interface ItemLongClickListener {
        void onLongClick(DialogsModel dialogsModel);
    }

    /**
     * Looks up the row views once; the click listeners read the row's current position at the
     * moment of the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image, chat1, chat2, chat3, chat4, senderImage;
        private View layoutChat, onlineLayout, onlineMobileLayout;
        private TextView name, date, body, unread;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            layoutChat = itemView.findViewById(R.id.layout_chat);
            chat1 = itemView.findViewById(R.id.chat_1);
            chat2 = itemView.findViewById(R.id.chat_2);
            chat3 = itemView.findViewById(R.id.chat_3);
            chat4 = itemView.findViewById(R.id.chat_4);
            onlineLayout = itemView.findViewById(R.id.online_layout);
            onlineMobileLayout = itemView.findViewById(R.id.online_mobile_layout);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            senderImage = itemView.findViewById(R.id.sender_image);
            body = itemView.findViewById(R.id.body);
            unread = itemView.findViewById(R.id.unread);

            itemView.setOnClickListener(v -> {
                // A click is ignored if the row has no position during a layout change, if the row
                // is a separator, or if no listener is set.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && !isSeparator(dialogsModels.get(position)) && itemClickListener != null)
                    itemClickListener.onClick(dialogsModels.get(position));
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && !isSeparator(dialogsModels.get(position)) && itemLongClickListener != null)
                    itemLongClickListener.onLongClick(dialogsModels.get(position));
                // Returns true even when the long click was ignored, which consumes it so no
                // ordinary click follows.
                return true;
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setData(ArrayList<DialogsModel> dialogsModels) {
        destroy = false;
        // Copies the caller's list so its later changes do not reach the adapter, and clears the
        // destroy flag.
        this.dialogsModels = new ArrayList<>(dialogsModels);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<DialogsModel> dialogsModels) {
        // Appends to the current list without copying, then redraws every row.
        this.dialogsModels.addAll(dialogsModels);
        notifyDataSetChanged();
    }

    /**
     * A new message moves its dialog to the top with the new text. Chat messages from the long poll
     * carry the peer id (2000000000 + chat id), the rows the bare chat id.
     */
    public void addLongPoll(ArrayList<GlobalMessageModel> messages) {
        // Each message updates at most one row; a message with no matching row changes nothing and
        // adds no row.
        for (GlobalMessageModel message : messages) {
            String chatId = message.getChatId();
            // Example: peer id "2000000007" becomes "7"; ids up to 2000000000 are kept as they
            // are.
            if (chatId != null && Long.valueOf(chatId) > 2000000000L)
                chatId = String.valueOf(Long.valueOf(chatId) - 2000000000L);
            for (int i = 0; i < dialogsModels.size(); i++) {
                DialogsModel row = dialogsModels.get(i);
                // With a chat id, the row's chat id must equal it. Without one, only rows that
                // have no chat id and whose user id equals the sender's can match.
                boolean same = chatId != null ? chatId.equals(row.getChatId())
                        : row.getChatId() == null && message.getUserID() != null && message.getUserID().equals(row.getUserId());
                if (same) {
                    row.setId(String.valueOf(message.getId()));
                    row.setBody(message.getBody());
                    row.setDate(new TimeFormatter(message.getDate()).getTimeStringDialogsList());
                    row.setReadState(message.getReadState());
                    // A new message ends any typing mark on the row.
                    row.setTypingMessage(false);
                    setAttaches(row, message.getAttachmentModels());
                    // For an outgoing message the unread counter is cleared and the preview shows
                    // the stored ownerPhoto as the sender.
                    if ("1".equals(message.getOut())) {
                        row.setUnread(null);
                        row.setChatSenderPhoto(SharedHelper.getString("ownerPhoto", null));
                    } else {
                        int unread = 0;
                        // A null or non-numeric counter counts as 0 (Integer.valueOf throws
                        // NumberFormatException for both). Example: "3" becomes "4", and null
                        // becomes "1".
                        try {
                            unread = Integer.valueOf(row.getUnread());
                        } catch (NumberFormatException e) {
                            unread = 0;
                        }
                        row.setUnread(String.valueOf(unread + 1));
                        row.setChatSenderPhoto(null);
                        // Only chat rows record which user sent the message; user dialog rows
                        // leave it unchanged.
                        if (chatId != null)
                            row.setChatSenderId(message.getUserID());
                    }
                    // Removing and reinserting at 0 moves the row to the top; break stops the
                    // search after the first match.
                    dialogsModels.remove(i);
                    dialogsModels.add(0, row);
                    break;
                }
            }
        }
        // A single full refresh covers all messages, since rows may have moved.
        notifyDataSetChanged();
    }

    private void setAttaches(DialogsModel row, ArrayList<AttachmentModel> attaches) {
        // Every attachment field is cleared first so the previous message's attachments do not
        // remain. No case below sets the audio message, place or forwarded fields, so they stay
        // null.
        row.setAttachPhoto(null);
        row.setAttachVideo(null);
        row.setAttachAudioMessage(null);
        row.setAttachWall(null);
        row.setAttachAudio(null);
        row.setAttachMarket(null);
        row.setAttachPlace(null);
        row.setAttachSticker(null);
        row.setAttachNoType(null);
        row.setFwdMessages(null);
        if (attaches == null) return;
        for (AttachmentModel attach : attaches) {
            // A null type becomes "", which falls through to the default case.
            String type = attach.getType() == null ? "" : attach.getType();
            switch (type) {
                case "photo":
                    row.setAttachPhoto(attach.getPhotoUrl());
                    break;
                case "video":
                    row.setAttachVideo(attach.getPhotoUrl());
                    break;
                case "wall":
                    // An empty string only marks the attachment as present; bodyText checks these
                    // fields for non-null only.
                    row.setAttachWall("");
                    break;
                case "audio":
                    row.setAttachAudio("");
                    break;
                case "market":
                    row.setAttachMarket("");
                    break;
                case "sticker":
                    row.setAttachSticker(attach.getPhotoUrl());
                    break;
                default:
                    // Any type not listed above, including a null type, is shown as a generic
                    // attachment.
                    row.setAttachNoType("");
            }
        }
    }

    /**
     * Changes only user dialog rows, meaning rows with no chat id whose user id matches. Going
     * offline also clears the mobile flag. Each matched row is redrawn where it is, without
     * moving.
     */
    public void setOnlineLongPoll(boolean online, int userId) {
        for (int i = 0; i < dialogsModels.size(); i++) {
            DialogsModel row = dialogsModels.get(i);
            if (row.getChatId() == null && String.valueOf(userId).equals(row.getUserId())) {
                row.setOnline(online ? "1" : "0");
                if (!online)
                    row.setOnlineMobile(null);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * isUser: id is a user id (a dialog), otherwise a chat id. The mark goes off after a few
     * seconds, as the long poll sends no end of typing.
     */
    public void setWriteLongPoll(boolean isUser, int id) {
        for (int i = 0; i < dialogsModels.size(); i++) {
            DialogsModel row = dialogsModels.get(i);
            boolean same = isUser ? row.getChatId() == null && String.valueOf(id).equals(row.getUserId())
                    : String.valueOf(id).equals(row.getChatId());
            if (same) {
                row.setTypingMessage(true);
                notifyItemChanged(i);
                // The row itself is the token, so a new typing event cancels the earlier pending
                // clear. Example: events at 0 s and 3 s clear the mark at 8 s.
                typingHandler.removeCallbacksAndMessages(row);
                // postAtTime measures time on the uptime clock, so the deadline is uptimeMillis
                // plus TYPING_TIME.
                typingHandler.postAtTime(() -> {
                    row.setTypingMessage(false);
                    // The row is looked up again because it may have moved or been removed in the
                    // meantime; -1 means it is gone.
                    int position = dialogsModels.indexOf(row);
                    if (position >= 0)
                        notifyItemChanged(position);
                }, row, SystemClock.uptimeMillis() + TYPING_TIME);
            }
        }
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void destroy() {
        destroy = true;
        // A null token removes every pending callback and message from the handler.
        typingHandler.removeCallbacksAndMessages(null);
        // Clears the typing flags without notifying, so the rows show plain text only when they
        // are next bound.
        for (DialogsModel row : dialogsModels)
            row.setTypingMessage(false);
    }

    /**
     * Example: a row with a null id and a null first name is a separator; a row with either value
     * set is a dialog.
     */
    private boolean isSeparator(DialogsModel dialogsModel) {
        return dialogsModel.getId() == null && dialogsModel.getFirstName() == null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return dialogsModels.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        DialogsModel model = dialogsModels.get(position);

        // A recycled holder keeps its old visibility, so these four views start hidden and are
        // shown below only when this row needs them.
        holder.onlineLayout.setVisibility(View.GONE);
        holder.onlineMobileLayout.setVisibility(View.GONE);
        holder.senderImage.setVisibility(View.GONE);
        holder.unread.setVisibility(View.GONE);

        // A separator hides the avatar and collage, blanks the date and body, and returns before
        // the rest of the binding.
        if (isSeparator(model)) {
            holder.image.setVisibility(View.GONE);
            holder.layoutChat.setVisibility(View.GONE);
            holder.date.setText("");
            holder.body.setText("");
            holder.name.setText("Сообщения");
            return;
        }

        // A second chat photo selects the four-image collage, with photo100 as the first image.
        // Missing third or fourth photos get the placeholder.
        if (model.getChatPhoto2() != null) {
            holder.image.setVisibility(View.GONE);
            holder.layoutChat.setVisibility(View.VISIBLE);
            loadImage(context, model.getPhoto100(), holder.chat1);
            loadImage(context, model.getChatPhoto2(), holder.chat2);
            loadImage(context, model.getChatPhoto3(), holder.chat3);
            loadImage(context, model.getChatPhoto4(), holder.chat4);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.layoutChat.setVisibility(View.GONE);
            loadImage(context, model.getPhoto100(), holder.image);
        }

        // Example: "Anna" and "Lee" give "Anna Lee"; a null first name with "Lee" gives " Lee"; a
        // null last name leaves the first name alone.
        String name = model.getFirstName() == null ? "" : model.getFirstName();
        if (model.getLastName() != null)
            name = name + " " + model.getLastName();
        holder.name.setText(name);
        holder.date.setText(model.getDate() == null ? "" : model.getDate());

        // Only user dialogs show an online mark; a non-null mobile flag picks the mobile indicator
        // over the plain one.
        if ("1".equals(model.getOnline()) && model.getChatId() == null) {
            if (model.getOnlineMobile() != null)
                holder.onlineMobileLayout.setVisibility(View.VISIBLE);
            else
                holder.onlineLayout.setVisibility(View.VISIBLE);
        }

        // The sender photo is hidden while the typing mark is shown.
        if (model.getChatSenderPhoto() != null && !model.isTypingMessage()) {
            holder.senderImage.setVisibility(View.VISIBLE);
            loadImage(context, model.getChatSenderPhoto(), holder.senderImage);
        }

        holder.body.setText(model.isTypingMessage() ? "набирает текст..." : bodyText(model));

        // A null or "0" counter keeps the badge hidden.
        if (model.getUnread() != null && !model.getUnread().equals("0")) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(model.getUnread());
        }

        // a message the other side has not read yet
        if ("0".equals(model.getReadState()))
            holder.body.setBackgroundResource(R.color.dialog_not_read);
        else
            holder.body.setBackgroundResource(0);
    }

    /**
     * Non-empty body text wins. Otherwise the first attachment field set, in this order, picks the
     * label, so a row with both a photo and a sticker shows the photo label. With nothing set, the
     * preview is "".
     */
    private String bodyText(DialogsModel model) {
        if (model.getBody() != null && !model.getBody().isEmpty())
            return model.getBody();
        if (model.getAttachPhoto() != null) return "Фотография";
        if (model.getAttachVideo() != null) return "Видеозапись";
        if (model.getAttachAudioMessage() != null) return "Голосовое сообщение";
        if (model.getAttachWall() != null) return "Запись на стене";
        if (model.getAttachAudio() != null) return "Аудиозапись";
        if (model.getAttachMarket() != null) return "Товар";
        if (model.getAttachPlace() != null) return "Местоположение";
        if (model.getAttachSticker() != null) return "Стикер";
        if (model.getFwdMessages() != null) return "Пересланные сообщения";
        if (model.getAttachNoType() != null) return "Вложение";
        return "";
    }

    /**
     * A null or empty url sets the placeholder directly, which also replaces any image left over
     * from a recycled row.
     */
    private void loadImage(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty())
            imageView.setImageResource(R.drawable.placeholder);
        else
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder).into(imageView);
    }
}
