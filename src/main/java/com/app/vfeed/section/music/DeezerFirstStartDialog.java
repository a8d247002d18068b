/*
 * Builds three variants of one inflated dialog layout: a first-start notice, a sign-in prompt and
 * a free-tier limits notice. Each variant relabels the layout's buttons and shows or hides them,
 * then wires every visible button to cancel the dialog. Some buttons first open a help page, an
 * external page or the sign-in flow. The first-start variant records a preference flag so callers
 * can skip it next time.
 */
package com.app.vfeed.section.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.utils.SharedHelper;
import com.garlemex.sdk.network.connect.event.DialogListener;

public class DeezerFirstStartDialog {

    /**
     * Preference key set to true once the first-start dialog is shown; MusicPagerFragment reads it
     * with a default of false.
     */
    public static final String DEEZER_NOT_FIRST_START = "deezer_not_first_start";

    /**
     * Uses the layout's default texts; the help button opens the FAQ page in the in-app browser
     * before closing.
     */
    public void showFirstStart (Activity context) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.music_first_start_dialog, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        dialogView.findViewById(R.id.got_it_button).setOnClickListener(view -> {
            alertDialog.cancel();
        });
        dialogView.findViewById(R.id.faq_button).setOnClickListener(view -> {
            new Browser(context, "https://help.example/music-faq");
            alertDialog.cancel();
        });
        alertDialog.show();

        // The flag is written right after show(), not on dismissal, so closing the dialog any way,
        // including back press, still counts as seen.
        SharedHelper.set(DEEZER_NOT_FIRST_START, true);

    }

    /**
     * Hides the got-it button and shows the buy, help and cancel buttons. It is shown only while
     * the activity is not finishing, so the dialog window is not attached to an activity being
     * torn down.
     */
    public void showAuth (Activity context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.music_first_start_dialog, null);
        dialogBuilder.setView(dialogView);
        ((TextView)dialogView.findViewById(R.id.title)).setText("Требуется авторизация");
        ((TextView)dialogView.findViewById(R.id.subtitle)).setText("Войдите в аккаунт Deezer, чтобы добавлять трек в избранное и слушать FLOW");
        ((TextView)dialogView.findViewById(R.id.got_it_button)).setText("Войти в Deezer");
        ((TextView)dialogView.findViewById(R.id.cancel_button)).setText("Нет, спасибо");
        dialogView.findViewById(R.id.faq_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.buy_it_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.got_it_button).setVisibility(View.GONE);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        // The relabelled buy button starts sign-in; cancel runs as soon as auth() returns, so the
        // dialog closes while sign-in carries on separately.
        dialogView.findViewById(R.id.buy_it_button).setOnClickListener(view -> {
            auth(context);
            alertDialog.cancel();
        });

        dialogView.findViewById(R.id.faq_button).setOnClickListener(view -> {
            new Browser(context, "https://help.example/music-faq");
            alertDialog.cancel();
        });

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            alertDialog.cancel();
        });

        if (!context.isFinishing()) alertDialog.show();
    }

    /**
     * Only a completed sign-in saves state through DeezerHelper.saveStore; cancel and exception
     * leave it untouched.
     */
    private void auth(Activity context){
        DeezerHelper.auth(context, new DialogListener() {
            @Override
            public void onComplete(Bundle bundle) {
                DeezerHelper.saveStore(context);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * When skip30seconds is true, the subtitle explains limited, delayed skips and an extra line
     * offers a Premium+ trial. Otherwise it says one track plays for 30 seconds. Both cases hide
     * the title and the got-it button.
     */
    public void deezerErrorAccount (Activity context, boolean skip30seconds) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.music_first_start_dialog, null);
        dialogBuilder.setView(dialogView);
        String text;
        if (skip30seconds) {
            text = "В бесплатном режиме количество переключаемых треков ограничено и выполняется через некоторое время.";
            ((TextView)dialogView.findViewById(R.id.three_month))
                    .setText("Хотите переключать без ограничений? Перейдите на Premium+ и получите 30 дней бесплатно!");
        } else {
            text = "В бесплатном режиме прослушивание конкретного трека ограничено 30 секундами.";
        }
        ((TextView)dialogView.findViewById(R.id.subtitle)).setText(text);
        ((TextView)dialogView.findViewById(R.id.buy_it_button)).setText("Оформить подписку");
        ((TextView)dialogView.findViewById(R.id.cancel_button)).setText("Нет, спасибо");
        // three_month is shown in both branches, so in the false branch it keeps the layout's own
        // text.
        dialogView.findViewById(R.id.three_month).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.three_month_2).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.buy_it_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.faq_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.got_it_button).setVisibility(View.GONE);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        // Subscribe opens an external page in the in-app browser, then closes the dialog.
        dialogView.findViewById(R.id.buy_it_button).setOnClickListener(view -> {
            new Browser(context, "http://www.garlemex.com/?app_id=YOUR_DEEZER_APP_ID");
            alertDialog.cancel();
        });

        dialogView.findViewById(R.id.faq_button).setOnClickListener(view -> {
            new Browser(context, "https://help.example/music-faq");
            alertDialog.cancel();
        });

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            alertDialog.cancel();
        });

        if (context != null && !context.isFinishing()) alertDialog.show();
    }

}
