/*
 * The caller passes the senders and a listener through setArguments before showing the dialog.
 * onCreateDialog then builds an AlertDialog whose list adapter draws each sender as a first name
 * and photo. A tap reports the chosen position to the listener, and the dialog then closes as
 * AlertDialog lists do.
 */
package com.app.vfeed.comments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists who a comment can be sent as (index 0 is the user, the rest are communities) and reports
 * the picked index.
 */
public class SetSenderDialogFragment extends DialogFragment {

    /**
     * Empty by default, so a dialog shown without setArguments lists nothing. These are plain
     * fields kept only in memory, so a recreated fragment starts empty again.
     */
    private ArrayList<User> senders = new ArrayList<>();
    private SenderListener senderListener;

    /**
     * This overloads the platform's setArguments(Bundle), but stores both values in fields rather
     * than in the fragment's Bundle.
     */
    public void setArguments(ArrayList<User> senders, SenderListener senderListener) {
        this.senders = senders;
        this.senderListener = senderListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<User> adapter = new ArrayAdapter<User>(getActivity(), R.layout.item_set_sender, senders) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are reused, so every part of the row is set again below.
                View view = convertView;
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_set_sender, parent, false);
                User user = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(user.getFirstName());
                ImageView image = (ImageView) view.findViewById(R.id.image);
                // A photo load is started only for a non-empty url.
                if (user.getPhoto100() != null && user.getPhoto100().length() > 0)
                    Picasso.with(getContext()).load(user.getPhoto100()).into(image);
                else {
                    // With no photo, any load still pending for a recycled row is cancelled and
                    // the image cleared, so an earlier sender's photo cannot land on this row.
                    Picasso.with(getContext()).cancelRequest(image);
                    image.setImageDrawable(null);
                }
                return view;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle("Отправить от имени")
                .setAdapter(adapter, (dialog, which) -> {
                    // which is the index into senders: 0 for the user, higher values for
                    // communities.
                    if (senderListener != null)
                        senderListener.onSelect(which);
                })
                .create();
    }

    public interface SenderListener {
        void onSelect(int position);
    }
}
