/*
 * Builds a list of post actions for one feed card and makes a click on the image layout open a
 * popup menu anchored on the spinner. Picking an entry dispatches on its label to a VK API call,
 * the edit screen, a report dialog or the clipboard. The constructor fills data before
 * createPopupMenu runs, and each menu item id is an index into that list. The caller's
 * ChangePosition hears when the card should be removed (onResult) or redrawn (onRefresh). The
 * alert field is shared between the report dialog the menu creates and the handlers that later
 * cancel it.
 */
package com.app.vfeed.section.newsFeed.user;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.MySpinnerButton;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class SetRightMenu {
    /**
     * Holds the most recently created report dialog and stays null until "Пожаловаться" is first
     * chosen. The dialog's cancel button and every reason handler close the dialog through this
     * field.
     */
    private AlertDialog alert = null;
    /**
     * May be null; editing then starts from the view's context, which must be an Activity.
     */
    private Fragment fragment;
    /**
     * Menu labels in display order. The index of each label is its menu item id, and the click
     * handler switches on the label text, so every label must match a case string exactly.
     */
    private ArrayList<String> data = new ArrayList<>();

    /**
     * Picks entries from card flags. Example: canDelete set, canEdit "1", canPin set, isPinned
     * null and ownerId set give "Копировать ссылку", "Удалить", "Редактировать", "Закрепить",
     * "Пожаловаться" with ids 0 to 4.
     */
    public SetRightMenu(FeedCard card, RelativeLayout imageLayout, MySpinnerButton spinner, Fragment fragment, ChangePosition changePosition) {
        this.fragment = fragment;
        data.add("Копировать ссылку");

        // Only null versus non-null is tested for canDelete, canPin and isPinned, so any non-null
        // value counts as set. canEdit, by contrast, must equal "1".
        if (card.getCanDelete() != null) {
            data.add("Удалить");
        } else {
            data.add("Это не интересно");
            data.add("Скрыть новости источника");
        }
        if (card.getCanEdit() != null && card.getCanEdit().equals("1")) {
            data.add("Редактировать");
        }
        if (card.getCanPin() != null) {
            if (card.getIsPinned() != null) {
                data.add("Открепить");
            } else
                data.add("Закрепить");
        }
        if (card.getOwnerId() != null) {
            data.add("Пожаловаться");
        } else {
            // With no owner id, the report entry appears only when the source id differs from the
            // id returned by DisplayMetrics.getOwnerIDFromShared(). The card's owner id is then
            // filled from the source id. This branch expects a non-null source id.
            if (!card.getSourceId().equals(DisplayMetrics.getOwnerIDFromShared())) {
                card.setOwnerId(card.getSourceId());
                data.add("Пожаловаться");
            }
        }
        // The source id is preferred and the owner id is the fallback. idStr becomes owner_id for
        // pin, unpin, delete and ignore, the id for addBan, and part of the copied link.
        String idStr;
        if (card.getSourceId() != null) {
            idStr = card.getSourceId();
        } else {
            idStr = card.getOwnerId();
        }
        createPopupMenu(imageLayout, spinner, data, idStr, card, changePosition);
    }

    /**
     * Styles one reason row with the shared margin params, 16sp black normal sans-serif text, and
     * attaches the report request. The reason is the position string passed in.
     */
    private void setItem(FeedCard card, TextView textView, LinearLayout.LayoutParams params, MySpinnerButton spinner, String label, String position) {
        textView.setText(label);
        textView.setLayoutParams(params);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.black));
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        clickReport(card, position, textView);
    }

    /**
     * The report uses the source id as owner_id, falling back to the owner id as idStr does. Both
     * outcomes cancel whatever dialog the alert field holds at that moment, which is the one
     * created when "Пожаловаться" was chosen.
     */
    private void clickReport(FeedCard card, String position, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] req = {"owner_id", card.getSourceId() != null ? card.getSourceId() : card.getOwnerId(),
                        "post_id", card.getPostId(),
                        "reason", position};
                new GetDataFromVK().setReqParam("wall.reportPost", req, new GetDataFromVK.GetResponseInterface() {
                    @Override
                    public void getResponseVK(VKResponse response) {
                        Toast.makeText(textView.getContext(), "Жалоба отправлена", Toast.LENGTH_SHORT).show();
                        alert.cancel();
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        System.out.println(error);
                        alert.cancel();
                    }
                });
            }
        });
    }

    /**
     * A fresh PopupMenu is built from data on every click, so the menu always reflects the list's
     * current contents.
     */
    private void createPopupMenu(View imageLayout, MySpinnerButton spinner, ArrayList<String> data, String idStr, FeedCard card, ChangePosition changePosition) {
        imageLayout.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(spinner.getContext(), spinner);
            for (int i = 0; i < data.size(); i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, data.get(i));
            }
            popup.setOnMenuItemClickListener(item -> {
                int position = item.getItemId();
                // An id is mapped back to its label through data. A label matching no case does
                // nothing, and the click is still reported as handled.
                switch (data.get(position)) {
                    case "Редактировать":
                        // The card travels to NewPostActivity as the "feedCard" extra.
                        Intent intent = new Intent(imageLayout.getContext(), NewPostActivity.class);
                        intent.putExtra("feedCard", card);
                        if (fragment != null) {
                            // Request code NEW_POST_RESULT goes to the fragment when one was given;
                            // otherwise the view's context must be an Activity for the cast to
                            // succeed.
                            fragment.startActivityForResult(intent, Variables.NEW_POST_RESULT);
                        } else {
                            ((Activity) imageLayout.getContext()).startActivityForResult(intent, Variables.NEW_POST_RESULT);
                        }
                        break;
                    case "Это не интересно":
                        // The card is removed from the caller before the request is sent. Only
                        // onComplete is overridden, so a failed request shows nothing and the card
                        // stays removed.
                        changePosition.onResult();
                        VKRequest request = new VKRequest("newsfeed.ignoreItem", VKParameters.from(
                                "type", "wall",
                                "owner_id", idStr,
                                "item_id", card.getPostId()));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                Toast.makeText(DisplayMetrics.getContext(), "Помечено, как не интересное", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "Пожаловаться":
                        LayoutInflater li = LayoutInflater.from(spinner.getContext());
                        // The layout is inflated with no parent. It supplies the title, two repost
                        // buttons that are hidden here, and the root layout that receives the
                        // reason rows.
                        View promptsView = li.inflate(R.layout.alert_dialog_view, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(spinner.getContext());
                        builder.setView(promptsView);
                        builder.setCancelable(true);
                        // The cancel button reaches the dialog through the field, which is
                        // assigned below before the dialog can be shown or clicked.
                        builder.setNegativeButton(
                                "Отмена",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        alert.cancel();
                                    }
                                });
                        // Replaces any earlier dialog reference, so the reason handlers always
                        // cancel the dialog opened last.
                        alert = builder.create();
                        alert.show();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // indent is what dpToPx returns for 16. The left margin is indent * 3 / 2
                        // with integer division: an indent of 32 gives a left margin of 48 and 32
                        // on the other three sides. Every row shares this one params object.
                        int indent = new PxToDp().dpToPx(DisplayMetrics.getContext(), 16);
                        params.setMargins(indent * 3 / 2, indent, indent, indent);
                        TextView titleAlert = promptsView.findViewById(R.id.title_alert);
                        TextView repost_in_wall = promptsView.findViewById(R.id.button_repost_in_wall);
                        repost_in_wall.setVisibility(View.GONE);
                        TextView repost_in_message = promptsView.findViewById(R.id.button_repost_in_message);
                        repost_in_message.setVisibility(View.GONE);
                        LinearLayout ll_vert = promptsView.findViewById(R.id.layout_root);
                        TextView spam = new TextView(DisplayMetrics.getContext()),
                                porno = new TextView(DisplayMetrics.getContext()),
                                drugs = new TextView(DisplayMetrics.getContext()),
                                suicide = new TextView(DisplayMetrics.getContext()),
                                violence = new TextView(DisplayMetrics.getContext()),
                                forAdults = new TextView(DisplayMetrics.getContext()),
                                abuse = new TextView(DisplayMetrics.getContext());
                        // The order of addView calls sets the on-screen order of the rows. It
                        // differs from the declaration order, and the reason codes are bound
                        // separately below, so reordering rows leaves the codes unchanged.
                        ll_vert.addView(spam);
                        ll_vert.addView(abuse);
                        ll_vert.addView(forAdults);
                        ll_vert.addView(drugs);
                        ll_vert.addView(porno);
                        ll_vert.addView(violence);
                        ll_vert.addView(suicide);
                        titleAlert.setText("Пожаловаться");
                        // last argument is the report reason code sent to wall.reportPost
                        setItem(card, spam, params, spinner, "Спам", "0");
                        setItem(card, abuse, params, spinner, "Оскорбление", "6");
                        setItem(card, forAdults, params, spinner, "Материал для взрослых", "5");
                        setItem(card, drugs, params, spinner, "Пропаганда наркотиков", "4");
                        setItem(card, porno, params, spinner, "Детская порнография", "1");
                        setItem(card, violence, params, spinner, "Экстремизм/Насилие", "2");
                        setItem(card, suicide, params, spinner, "Призыв к суициду", "8");
                        break;
                    case "Закрепить":
                        // Pinning uses idStr as owner_id, the same id the menu was built with.
                        String[] reqP = {"owner_id", idStr, "post_id", card.getPostId()};
                        // Local state changes before the request; on error the previous state is
                        // restored and the error text is shown.
                        String pinnedBeforePin = card.getIsPinned();
                        // Any non-null value marks the card as pinned for the constructor's test,
                        // so "1" is enough to switch the menu to "Открепить" next time.
                        card.setIsPinned("1");
                        changePosition.onRefresh(card);
                        new GetDataFromVK().setReqParam("wall.pin", reqP, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(DisplayMetrics.getContext(), "Закреплено", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                System.out.println(error);
                                if (error.contains("code: 6")) return; // GetDataFromVK retries it
                                card.setIsPinned(pinnedBeforePin);
                                changePosition.onRefresh(card);
                                Toast.makeText(DisplayMetrics.getContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "Открепить":
                        String[] reqU = {"owner_id", idStr, "post_id", card.getPostId()};
                        // Same as pinning: the card is shown unpinned at once and its previous
                        // state is restored if the request fails.
                        String pinnedBeforeUnpin = card.getIsPinned();
                        // null is the unpinned state, because the constructor checks isPinned only
                        // for null.
                        card.setIsPinned(null);
                        changePosition.onRefresh(card);
                        new GetDataFromVK().setReqParam("wall.unpin", reqU, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(DisplayMetrics.getContext(), "Откреплено", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                System.out.println(error);
                                if (error.contains("code: 6")) return; // GetDataFromVK retries it
                                card.setIsPinned(pinnedBeforeUnpin);
                                changePosition.onRefresh(card);
                                Toast.makeText(DisplayMetrics.getContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "Удалить":
                        String[] req = {"owner_id", idStr, "post_id", card.getPostId()};
                        // The card is removed before the request is sent. On failure only the
                        // error text is shown, and unlike pinning the card is not restored.
                        changePosition.onResult();
                        new GetDataFromVK().setReqParam("wall.delete", req, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(DisplayMetrics.getContext(), "Удалено", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                Toast.makeText(DisplayMetrics.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "Скрыть новости источника":
                        // A leading minus marks a group. For example, "-123" is sent as group_ids
                        // "123" and "45" as user_ids "45".
                        String typeOwner = "user_ids";
                        String ownerID = idStr;
                        if (idStr.substring(0, 1).equals("-")) {
                            typeOwner = "group_ids";
                            ownerID = idStr.substring(1);
                        }
                        // This reuses the request variable declared in the "Это не интересно"
                        // case; the declaration's scope covers the whole switch block.
                        request = new VKRequest("newsfeed.addBan", VKParameters.from(typeOwner, ownerID));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                Toast.makeText(DisplayMetrics.getContext(), "Новости источника будут скрыты", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "Копировать ссылку":
                        ClipboardManager clipboard = (ClipboardManager) DisplayMetrics.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The link is the site's wall path followed by idStr, an underscore and
                        // the post id. For example, idStr "-10" and post "7" end in "wall-10_7".
                        ClipData clip = ClipData.newPlainText("", "https://vk.com/wall" + idStr + "_" + card.getPostId());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(DisplayMetrics.getContext(), "Скопироавно в буфер обмена", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Returning true marks every menu click as consumed.
                return true;
            });
            popup.show();//showing popup menu
        });
    }

    /**
     * Fills the spinner with the same labels and picks the dark or light drop-down row layout from
     * DisplayMetrics.isNightMode().
     */
    private void setAdapter(MySpinnerButton spinner, ArrayList<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, data);
        if (DisplayMetrics.isNightMode()) {
            adapter.setDropDownViewResource(R.layout.item_simple_textview_dark);
        } else {
            adapter.setDropDownViewResource(R.layout.item_simple_textview);
        }
        spinner.setAdapter(adapter);
    }

    /**
     * Callbacks to the owner of the card view. onResult fires before the ignore and delete
     * requests. onRefresh receives the card after its pinned state changes, and again when a
     * failed pin or unpin request rolls that state back.
     */
    public interface ChangePosition {
        void onResult();

        void onRefresh(FeedCard card);
    }
}
