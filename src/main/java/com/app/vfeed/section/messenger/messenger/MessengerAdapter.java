/*
 * Binds a chat thread's messages into a RecyclerView, choosing one of three row layouts by
 * direction and chat membership and filling each row with its text, service-action line, forwarded
 * block, status icon and attachments. The caller loads or merges the list through showMessages,
 * addMessages and addLongPollMessages, which replace or splice the shared messengerModels list and
 * then notify the view. Selection state lives on the models themselves: a long press toggles a
 * message, and while any message is selected, ordinary taps toggle as well instead of reaching the
 * click listener. A shared date mode (closed, open, or animating between them) slides a time
 * column in or out on every bound row. Failed sends get a retry dialog that removes the row and
 * hands the message back through ErrorReSend.
 */
package com.app.vfeed.section.messenger.messenger;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.section.messenger.messenger.background_send_message.ParcelSharedSentMessage;
import com.app.vfeed.section.newsFeed.gif.ImageLoadProgressBar;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickPost;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GoogleMapUrl;
import com.app.vfeed.utils.OnlineCheck;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TextHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.UserLink;
import com.app.vfeed.utils.WrapWidthTextView;
import com.app.vfeed.viewer.InitImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.ViewHolder> {


    /**
     * View-type codes from getItemViewType: outgoing messages use the right layout, incoming
     * private messages the left one, and incoming chat messages a left layout that also shows the
     * sender.
     */
    private final int TYPE_RIGHT = 1;
    private final int TYPE_LEFT = 0;
    private final int TYPE_CHAT_LEFT = 2;


    private ArrayList<GlobalMessageModel> messengerModels = new ArrayList<>();

    /**
     * Date column states kept in dateViewType. The two animated states slide the column over 250
     * ms during binding and report the settled CLOSE or OPEN state through DateViewChanges.
     */
    public static final int CLOSE = 0;
    public static final int OPEN = 1;
    public static final int ANIM_CLOSE = 2;
    public static final int ANIM_OPEN = 3;
    private int dateViewType;

    /**
     * Starts false when one message must be highlighted on open, and is set true once that message
     * is first bound, so the fade runs only on the first bind.
     */
    private boolean isSimpleMessage;
    /**
     * Compared as a string with each bound message id until the match is found; it is only read
     * while isSimpleMessage is false.
     */
    private String startMessageId;

    private DateViewChanges dateViewChanges;
    private LongCLickListener longClickListener;
    private CLickListener clickListener;
    private DestroyListener destroyListener;
    private ErrorReSend errorReSend;


    /**
     * Swaps in the caller's list by reference, so later edits by this adapter also change that
     * list, and redraws every row.
     */
    public void showMessages(ArrayList<GlobalMessageModel> messengerModels) {
        this.messengerModels = messengerModels;
        notifyDataSetChanged();
    }


    public MessengerAdapter(boolean isSimpleMessage, String startMessageId) {
        this.isSimpleMessage = isSimpleMessage;
        this.startMessageId = startMessageId;
    }


    /**
     * With inbox true, incoming messages (out "0") are marked read; otherwise outgoing ones (out
     * "1") are. Read state is the string "1", which is what binding compares against "0" to show
     * the unread dot.
     */
    public void setReadAllMessages(boolean inbox){
        for (int i = 0; i < messengerModels.size();i++) {
            if (inbox){
                if (messengerModels.get(i).getOut().equals("0")) {
                    messengerModels.get(i).setReadState("1");
                }
            }else{
                if (messengerModels.get(i).getOut().equals("1")) {
                    messengerModels.get(i).setReadState("1");
                }
            }
        }
        notifyDataSetChanged();
    }



    /**
     * Removes only the first message whose id matches and then redraws everything; if no id
     * matches, the list stays the same but the rows are still redrawn.
     */
    public void deleteMessage(int id) {
        for (int i = 0; i < messengerModels.size(); i++) {
            if (messengerModels.get(i).getId() == id) {
                messengerModels.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }




    /**
     * Merges a batch from long polling at the front of the list. A batch whose first id is nonzero
     * causes every local row with id 0 to be dropped first; the i-- after each removal keeps the
     * loop from skipping the next row, which shifts into the freed index.
     */
    public void addLongPollMessages(ArrayList<GlobalMessageModel> _messengerModels) {
        if (_messengerModels.size() > 0) {
            if (_messengerModels.get(0).getId() != 00) {
                for (int i = 0; i < messengerModels.size(); i++) {
                    if (messengerModels.get(i).getId() == 00) {
                        messengerModels.remove(i);
                        i--;
                    }
                }
            }
        }

        if (_messengerModels.size() > 0) {
            // Prepends the batch when the adapter is empty, when its first id differs from the
            // current first id, or when the current first row is a local message with id 0. The
            // caller's list is extended in place and then copied, so it ends up holding the whole
            // merged list.
            if (messengerModels.size() == 0 || _messengerModels.get(0).getId() != messengerModels.get(0).getId() || messengerModels.get(0).getId() == 00) {
                for (int m = 0; m < _messengerModels.size(); m++) {
                }
                _messengerModels.addAll(messengerModels);
                messengerModels = new ArrayList<>(_messengerModels);
                notifyDataSetChanged();
            }
        }
    }





    /**
     * With up true, the batch is appended after the current rows. Otherwise it is inserted at the
     * front in its own order: current [A, B] and batch [X, Y] become [X, Y, A, B], with one
     * insertion notice for each new row. The result callback runs right after the notices, on the
     * calling thread.
     */
    public void addMessages(ArrayList<GlobalMessageModel> messengerModels, boolean up, AddDataResult addDataResult) {
        if (up) {
            this.messengerModels.addAll(messengerModels);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < messengerModels.size(); i++) {
                this.messengerModels.add(i, messengerModels.get(i));
                notifyItemInserted(i);
            }
            // The rows that were there moved down by the batch size; rebinding them renews the
            // positions their listeners captured.
            notifyItemRangeChanged(messengerModels.size(), this.messengerModels.size() - messengerModels.size());
        }
        addDataResult.onSuccess();
    }



    /**
     * Turns every message that is still marked as sending into a failed one, so the next bind
     * shows the error icon and retry dialog instead of the clock.
     */
    public void lastMessagesError() {
        for (int i = 0; i < messengerModels.size(); i++) {
            if (messengerModels.get(i).isSendingMsg()) {
                messengerModels.get(i).setSendingError(true);
            }
        }
        notifyDataSetChanged();
    }


    public void setErrorReSend(ErrorReSend errorReSend) {
        this.errorReSend = errorReSend;
    }


    /**
     * update false lets longClick change the mode without a second full refresh, because it
     * refreshes right after.
     */
    public void setDateViewType(int dateViewType, boolean update) {
        this.dateViewType = dateViewType;
        if (update) notifyDataSetChanged();
    }

    public int getDateViewType() {
        return dateViewType;
    }


    /**
     * out is compared as a string: "1" means outgoing. Any other value is incoming, and a non-null
     * chat id then selects the chat layout.
     */
    @Override
    public int getItemViewType(int position) {
        int t = TYPE_LEFT;

        if (messengerModels.get(position).getOut().equals("1")) {
            t = TYPE_RIGHT;
        } else {
            if (messengerModels.get(position).getChatId() != null) {
                t = TYPE_CHAT_LEFT;
            }
        }
        return t;
    }


    /**
     * Returns the live backing list, not a copy, so callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<GlobalMessageModel> getMessages() {
        return messengerModels;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default branch serves TYPE_CHAT_LEFT and any other code.
        switch (viewType) {
            case TYPE_RIGHT:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messenger_right, parent, false);
                return new ViewHolder(v1);
            case TYPE_LEFT:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messenger_left, parent, false);
                return new ViewHolder(v2);
            default:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messenger_chat_left, parent, false);
                return new ViewHolder(v3);
        }

    }



    /**
     * One holder type serves all three layouts, looking up the same set of view ids in each; the
     * bubble is found by cell_layout_right even in left layouts. The whole row listens for taps
     * and long presses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        private WrapWidthTextView body;
        private ImageView unread;
        private RelativeLayout unreadLayout;
        private LinearLayout attachLayout;
        private LinearLayout attachDocNoPreviewLayout;
        private LinearLayout attachDocWithPreviewLayout;
        private View attachMarginView;
        private ImageView sticker;
        private View giftLayout;
        private ImageView giftImage;
        private TextView giftText;
        private ImageView graffiti;
        private LinearLayout cellLayout;
        private RelativeLayout dateView;
        private TextView date;
        private View marginLeftView;
        private LinearLayout fvdMessageLayout;
        private LinearLayout fvdMessageLayoutLV;
        private RoundedImageView senderPhoto;
        private TextView senderName;
        private RelativeLayout mainLayoutChat;
        private RelativeLayout actionChatLayout;
        private RoundedImageView changedChatPhoto;
        private WrapWidthTextView actionText;
        private RelativeLayout mainLayout;
        private View big;


        public ViewHolder(View itemView) {
            super(itemView);
            body = (WrapWidthTextView) itemView.findViewById(R.id.body);
            unread = (ImageView) itemView.findViewById(R.id.unread);
            unreadLayout = (RelativeLayout) itemView.findViewById(R.id.unread_layout);
            attachLayout = (LinearLayout) itemView.findViewById(R.id.attach_layout);
            attachDocNoPreviewLayout = (LinearLayout) itemView.findViewById(R.id.attach_doc_no_preview_layout);
            attachDocWithPreviewLayout = (LinearLayout) itemView.findViewById(R.id.attach_doc_with_preview_layout);
            attachMarginView = itemView.findViewById(R.id.attach_margin_view);
            sticker = (ImageView) itemView.findViewById(R.id.sticker);
            giftLayout = itemView.findViewById(R.id.gift_layout);
            giftImage = (ImageView) itemView.findViewById(R.id.gift_image);
            giftText = (TextView) itemView.findViewById(R.id.gift_text);
            graffiti = (ImageView) itemView.findViewById(R.id.graffiti);
            cellLayout = (LinearLayout) itemView.findViewById(R.id.cell_layout_right);
            dateView = (RelativeLayout) itemView.findViewById(R.id.date_view);
            date = (TextView) itemView.findViewById(R.id.date);
            marginLeftView = itemView.findViewById(R.id.margin_left_view);
            fvdMessageLayout = (LinearLayout) itemView.findViewById(R.id.fvd_message_layout);
            fvdMessageLayoutLV = (LinearLayout) itemView.findViewById(R.id.fvd_lv);
            senderPhoto = (RoundedImageView) itemView.findViewById(R.id.chat_image);
            senderName = (TextView) itemView.findViewById(R.id.chat_sender_name);
            mainLayoutChat = (RelativeLayout) itemView.findViewById(R.id.main);
            actionChatLayout = (RelativeLayout) itemView.findViewById(R.id.action_layout);
            changedChatPhoto = (RoundedImageView) itemView.findViewById(R.id.changed_chat_photo);
            actionText = (WrapWidthTextView) itemView.findViewById(R.id.action_text);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.message_layout);
            big = itemView.findViewById(R.id.big);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }



        @Override
        public boolean onLongClick(View v) {
            longClick(getAdapterPosition());
            return false;
        }


        @Override
        public void onClick(View v) {
            boolean longCLick = false;
            for (int i = 0; i < messengerModels.size(); i++) {
                if (messengerModels.get(i).isLongClicked()) {
                    longClick(getAdapterPosition());
                    longCLick = true;
                    break;
                }
            }
            if (!longCLick && clickListener != null && getAdapterPosition() >= 0 && getAdapterPosition() < messengerModels.size()) {
                clickListener.onClick(messengerModels.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Toggles the selection flag of one message, then reports every selected message in list order
     * to the long-click listener, even when the toggle leaves none selected. The date column is
     * closed without its own refresh, and one full refresh redraws highlights and the closed date
     * mode together. A negative position, as from a row that has lost its place, does nothing.
     */
    private void longClick(int position) {

        if (position >= 0) {

            boolean check;
            if (!messengerModels.get(position).isLongClicked()) {
                check = true;
            } else {
                check = false;
            }
            messengerModels.get(position).setLongClicked(check);

            ArrayList<GlobalMessageModel> gmChecked = new ArrayList<>();
            for (int i = 0; i < messengerModels.size(); i++) {
                if (messengerModels.get(i).isLongClicked()) {
                    gmChecked.add(messengerModels.get(i));
                }
            }
            longClickListener.onClick(gmChecked);
            setDateViewType(CLOSE, false);
            notifyDataSetChanged();
        }

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resources are read through the bound row's own context, so colors and drawables follow
        // the row's theme.
        Context context = holder.body.getContext();

        // Night mode swaps the bubble background: outgoing rows get the right-side drawable, and
        // both left layouts share the left-side one.
        if (DisplayMetrics.isNightMode()) {
            switch (getItemViewType(position)) {
                case TYPE_RIGHT:
                    holder.cellLayout.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(), R.drawable.textview_night));
                    break;
                default:
                    holder.cellLayout.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(), R.drawable.textviewleft_night));
                    break;
            }
        }

        if (!isSimpleMessage) {
            // The fade from the highlight color to transparent over 2000 ms sets the row
            // background on each frame, so it covers the plain background set just below once the
            // first frame runs.
            if (startMessageId.equals(String.valueOf(messengerModels.get(position).getId()))) {
                isSimpleMessage = true;
                int colorFrom = ContextCompat.getColor(context, R.color.long_click_messenger);
                int colorTo = ContextCompat.getColor(context, R.color.transparent);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(2000);
                colorAnimation.addUpdateListener(animator -> holder.mainLayout.setBackgroundColor((int) animator.getAnimatedValue()));
                colorAnimation.start();
            }
        }
        // Selected messages keep the highlight color on every bind; any other message is reset to
        // transparent, because holders are reused between rows.
        if (messengerModels.get(position).isLongClicked()) {
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.long_click_messenger));
        } else {
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        // Only the plain left layout keeps its action views untouched here; the other two always
        // start with them hidden.
        if (getItemViewType(position) != TYPE_LEFT) {
            holder.actionChatLayout.setVisibility(View.GONE);
            holder.changedChatPhoto.setVisibility(View.GONE);
        }
        holder.mainLayoutChat.setVisibility(View.VISIBLE);
        // A message carrying an action is shown as a service line: the normal bubble area is
        // hidden, and a first attachment with a photo is shown as the chat's new picture. The text
        // joins the user's name with fixed text chosen by the action code, plus the action text
        // where one exists.
        if (messengerModels.get(position).getAction() != null) {
            if (getItemViewType(position) == TYPE_CHAT_LEFT) {
                holder.senderPhoto.setVisibility(View.GONE);
            }
            holder.mainLayoutChat.setVisibility(View.GONE);
            holder.actionChatLayout.setVisibility(View.VISIBLE);
            if (messengerModels.get(position).getAttachmentModels().size() > 0) {
                if (messengerModels.get(position).getAttachmentModels().get(0).getPhotoUrl() != null) {
                    holder.changedChatPhoto.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(messengerModels.get(position).getAttachmentModels().get(0).getPhotoUrl()).into(holder.changedChatPhoto);
                }
            }
            switch (messengerModels.get(position).getAction()) {
                case "chat_photo_update":
                    holder.actionText.setText(messengerModels.get(position).getUserName() + " обновил фотографию беседы");
                    break;
                case "chat_title_update":
                    holder.actionText.setText(messengerModels.get(position).getUserName() + " изменил название беседы на   \"" + messengerModels.get(position).getActionText() + "\"");
                    break;
                case "chat_photo_remove":
                    holder.actionText.setText(messengerModels.get(position).getUserName() + " удалил фотографию беседы");
                    break;
                case "chat_invite_user":

                    // An invite with no invited person hides the whole service line instead of
                    // showing a bare name.
                    if (messengerModels.get(position).getActionText() != null) {
                        holder.actionText.setText(messengerModels.get(position).getUserName() + " пригласил в беседу " + messengerModels.get(position).getActionText());
                    } else {
                        holder.actionChatLayout.setVisibility(View.GONE);
                    }
                    break;
                case "chat_kick_user":
                    String text;
                    // Kicking out someone names the removed person; with no action text, the line
                    // reads as the user leaving the chat.
                    if (messengerModels.get(position).getActionText() != null) {
                        text = "исключил из беседы " + messengerModels.get(position).getActionText();
                    } else {
                        text = " покинул беседу";
                    }
                    holder.actionText.setText(messengerModels.get(position).getUserName() + text);
                    break;
                case "chat_create":
                    holder.actionText.setText(messengerModels.get(position).getUserName() + " создал беседу   \"" + messengerModels.get(position).getActionText() + "\"");
                    break;
            }
        } else {
            if (getItemViewType(position) == TYPE_CHAT_LEFT) {
                holder.senderPhoto.setVisibility(View.VISIBLE);
                holder.mainLayoutChat.setVisibility(View.VISIBLE);

                // borrow the sender's photo and name from another message of the same user
                if (messengerModels.get(position).getUserPhoto() == null) {
                    for (int i = 0; i < messengerModels.size(); i++) {
                        if (messengerModels.get(i).getUserID() != null && messengerModels.get(position).getUserID() != null) {
                            if (messengerModels.get(i).getUserID().equals(messengerModels.get(position).getUserID())) {
                                if (i != position) {
                                    messengerModels.get(position).setUserPhoto(messengerModels.get(i).getUserPhoto());
                                    messengerModels.get(position).setUserName(messengerModels.get(i).getUserName());
                                    // Setting i to the last index ends the loop after this pass,
                                    // so only the first other message from the same user id is
                                    // copied. The copied photo may itself be null when that
                                    // message was never filled either.
                                    i = messengerModels.size() - 1;
                                }
                            }
                        }
                    }
                }
                Picasso.with(context).load(messengerModels.get(position).getUserPhoto()).into(holder.senderPhoto);
                holder.senderName.setText(messengerModels.get(position).getUserName());
                // Both the photo and the name open the sender through ClickUser.
                holder.senderPhoto.setOnClickListener(view -> {
                    new ClickUser(context, messengerModels.get(position).getUserID());
                });
                holder.senderName.setOnClickListener(view -> {
                    new ClickUser(context, messengerModels.get(position).getUserID());
                });
                if (DisplayMetrics.isNightMode()) {
                    holder.senderName.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                }
            }
        }


        // The forwarded block starts hidden on every bind and is refilled from scratch. FvdMessage
        // builds the forwarded content into the inner layout and calls back on a long press so
        // that it toggles this row's selection.
        holder.fvdMessageLayout.setVisibility(View.GONE);
        holder.fvdMessageLayout.setOnLongClickListener(v -> {
            longClick(position);
            return true;
        });
        if (messengerModels.get(position).getFvdMessage() != null) {
            holder.fvdMessageLayout.setVisibility(View.VISIBLE);
            holder.fvdMessageLayoutLV.removeAllViews();
            new FvdMessage(holder.fvdMessageLayoutLV, messengerModels.get(position).getFvdMessage(), () -> {
                longClick(position);
            });
        }

        // The message date is turned into a long and formatted for the thread view.
        holder.date.setText(new TimeFormatter(Long.valueOf(messengerModels.get(position).getDate())).getTimeStringDialogsList());


        new PxToDp().dpToPx(context, 50);

        // The status icon, its tap action and its drawable are reset before the date switch. On
        // reuse, a row that once showed a failure or clock icon would otherwise keep it.
        holder.unreadLayout.setVisibility(View.GONE);
        holder.unread.setVisibility(View.GONE);
        holder.unread.setOnClickListener(v -> {
        });
        holder.unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_messages_not_read));
        // Closed and animated-closing rows show the unread dot when read state is "0"; open rows
        // keep the status area hidden. Duration 0 places the date column and body at their end
        // positions at once, while the animated states slide over 250 ms.
        switch (dateViewType) {
            case CLOSE:
                holder.marginLeftView.setVisibility(View.VISIBLE);
                holder.unreadLayout.setVisibility(View.VISIBLE);
                if (messengerModels.get(position).getReadState().equals("0")) {
                    holder.unread.setVisibility(View.VISIBLE);
                }
                holder.dateView.setVisibility(View.GONE);

                animate(holder.dateView, holder.big, false, 0);
                break;
            case OPEN:
                holder.dateView.setVisibility(View.VISIBLE);

                animate(holder.dateView, holder.big, true, 0);

                break;
            case ANIM_CLOSE:

                holder.marginLeftView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.VISIBLE);
                animate(holder.dateView, holder.big, false, 250);
                holder.unreadLayout.setVisibility(View.VISIBLE);
                if (messengerModels.get(position).getReadState().equals("0")) {
                    holder.unread.setVisibility(View.VISIBLE);
                }
                // The settled state is reported once for each row bound while the mode stays
                // animated, not once per change.
                if (dateViewChanges != null) dateViewChanges.onChange(CLOSE);
                break;
            case ANIM_OPEN:
                holder.dateView.setVisibility(View.VISIBLE);

                animate(holder.dateView, holder.big, true, 250);
                if (dateViewChanges != null) dateViewChanges.onChange(OPEN);
                break;
        }

        // The body shows only when it is non-empty. <br> tags become line breaks before UserLink
        // sets the text.
        holder.body.setVisibility(View.GONE);
        if (messengerModels.get(position).getBody() != null) {
            if (messengerModels.get(position).getBody().length() > 0) {
                holder.body.setVisibility(View.VISIBLE);
                String bodyText = messengerModels.get(position).getBody();
                if (bodyText != null)
                    bodyText = bodyText.replaceAll("<br>", "\n");
                new UserLink().set(holder.body, bodyText);
                holder.body.setOnClickListener(view -> {
                    boolean longCLick = false;
                    for (int i = 0; i < messengerModels.size(); i++) {
                        if (messengerModels.get(i).isLongClicked()) {
                            longClick(position);
                            longCLick = true;
                            break;
                        }
                    }
                    // A tap on a body that contains a URL is not forwarded to the click listener,
                    // which leaves the tap to the text's links; in selection mode the tap toggles
                    // instead.
                    if (!TextHelper.isTextContainsUrl(messengerModels.get(position).getBody()) && !longCLick && clickListener != null && position < messengerModels.size() && position >= 0) {
                        clickListener.onClick(messengerModels.get(position));
                    }
                });
                setLongCLick(holder.body, position);
            }
        }


        // All three attachment containers are emptied and hidden, and the bubble shown, before any
        // attachment is added, because a reused holder still holds the previous row's views.
        holder.attachLayout.removeAllViews();
        holder.attachDocNoPreviewLayout.removeAllViews();
        holder.attachDocWithPreviewLayout.removeAllViews();

        holder.attachLayout.setVisibility(View.GONE);
        holder.attachDocNoPreviewLayout.setVisibility(View.GONE);
        holder.attachDocWithPreviewLayout.setVisibility(View.GONE);


        holder.cellLayout.setVisibility(View.VISIBLE);
        holder.sticker.setVisibility(View.GONE);
        holder.giftLayout.setVisibility(View.GONE);
        holder.graffiti.setVisibility(View.GONE);

        // A failed send shows the error icon, and tapping it opens a dialog with three choices.
        // Resend works only while online: it clears the error flag, drops the row, deletes the
        // stored pending copy by chat id, user id and parcel id, and passes the message to
        // ErrorReSend once that deletion reports back. Delete drops the row and asks for the same
        // stored copy to be removed; copy puts the body text on the clipboard.
        if (messengerModels.get(position).isSendingError()) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_messages_sending_error));
            holder.unread.setOnClickListener(view -> {
                new DialogSendingError(context, new DialogSendingError.DialogResult() {
                    @Override
                    public void onSend() {
                        if (OnlineCheck.isOnline()) {
                            GlobalMessageModel message = messengerModels.get(position);
                            message.setSendingError(false);
                            removeAt(position);
                            new ParcelSharedSentMessage().deleteMessage(
                                    message.getChatId(),
                                    message.getUserID(),
                                    message.getSendParcelId())
                                    .subscribe(aBoolean -> {
                                        if (errorReSend != null) {
                                            errorReSend.onSend(message);
                                        }
                                    }, Throwable::printStackTrace);
                        } else {
                            Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDelete() {
                        GlobalMessageModel message = messengerModels.get(position);
                        removeAt(position);
                        new ParcelSharedSentMessage().deleteMessage(
                                message.getChatId(),
                                message.getUserID(),
                                message.getSendParcelId());
                    }

                    @Override
                    public void onCopyText() {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", messengerModels.get(position).getBody());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show();
                    }
                });


            });
        } else {

            // A message still being sent shows the clock icon. If it carries an attachment that is
            // still uploading, an empty rounded image of 270 x 135 dp (230 dp wide in chat rows)
            // holds its place in the bubble.
            if (messengerModels.get(position).isSendingMsg()) {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_messages_sending_clock));
                if (messengerModels.get(position).isSendingAttach()) {
                    holder.attachLayout.setVisibility(View.VISIBLE);
                    RoundedImageView roundImageView = new RoundedImageView(context);
                    holder.attachLayout.addView(roundImageView);
                    int width = new PxToDp().dpToPx(context, 270);

                    if (getItemViewType(position) == TYPE_CHAT_LEFT) {
                        width = new PxToDp().dpToPx(context, 230);
                    }
                    setRoundedImageParam(roundImageView, width, new PxToDp().dpToPx(context, 135));
                    setLongCLick(roundImageView, position);
                }
            }
        }

        // Photo details are gathered across the loop, so each photo's viewer receives the lists
        // filled so far with the index of the photo just added: the second photo of a message
        // opens at index 1 of two entries.
        if (messengerModels.get(position).getAttachmentModels() != null) {
            int gifCount = 0;
            ArrayList<AttachmentModel> attaches = messengerModels.get(position).getAttachmentModels();
            ArrayList<String> urls = new ArrayList<>(1);
            ArrayList<String> desc = new ArrayList<>(1);
            ArrayList<String> owners = new ArrayList<>(1);
            ArrayList<String> ids = new ArrayList<>(1);
            ArrayList<String> albums = new ArrayList<>(1);
            for (int i = 0; i < attaches.size(); i++) {

                switch (attaches.get(i).getType()) {
                    case "photo":


                        setMarginTop(context, holder.attachLayout, i);

                        holder.attachLayout.setVisibility(View.VISIBLE);


                        RoundedImageView roundImageView = new RoundedImageView(context);
                        holder.attachLayout.addView(roundImageView);

                        // Photos take a fixed width and keep their aspect ratio. At density 2, a
                        // 270 dp width is 540 px, and a 1280 x 960 photo gets 540 * 1000 * 960 /
                        // 1280 / 1000 = 405 px of height. The long cast keeps the product from
                        // overflowing an int.
                        int width = new PxToDp().dpToPx(context, 270);

                        if (getItemViewType(position) == TYPE_CHAT_LEFT) {
                            width = new PxToDp().dpToPx(context, 230);
                        }


                        // A zero width is replaced by 480 before the division; a zero height gives
                        // height 0, and the image then keeps the layout size it was added with.
                        if (attaches.get(i).getWidth() == 0) attaches.get(i).setWidth(480);
                        int height = (int) (((long) width * 1000) * attaches.get(i).getHeight() / attaches.get(i).getWidth() / 1000);
                        if (height > 0)
                            setRoundedImageParam(roundImageView, width, height);
                        urls.add(attaches.get(i).getPhotoUrl());
                        desc.add(attaches.get(i).getDescription());
                        owners.add(attaches.get(i).getOwnerId());
                        // The access key, when present and non-empty, is joined to the photo id
                        // with an underscore, as in "456_abc".
                        String id = attaches.get(i).getId();
                        if (attaches.get(i).getAccesKey() != null) {
                            if (!attaches.get(i).getAccesKey().isEmpty()) {
                                id += "_" + attaches.get(i).getAccesKey();
                            }
                        }
                        ids.add(id);
                        albums.add(attaches.get(i).getAlbum_id());


                        new InitImage().initImage(roundImageView, urls, urls.size() - 1, desc, owners, ids, albums);

                        setLongCLick(roundImageView, position);
                        break;
                    case "video":
                        setMarginTop(context, holder.attachLayout, i);
                        holder.attachLayout.setVisibility(View.VISIBLE);
                        RelativeLayout rlVideo = new RelativeLayout(context);
                        holder.attachLayout.addView(rlVideo);
                        setVideoView(rlVideo, attaches.get(i).getPhotoUrl(), attaches.get(i).getDuration(), position);
                        // The loop index is copied into a local that is never reassigned, so the
                        // click lambda can use it.
                        int videoIndex = i;
                        rlVideo.setOnClickListener(v -> new ClickVideo().goToActivity(attaches.get(videoIndex).getOwnerId(), attaches.get(videoIndex).getId(), attaches.get(videoIndex).getAccesKey()));
                        setLongCLick(rlVideo, position);
                        break;
                    case "wall":
                        setWallPost(holder.attachDocNoPreviewLayout, attaches.get(i).getDescription(), attaches.get(i).getOwnerId(), attaches.get(i).getPostId(), position);
                        break;
                    case "audio":
                        setDocNoPreview(holder.attachDocNoPreviewLayout, attaches.get(i).getArtist(), attaches.get(i).getTitle(), R.drawable.ic_messages_attachment_music, null, position);
                        break;
                    case "doc":
                        // Document subtypes choose the widget. Code 3: the first one in the
                        // message plays inline, and later ones get a small preview that opens the
                        // player. Code 4: a small preview when there is a picture, else a plain
                        // row. Code 5 is a voice message, and any other code a plain file row that
                        // shows size and extension.
                        switch (attaches.get(i).getDocType()) {
                            case 3:
                                gifCount++;
                                if (gifCount == 1) {
                                    setMarginTop(context, holder.attachLayout, i);
                                    holder.attachLayout.setVisibility(View.VISIBLE);
                                    setGifAutoPlayView(holder.attachLayout, attaches.get(i), position);
                                } else {
                                    setDocSmallPreview(holder.attachDocWithPreviewLayout, attaches.get(i), true, position);
                                }
                                break;
                            case 4:
                                if (attaches.get(i).getPhotoUrl() != null) {
                                    setDocSmallPreview(holder.attachDocWithPreviewLayout, attaches.get(i), false, position);
                                } else {
                                    setDocNoPreview(holder.attachDocNoPreviewLayout, attaches.get(i).getTitle(), new SizeChange().get(attaches.get(i).getSize()) + " " + attaches.get(i).getExt(), R.drawable.ic_messages_attachment_doc, attaches.get(i).getDocUrl(), position);
                                    attaches.get(i).getDocUrl();
                                }
                                break;
                            case 5:
                                setVoiceMessage(holder.attachDocNoPreviewLayout, attaches.get(i), position, i);
                                break;
                            default:
                                String subText = new SizeChange().get(attaches.get(i).getSize()) + " " + attaches.get(i).getExt();
                                setDocNoPreview(holder.attachDocNoPreviewLayout, attaches.get(i).getTitle(), subText, R.drawable.ic_messages_attachment_doc, attaches.get(i).getDocUrl(), position);
                                break;
                        }
                        break;
                    case "market":
                        setDocSmallPreview(holder.attachDocWithPreviewLayout, attaches.get(i), false, position);
                        break;
                    case "link":
                        setDocNoPreview(holder.attachDocNoPreviewLayout, attaches.get(i).getTitle(), attaches.get(i).getCaption(), R.drawable.ic_messages_attachment_link, attaches.get(i).getDocUrl(), position);
                        break;
                    case "geo":

                        setMarginTop(context, holder.attachLayout, i);

                        holder.attachLayout.setVisibility(View.VISIBLE);

                        RoundedImageView geoImageView = new RoundedImageView(context);
                        holder.attachLayout.addView(geoImageView);


                        // The map preview is 272 x 130 dp, sized from the app context, and the
                        // same pixel size is passed when the static map URL is built, so the image
                        // fits the view.
                        int dp272 = new PxToDp().dpToPx(DisplayMetrics.getContext(), 272);
                        int dp130 = new PxToDp().dpToPx(DisplayMetrics.getContext(), 130);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp272, dp130);

                        geoImageView.setAdjustViewBounds(true);
                        geoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        geoImageView.setCornerRadius(10F);
                        geoImageView.setLayoutParams(params);

                        // Coordinates come as one string split at its first space: "55.75 37.62"
                        // gives latitude "55.75" and longitude "37.62".
                        int space = attaches.get(i).getCoordinates().indexOf(" ");
                        String lat = attaches.get(i).getCoordinates().substring(0, space);
                        String lng = attaches.get(i).getCoordinates().substring(space + 1);


                        String url = GoogleMapUrl.getUrl(lat, lng, dp272, dp130);
                        Picasso.with(context).load(url).into(geoImageView);

                        // A tap opens a geo: URI in the maps app package named in the intent.
                        geoImageView.setOnClickListener(v -> {
                            Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            context.startActivity(mapIntent);
                        });


                        setLongCLick(geoImageView, position);
                        break;
                    // Stickers and gifts replace the bubble entirely. A gift image is resized to
                    // 384 x 384 px, and the message body, when non-empty, becomes its caption
                    // instead of normal body text.
                    case "sticker":
                        holder.cellLayout.setVisibility(View.GONE);
                        holder.sticker.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(attaches.get(i).getPhotoUrl()).into(holder.sticker);
                        break;
                    case "gift":
                        holder.cellLayout.setVisibility(View.GONE);
                        holder.giftLayout.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(attaches.get(i).getPhotoUrl()).resize(384, 384).into(holder.giftImage);
                        if (messengerModels.get(position).getBody() != null) {
                            if (!messengerModels.get(position).getBody().isEmpty()) {
                                holder.giftText.setVisibility(View.VISIBLE);
                                holder.giftText.setText(messengerModels.get(position).getBody());
                            } else {
                                holder.giftText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.giftText.setVisibility(View.GONE);
                        }
                        break;
                    case "graffiti":

                        holder.cellLayout.setVisibility(View.GONE);
                        holder.graffiti.setVisibility(View.VISIBLE);
                        width = new PxToDp().dpToPx(context, 172);
                        // Same aspect-ratio scaling at a fixed 172 dp width. At density 2, 344 px
                        // for a 720x1080 graffiti gives 344 * 1080 * 1000 / 720 / 1000 = 516 px.
                        // A zero width is stored as 480, as for photos; a size still unknown
                        // (height 0) shows the graffiti square.
                        if (attaches.get(i).getWidth() == 0) attaches.get(i).setWidth(480);
                        height = ((width) * attaches.get(i).getHeight() * 1000) / (attaches.get(i).getWidth()) / 1000;
                        holder.graffiti.getLayoutParams().width = width;
                        holder.graffiti.getLayoutParams().height = height > 0 ? height : width;
                        Picasso.with(context).load(attaches.get(i).getDocUrl()).placeholder(R.drawable.placeholder).into(holder.graffiti);
                        break;
                }

            }
            // The spacer under the media area shows only when inline media is present and no
            // small-preview document follows it.
            if (holder.attachDocWithPreviewLayout.getVisibility() == View.GONE && holder.attachLayout.getVisibility() == View.VISIBLE) {
                holder.attachMarginView.setVisibility(View.VISIBLE);
            } else {
                holder.attachMarginView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messengerModels.size();
    }

    /**
     * Adds a 4 dp spacer of zero width before the view of every attachment except the one at index
     * 0. The index is the attachment's place in the whole list, so a photo after a wall post still
     * gets the spacer.
     */
    private void setMarginTop(Context context, LinearLayout attachLayout, int i) {
        if (i > 0) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, new PxToDp().dpToPx(context, 4));
            view.setLayoutParams(params);
            attachLayout.addView(view);
        }
    }

    /**
     * Inflates one icon, title and subtitle row into the plain attachment list. uri is a drawable
     * resource id. A tap opens url through openFile only when url is non-null, and a long press
     * always toggles the message's selection.
     */
    private void setDocNoPreview(LinearLayout ll, String titleStr, String subtitleStr, int uri, String url, int position) {
        ll.setVisibility(View.VISIBLE);

        View v;
        LayoutInflater vi = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_messenger_attach_no_preview, null);
        ll.addView(v);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);


        image.setImageDrawable(ContextCompat.getDrawable(ll.getContext(), uri));

        title.setText(titleStr);
        subtitle.setText(subtitleStr);
        if (url != null)
            v.setOnClickListener(view -> {
                openFile(view.getContext(), url);
            });
        setLongCLick(v, position);

    }


    /**
     * Uses the same plain row for a wall post with a fixed title. The post text goes through
     * UserLink as the subtitle, and both the row and the subtitle open the post through ClickPost.
     */
    private void setWallPost(LinearLayout ll, String subtitleStr, String ownerId, String postId, int position) {
        ll.setVisibility(View.VISIBLE);

        View v;
        LayoutInflater vi = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_messenger_attach_no_preview, null);
        ll.addView(v);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);


        image.setImageDrawable(ContextCompat.getDrawable(ll.getContext(), R.drawable.ic_messages_attachment_post));

        title.setText("Запись со стены");
        new UserLink().set(subtitle, subtitleStr);

        v.setOnClickListener(v1 -> {
            new ClickPost(v.getContext(), ownerId, postId, null);
        });
        subtitle.setOnClickListener(v1 -> {
            new ClickPost(v.getContext(), ownerId, postId, null);
        });

        setLongCLick(v, position);
    }

    /**
     * Builds the player row for a voice message. Taps on the row follow the same selection and
     * click rules as the row itself, and only the play button starts playback, and only while
     * online.
     */
    private void setVoiceMessage(LinearLayout ll, AttachmentModel attach, int position, int i) {
        ll.setVisibility(View.VISIBLE);


        View v;
        LayoutInflater vi = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_message_voice, null);
        v.setOnClickListener(_v -> {
            boolean longClick = false;
            for (int x = 0; x < messengerModels.size(); x++) {
                if (messengerModels.get(x).isLongClicked()) {
                    longClick(position);
                    longClick = true;
                    break;
                }
            }
            if (!longClick && clickListener != null && position < messengerModels.size() && position >= 0) {
                clickListener.onClick(messengerModels.get(position));
            }
        });
        setLongCLick(v, position);
        ll.addView(v);
        TextView textVIewDuration = (TextView) v.findViewById(R.id.duration);


        // A zero duration is stored as 1 so the shown length and the progress division below never
        // use 0.
        if (attach.getDuration() == 0) {
            attach.setDuration(1);
        }


        textVIewDuration.setText(new DurationChange().get(attach.getDuration()));

        // VoiceLayouts fills this list with the waveform bars, and the list is later recolored as
        // playback moves; 68 matches the full scale of the progress formula below.
        ArrayList<RoundedImageView> views = new ArrayList<>(68);

        VoiceLayouts layouts = new VoiceLayouts();
        layouts.set(messengerModels.get(position), i, v, views);

        ImageView playButton = (ImageView) v.findViewById(R.id.image);


        if (DisplayMetrics.isNightMode()) {
            playButton.setColorFilter(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            for (RoundedImageView view : views) {
                view.setColorFilter(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            }

        }


        CustomMediaPLayer player = new CustomMediaPLayer();
        player.set(attach.getDocUrl(), new CustomMediaPLayer.MediaPlayerStatusListener() {


            @Override
            public void onPause() {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_attachment_audio));
            }

            @Override
            public void onPLay() {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_attachment_audio_pause));
                // Starting playback registers this player as the one destroy() stops, replacing
                // any player registered earlier.
                setDestroyListener(() -> player.destroy());
            }


            @Override
            public void onTime(long time) {
                long duration = attach.getDuration();
                if (duration == 0) {
                    duration = 1;
                }
                // Maps elapsed milliseconds onto a 68-step scale. With a 10 s message at 5000 ms,
                // 6800 * 5000 / 10000 = 3400, and / 100 gives 34, so the first 35 bars are
                // colored. The label switches to elapsed seconds.
                long count = ((6800 * time) / ((duration * 1000))) / 100;
                setVoiceViewsColor(views, count + 1);
                textVIewDuration.setText(new DurationChange().get(Math.round(time / 1000)));
            }


        });

        playButton.setOnClickListener(view -> {
            if (OnlineCheck.isOnline()) {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_attachment_audio_pause));
                player.play();
            }
        });

        setLongCLick(v, position);
    }


    /**
     * Bars with an index below count take the accent color and the rest the plain voice color, so
     * progress fills from the left.
     */
    private void setVoiceViewsColor(ArrayList<RoundedImageView> roundedImageViews, long count) {
        for (int i = 0; i < roundedImageViews.size(); i++) {
            if (i < count) {
                roundedImageViews.get(i).setImageResource(R.color.colorAccent);
            } else {
                roundedImageViews.get(i).setImageResource(R.color.voice_message);
            }
        }
    }


    /**
     * Adds one waveform bar: 2 dp wide, size + 2 dp tall, with weight 1 and a right margin of half
     * its width. A bar that already has a parent is detached first by clearing every child of that
     * parent. The bar starts in the accent color and toggles selection on a long press.
     */
    private void addVoiceItem(LinearLayout ll, RoundedImageView view, int size, int position) {

        int width = new PxToDp().dpToPx(ll.getContext(), 2);
        int height = new PxToDp().dpToPx(ll.getContext(), size + 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1);
        params.setMargins(0, 0, width / 2, 0);
        if ((ViewGroup) view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        ll.setOrientation(LinearLayout.HORIZONTAL);
        view.setLayoutParams(params);
        ll.addView(view);
        view.setImageResource(R.color.colorAccent);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setCornerRadius(10F);

        setLongCLick(view, position);
    }


    /**
     * Inflates a row with a thumbnail, title and subtitle. A market item loads its picture and
     * opens the product page in the in-app Browser, which needs an Activity context. Any other
     * document opens the image viewer, flagged as owned when its owner id equals the stored
     * "ownerId". A GIF opens GifActivity and passes width and height only when the width is known.
     */
    private void setDocSmallPreview(LinearLayout ll, AttachmentModel attach, boolean isGif, int position) {
        ll.setVisibility(View.VISIBLE);

        View v;
        LayoutInflater vi = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_messenger_attach_small_preview, null);
        ll.addView(v);

        RoundedImageView roundImageView = (RoundedImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);

        new PxToDp().dpToPx(ll.getContext(), 86);


        if (!isGif) {
            if (attach.getType().equals("market")) {
                Picasso.with(ll.getContext()).load(attach.getPhotoUrl()).into(roundImageView);

                String marketUrl = "https://vk.com/market?w=product" + attach.getOwnerId() + "_" + attach.getId();
                v.setOnClickListener(view -> new Browser((Activity) ll.getContext(), marketUrl));
            } else {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(attach.getPhotoUrl());
                boolean isOwner = false;
                if (attach.getOwnerId().equals(SharedHelper.getString("ownerId", ""))) {
                    isOwner = true;
                }

                new InitImage().initImageDoc(v, roundImageView, urls, 0, attach.getTitle(), isOwner, attach.getOwnerId(), attach.getId());
            }
        } else {
            Picasso.with(ll.getContext()).load(attach.getPhotoUrl()).into(roundImageView);
            roundImageView.setOnClickListener(view -> {
                Intent intent = new Intent(v.getContext(), GifActivity.class);
                intent.putExtra("gifUrl", attach.getDocUrl());
                intent.putExtra("gifImage", attach.getPhotoUrl());
                intent.putExtra("gifTitle", "");
                intent.putExtra("ownerId", attach.getOwnerId());
                intent.putExtra("gifId", attach.getId());
                if (attach.getWidth() > 0) {
                    intent.putExtra("gif_width", attach.getWidth());
                    intent.putExtra("gif_height", attach.getHeight());
                }
                v.getContext().startActivity(intent);
            });
        }

        title.setText(attach.getTitle());
        String subText = new SizeChange().get(attach.getSize()) + " " + attach.getExt();
        // With size 0, the subtitle shows only the extension, not a formatted zero size.
        if (attach.getSize() == 0) {
            subText = attach.getExt();
        }
        subtitle.setText(subText);
        setLongCLick(v, position);
    }


    /**
     * Plays a GIF document inline through Fresco. Autoplay needs the GIF setting on, and when the
     * Wi-Fi-only setting is also on, a connected Wi-Fi network. The loading bar appears only when
     * autoplay is on; otherwise the first frame stays still until a tap opens GifActivity.
     */
    private void setGifAutoPlayView(LinearLayout ll, AttachmentModel attach, int position) {
        View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.gif_layout, null);
        ll.addView(view);
        SimpleDraweeView viewGif = (SimpleDraweeView) view.findViewById(R.id.gif);
        View progressBarGif = view.findViewById(R.id.pb_gif);
        ConnectivityManager cm =
                (ConnectivityManager) DisplayMetrics.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean autoPlay = false;
        if (SettingsShared.isGifAutoPlay()) {
            autoPlay = true;
            if (SettingsShared.isGifAutoPlayWiFi() && !mWifi.isConnected()) {
                autoPlay = false;
            }
        }


        progressBarGif.setVisibility(View.VISIBLE);


        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(attach.getDocUrl())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {

                    }
                })
                .build();

        if (autoPlay) {
            viewGif.getHierarchy().setProgressBarImage(new ImageLoadProgressBar());
        }
        viewGif.setController(controller);

        viewGif.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), GifActivity.class);
            intent.putExtra("gifUrl", attach.getDocUrl());
            intent.putExtra("gifImage", attach.getPhotoUrl());
            intent.putExtra("gifTitle", "");
            intent.putExtra("ownerId", attach.getOwnerId());
            intent.putExtra("gifId", attach.getId());
            if (attach.getWidth() > 0) {
                intent.putExtra("gif_width", attach.getWidth());
                intent.putExtra("gif_height", attach.getHeight());
            }
            v.getContext().startActivity(intent);
        });


        setLongCLick(viewGif, position);

    }


    /**
     * Inflates the video preview into the given container, loading the preview picture with a
     * placeholder for loading and error and showing the formatted duration. Taps are handled by
     * the caller.
     */
    private void setVideoView(RelativeLayout relativeLayout, String url, int duration, int position) {
        View v;
        LayoutInflater vi = (LayoutInflater) relativeLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.messenger_video_attach_item, null);
        relativeLayout.addView(v);

        RoundedImageView image = (RoundedImageView) v.findViewById(R.id.image);
        TextView durationTV = (TextView) v.findViewById(R.id.duration);


        Picasso.with(relativeLayout.getContext()).load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
        durationTV.setText(new DurationChange().get(duration));
    }

    /**
     * Both sizes are pixel values the callers have already converted. The view must already be
     * added to its parent, since setting the sizes goes through the layout params that addView
     * created.
     */
    private void setRoundedImageParam(RoundedImageView roundedImageView, int dpWidth, int dpHeight) {
        roundedImageView.setCornerRadius(10F);
        roundedImageView.getLayoutParams().width = (ViewGroup.LayoutParams.MATCH_PARENT);
        roundedImageView.setAdjustViewBounds(true);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedImageView.getLayoutParams().width = dpWidth;
        roundedImageView.getLayoutParams().height = dpHeight;

    }


    /**
     * Slides the date column and the message body by 47 dp as a pair. Opening moves the column
     * from x = 47 dp to 0 and the body from 0 to -47 dp, and closing does the reverse; at density
     * 2 that is 94 px. A time of 0 moves them at once.
     */
    private void animate(RelativeLayout view, View messageBody, boolean start, long time) {
        int dp = new PxToDp().dpToPx(DisplayMetrics.getContext(), 47);
        if (start) {
            ObjectAnimator.ofFloat(view, "x", dp, 0).setDuration(time).start();
            if (messageBody != null) {
                ObjectAnimator.ofFloat(messageBody, "x", 0, 0 - dp).setDuration(time).start();
            }
        } else {
            ObjectAnimator.ofFloat(view, "x", 0, dp).setDuration(time).start();
            if (messageBody != null) {
                ObjectAnimator.ofFloat(messageBody, "x", 0 - dp, 0).setDuration(time).start();
            }
        }
    }


    /**
     * Receives CLOSE or OPEN once an animated date state has been bound.
     */
    public interface DateViewChanges {
        void onChange(int state);
    }


    public void setDateViewChanges(DateViewChanges dateViewChanges) {
        this.dateViewChanges = dateViewChanges;
    }

    /**
     * Stops the voice player that last started playing, if any; players started earlier are no
     * longer referenced.
     */
    public void destroy() {
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
    }


    private interface DestroyListener {

        void onDestroy();

    }

    /**
     * Receives the tapped message when no message is selected.
     */
    public interface CLickListener {
        void onClick(GlobalMessageModel messengerModel);
    }


    /**
     * Receives every selected message after each toggle, possibly an empty list.
     */
    public interface LongCLickListener {
        void onClick(ArrayList<GlobalMessageModel> models);
    }


    private void setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    public void setLongClickListener(LongCLickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(CLickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Clears selection on every message and redraws all rows, which ends selection mode for taps.
     */
    public void resetLongClicked() {
        for (int i = 0; i < messengerModels.size(); i++) {
            messengerModels.get(i).setLongClicked(false);
        }
        notifyDataSetChanged();
    }


    /**
     * Opens a document link in an outside app with type text/html unless the in-app browser
     * setting is on. The in-app path casts the context to Activity.
     */
    public void openFile(Context context, String url) {
        String googleDocsUrl = url;
        if (!SettingsShared.isBrowserInsideApp()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(googleDocsUrl), "text/html");
            context.startActivity(intent);
        } else {
            new Browser((Activity) context, url);
        }
    }


    /**
     * Removes by position and redraws every row, which renews the positions captured by row
     * listeners.
     */
    public void removeAt(int position) {
        messengerModels.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Every attachment view toggles its message's selection on a long press and returns false, so
     * the event is not reported as consumed.
     */
    private void setLongCLick(View view, int position) {
        view.setOnLongClickListener(v -> {
            longClick(position);
            return false;
        });
    }



    /**
     * Called by addMessages right after the new rows have been notified.
     */
    public interface AddDataResult{
        void onSuccess();
    }

    /**
     * Receives a failed message once the user has chosen to resend it and its stored pending copy
     * has been removed.
     */
    public interface ErrorReSend{
        void onSend(GlobalMessageModel message);
    }

}
