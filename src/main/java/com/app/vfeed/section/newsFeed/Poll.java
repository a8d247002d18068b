/*
 * Builds and refreshes a vote widget for one poll of a feed card inside a given layout, and sends
 * or withdraws the user's vote through the VK API. setPoll creates the card frame, title and
 * subtitle on its first call and reuses them afterwards, so one Poll instance must keep being used
 * with the same layout; setVotesLine likewise builds one bar row per answer once and only restyles
 * it on later calls. Answer percentages, counts and ids come from separator-terminated strings on
 * the FeedCard, and updateData rewrites those strings after a vote or cancel and then calls
 * setPoll again to redraw. The ownerAnswer field, shared by these methods, decides which row's
 * percent label is highlighted.
 */
package com.app.vfeed.section.newsFeed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.ResizeWidthAnimation;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class Poll {

    /**
     * Row index of the user's chosen answer; -1 until a matching id or a click sets it, and
     * nothing sets it back to -1 afterwards.
     */
    private int ownerAnswer = -1;
    private LinearLayout llVertical;
    private TextView tvTitle;
    private TextView subtitleTv;

    /**
     * Per-row views indexed by answer position: the bar container, its filled left part, its
     * unfilled right part and the percent label, each appended on first need by setVotesLine.
     */
    private ArrayList<LinearLayout> llBackground = new ArrayList<>();
    private ArrayList<View> left = new ArrayList<>();
    private ArrayList<View> right = new ArrayList<>();
    private ArrayList<TextView> percentTV = new ArrayList<>();
    /**
     * One RelativeLayout per answer, created once from the answer count seen on the first setPoll
     * call that has answers.
     */
    private ArrayList<RelativeLayout> rl;

    private ArrayList<FeedCard> mfeedCardList;

    public Poll(ArrayList<FeedCard> mfeedCardList) {
        this.mfeedCardList = mfeedCardList;
    }

    /**
     * Draws poll i of the card at position; isAnimateItem makes the bars grow over 500 ms instead
     * of jumping straight to their widths.
     */
    public void setPoll(final LinearLayout mainLayout, final int position, final int i, boolean isAnimateItem) {
        final Context context = mainLayout.getContext();
        boolean isFirst = false;
        // First call only: build the frame. Later calls skip this and refresh the texts on the
        // same views.
        if (llVertical == null) {
            llVertical = new LinearLayout(context);
            tvTitle = new TextView(context);
            subtitleTv = new TextView(context);
            isFirst = true;

            LinearLayoutCompat.LayoutParams paramLl = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            int dp16 = new PxToDp().dpToPx(context, 16);

            llVertical.setLayoutParams(paramLl);
            // With dp16 as 16 dp in pixels, this pads 8 dp at the sides and 10 dp on top.
            mainLayout.setPadding(dp16 / 2, (dp16 * 10) / 16, dp16 / 2, 0);
            llVertical.setOrientation(LinearLayout.VERTICAL);
            int drawableColor = R.drawable.borderllayout;

            if (DisplayMetrics.isNightMode()) {
                drawableColor = R.drawable.border_layout_hight_mode;
            }

            llVertical.setBackgroundResource(drawableColor);
        }

        tvTitle.setTextSize(15);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        int dp4 = pxToDp(context, 4);
        tvTitle.setPadding(dp4 * 3, (dp4 * 6) / 4, dp4 * 3, 0);
        tvTitle.setText(mfeedCardList.get(position).getPollQuestion().get(i));
        subtitleTv.setTextSize(14);
        subtitleTv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        subtitleTv.setPadding(dp4 * 3, 0, dp4 * 3, dp4 * 2);
        subtitleTv.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.grayLight));
        if (DisplayMetrics.isNightMode()) {
            tvTitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // Attaching only once keeps redraws from adding views that already have a parent, which
        // Android rejects with an exception.
        if (isFirst) {
            llVertical.addView(tvTitle);
            mainLayout.addView(llVertical);
            llVertical.addView(subtitleTv);
        }

        int subtitleString;
        if (mfeedCardList.get(position).getPollAnonymous().get(i).equals("1")) {
            subtitleString = R.string.anonymous;
        } else {
            subtitleString = R.string.no_anonymous;
        }
        // Picks the plural form of the vote word from the last digit and the last two digits of
        // the count. Examples: "21" ends in 1 outside 10 to 20, so votes1; "11" lies in 10 to 20,
        // so votes0; "3" is padded to "03", last digit 3 and two-digit value 3, so votes2.
        String votes = mfeedCardList.get(position).getPollVotes().get(i);
        String shortVotes = votes.substring(votes.length() - 1, votes.length());
        // Padding a single digit lets the two-character substring below work; the extra 0 is
        // stripped again after the word is chosen.
        if (votes.length() == 1) {
            votes = "0" + votes;
        }
        String short2Votes = votes.substring(votes.length() - 2, votes.length());

        switch (shortVotes) {
            case "0":
                votes = votes + " " + context.getResources().getString(R.string.votes0);
                break;
            case "1":
                if (Integer.valueOf(short2Votes) >= 10 && Integer.valueOf(short2Votes) <= 20) {
                    votes = votes + " " + context.getResources().getString(R.string.votes0);
                } else
                    votes = votes + " " + context.getResources().getString(R.string.votes1);
                break;
            default:
                if (Integer.valueOf(shortVotes) > 1 && Integer.valueOf(shortVotes) < 5 && (Integer.valueOf(short2Votes) < 10 || Integer.valueOf(short2Votes) > 20)) {
                    votes = votes + " " + context.getResources().getString(R.string.votes2);
                } else
                    votes = votes + " " + context.getResources().getString(R.string.votes0);
                break;
        }

        // Counts below 10 were padded, so the leading 0 is dropped: "03 ..." becomes "3 ...".
        if (Integer.valueOf(mfeedCardList.get(position).getPollVotes().get(i)) < 10) {
            votes = votes.substring(1, votes.length());
        }

        subtitleTv.setText(context.getResources().getString(subtitleString) + " " + votes);
        // Without answer rates, only the title and the subtitle are shown.
        if (!mfeedCardList.get(position).getPollAnswersRate().isEmpty()) {
            String rateMain = mfeedCardList.get(position).getPollAnswersRate().get(i);
            String textMain = mfeedCardList.get(position).getPollAnswersText().get(i);
            String answerVotesMain = mfeedCardList.get(position).getPollAnswersVotes().get(i);
            String idsMain = mfeedCardList.get(position).getPollAnswersIds().get(i);

            ArrayList<Float> rate = new ArrayList<>();
            ArrayList<Integer> answerVotes = new ArrayList<>();
            ArrayList<String> text = new ArrayList<>();
            ArrayList<String> id = new ArrayList<>();

            // answer data is stored as separator-terminated lists
            while (rateMain.length() > 0) {
                // The four strings are walked in step, taking one entry from each per pass; the
                // loop ends once the rate string has no separator left, so a trailing piece
                // without one is ignored.
                int xRate = rateMain.indexOf("இ");
                int xText = textMain.indexOf("இ");
                int xVotes = answerVotesMain.indexOf("இ");
                int xId = idsMain.indexOf("இ");

                if (xRate < 0) {
                    break;
                }
                rate.add(Float.valueOf(rateMain.substring(0, xRate)));
                rateMain = rateMain.substring(xRate + 1, rateMain.length());

                text.add((textMain.substring(0, xText)));
                textMain = textMain.substring(xText + 1, textMain.length());
                answerVotes.add(Integer.valueOf(answerVotesMain.substring(0, xVotes)));
                answerVotesMain = answerVotesMain.substring(xVotes + 1, answerVotesMain.length());

                id.add((idsMain.substring(0, xId)));
                idsMain = idsMain.substring(xId + 1, idsMain.length());
            }

            // Marks the row whose id equals this poll's stored answer id. If nothing matches,
            // ownerAnswer keeps its earlier value.
            if (mfeedCardList.get(position).getPollAnswerId() != null) {
                for (int j = 0; j < id.size(); j++) {
                    if (id.get(j).equals(mfeedCardList.get(position).getPollAnswerId().get(i))) {
                        ownerAnswer = j;
                        break;
                    }
                }
            }

            // Rows are made only once, so the answer count of the first drawn poll fixes how many
            // row layouts exist.
            if (rl == null) {
                rl = new ArrayList<>();
                for (int j = 0; j < rate.size(); j++) {
                    rl.add(new RelativeLayout(context));
                }
            }

            // An empty answer-id list draws no answer rows at all.
            if (!mfeedCardList.get(position).getPollAnswerId().isEmpty()) {
                // An answer id other than "0" means the user has voted: real percentages are shown
                // and a click on the chosen row cancels the vote. "0" means no vote yet: empty
                // bars, blank percents, and every row takes a click.
                if (!mfeedCardList.get(position).getPollAnswerId().get(i).equals("0")) {
                    for (int j = 0; j < rate.size(); j++) {
                        setVotesLine(rl.get(j), llVertical,
                                rate.get(j), text.get(j), false, isAnimateItem, j);
                        if (mfeedCardList.get(position).getPollAnswerId().get(i).equals(id.get(j))) {
                            final int rlNumber = j;
                            rl.get(j).setOnClickListener(v -> cancelVote(mainLayout, position, i, answerVotes, rate, rlNumber, false, id, null));
                        }
                    }
                } else {
                    for (int j = 0; j < rate.size(); j++) {
                        final int rlNumber = j;
                        setVotesLine(rl.get(j), llVertical, 0, text.get(j), true, isAnimateItem, j);
                        rl.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Recording the chosen row here means its percent label gets the
                                // accent colour on the redraw after the vote.
                                ownerAnswer = rlNumber;
                                // A 30 dp spinner centred on the clicked row stays there until the
                                // request answers.
                                final ProgressBar progressBar = new ProgressBar(context);
                                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(pxToDp(context, 30), pxToDp(context, 30)));
                                ((RelativeLayout.LayoutParams)progressBar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                rl.get(rlNumber).addView(progressBar);
                                // The vote request carries the poll owner id, the poll id and the
                                // clicked answer's id.
                                String request = "polls.addVote";
                                String[] param = new String[]{"owner_id", mfeedCardList.get(position).getPollOwnerId().get(i),
                                        "poll_id", mfeedCardList.get(position).getPollId().get(i),  "answer_id", id.get(rlNumber)};
                                GetDataFromVK getData = new GetDataFromVK();
                                getData.setReqParam(request, param, new GetDataFromVK.GetResponseInterface() {
                                    @Override
                                    public void getResponseVK(VKResponse response) {
                                        // On success the counts are updated and redrawn, and the
                                        // same row is rewired so a second click cancels the vote.
                                        updateData(mainLayout, position, i, answerVotes, rate, rlNumber, true, id, progressBar);
                                        v.setOnClickListener(v -> cancelVote(mainLayout, position, i, answerVotes, rate, rlNumber, false, id, progressBar));

                                    }

                                    @Override
                                    public void onErrorResponse(String error) {
                                        // On failure the spinner is removed and the poll is
                                        // redrawn from unchanged card data, which puts click
                                        // listeners back on every row.
                                        rl.get(rlNumber).removeView(progressBar);
                                        setPoll(mainLayout, position, i, false);
                                    }
                                });
                                // Other rows stop taking clicks while the vote is pending, so only
                                // one answer is sent.
                                for (int k = 0; k < rl.size(); k++) {
                                    if (k != rlNumber) {
                                        rl.get(k).setOnClickListener(null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds on first use, then restyles, the bar row for answer arrNum inside rl and attaches rl
     * to mainLayout. percent runs 0 to 100; isAnswerIdNull true blanks the percent label.
     */
    private void setVotesLine(RelativeLayout rl, LinearLayout mainLayout,
                              float percent, String name, boolean isAnswerIdNull, boolean isAnimateItem, int arrNum) {
        final Context context = mainLayout.getContext();
        int dp8 = pxToDp(context, 8);

        boolean isFirst = false;

        // Rows are created in index order: arrNum must equal the current list size when a row is
        // new, or the get(arrNum) calls below fail.
        if (llBackground.size() < arrNum + 1) {
            llBackground.add(new LinearLayout(context));
            llBackground.get(arrNum).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            left.add(new View(context));
            right.add(new View(context));
            isFirst = true;
        }

        llBackground.get(arrNum).setWeightSum(1.0f);
        right.get(arrNum).setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int colorChecked = R.color.colorPoll;
        int colorUnchecked = R.color.colorButton;

        if (DisplayMetrics.isNightMode()) {
            colorChecked = R.color.night_mode_message_right;
            colorUnchecked = R.color.night_mode_input;
        }

        left.get(arrNum).setBackgroundColor(ContextCompat.getColor(context, colorChecked));
        right.get(arrNum).setBackgroundColor(ContextCompat.getColor(context, colorUnchecked));

        if (isFirst) {
            llBackground.get(arrNum).addView(left.get(arrNum));
            llBackground.get(arrNum).addView(right.get(arrNum));
            rl.setPadding(dp8, 0, dp8, dp8);
            rl.addView(llBackground.get(arrNum));
            mainLayout.addView(rl);
        }

        // The target width is a share of the full display width: on a 1080 px wide screen, 25
        // percent gives Math.round(270.0) = 270 px.
        ResizeWidthAnimation anim = new ResizeWidthAnimation(left.get(arrNum), Math.round(getWidthDisplay(context) * (percent / 100)));
        int time;
        // A zero duration applies the new width at once.
        if (isAnimateItem) {
            time = 500;
        } else {
            time = 0;
        }

        anim.setDuration(time);
        left.get(arrNum).startAnimation(anim);

        // The answer label is attached only when the row is first built.
        TextView tv = new TextView(context);
        tv.setText(name);
        tv.setTextSize(13);

        int textColor = R.color.black;
        if (DisplayMetrics.isNightMode()) {
            textColor = R.color.vk_white;
        }
        tv.setTextColor(ContextCompat.getColor(context, textColor));
        tv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // The right padding of eight times dp8 (64 dp) leaves room for the right-aligned percent
        // label.
        tv.setPadding(dp8, dp8, dp8 * 8, dp8);
        if (isFirst) {
            rl.addView(tv);
        }

        if (!isAnswerIdNull) {
            // The percent label is created lazily, and its colour is set from ownerAnswer on
            // every call.
            if (percentTV.size() < arrNum + 1) {
                percentTV.add(new TextView(context));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                percentTV.get(arrNum).setLayoutParams(params);
                percentTV.get(arrNum).setPadding(dp8, dp8, dp8, dp8);
                rl.addView(percentTV.get(arrNum));
            }

            if (ownerAnswer == arrNum) {
                int checkedColor = R.color.colorAccent;
                if (DisplayMetrics.isNightMode()) {
                    checkedColor = R.color.vk_white;
                }
                percentTV.get(arrNum).setTextColor(ContextCompat.getColor(context, checkedColor));
            } else {
                percentTV.get(arrNum).setTextColor(ContextCompat.getColor(context, textColor));
            }

            percentTV.get(arrNum).setTextSize(13);
            percentTV.get(arrNum).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            // Rounded to a whole number: 33.33 shows as "33 %".
            String text = Math.round(percent) + " %";
            percentTV.get(arrNum).setText(text);
        } else {
            // Before a vote, a label left from an earlier draw is blanked rather than removed.
            if (percentTV.size() > arrNum) {
                percentTV.get(arrNum).setText("");
            }
        }
    }

    /**
     * Converts dp to pixels by scaling with screen density: 8 at density 2.75 gives 22.
     */
    private int pxToDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Width of the default display in pixels, used as the bar length for 100 percent.
     */
    private int getWidthDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Applies one vote (isPlus) or its removal to the card data and redraws. answerVotes, rate and
     * id are the lists parsed in setPoll; answerVotes is changed in place, so click listeners
     * holding the same list see the new counts.
     */
    private void updateData(LinearLayout mainLayout, int position, int i, ArrayList<Integer> answerVotes, ArrayList<Float> rate, int rlNumber, boolean isPlus, ArrayList<String> id, ProgressBar progressBar) {
        int plus = 1;

        // Cancelling also marks the poll as not voted by storing "0" as its answer id.
        if (!isPlus) {
            plus = -1;
            mfeedCardList.get(position).getPollAnswerId().set(i, "0");
        }

        // The poll's total vote count, kept as a string, moves by the same plus or minus one.
        mfeedCardList.get(position).getPollVotes().set(i,
                String.valueOf(Integer.valueOf(mfeedCardList.get(position).getPollVotes().get(i)) + plus));

        int sum = 0;

        // The new total is the old per-answer sum plus the change; for counts [3, 1] and a vote on
        // row 1, sum is 5.
        for (int k = 0; k < answerVotes.size(); k++) {
            sum += answerVotes.get(k);
        }
        sum += plus;

        String newRate = "";
        String newVotes = "";

        for (int k = 0; k < rate.size(); k++) {
            // Continuing the example: row 1 becomes 2, so the rates are rebuilt as 3/5 = 60.0 and
            // 2/5 = 40.0.
            if (k == rlNumber) {
                answerVotes.set(rlNumber, (int) Integer.valueOf(answerVotes.get(rlNumber)) + plus);
            }

            float r = 0;

            // A total of zero, as after cancelling the only vote, leaves every rate at 0 instead
            // of dividing by zero.
            if (sum != 0) {
                r = (Float.valueOf(answerVotes.get(k)) / sum) * 100;
            }
            // Rebuilt in the same separator-terminated form that setPoll parses on the redraw.
            newRate = newRate + r + "இ";
            newVotes = newVotes + String.valueOf(answerVotes.get(k)) + "இ";
        }
        mfeedCardList.get(position).getPollAnswersRate().set(i, newRate);
        mfeedCardList.get(position).getPollAnswersVotes().set(i, newVotes);
        if (isPlus) {
            mfeedCardList.get(position).getPollAnswerId().set(i, id.get(rlNumber));
        }

        // Null when the cancel came from a row drawn as already voted; otherwise the spinner is
        // hidden, not removed, from its row.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Redraws with animation so the bars move to their new widths.
        setPoll(mainLayout, position, i, true);
    }

    /**
     * Withdraws the vote on row rlNumber with polls.deleteVote; the local counts and the redraw
     * change only once onComplete runs.
     */
    private void cancelVote(LinearLayout mainLayout, int position, int i, ArrayList<Integer> answerVotes, ArrayList<Float> rate, int rlNumber, boolean isPlus, ArrayList<String> id, ProgressBar progressBar) {
        VKRequest request = new VKRequest("polls.deleteVote",
                VKParameters.from("owner_id", mfeedCardList.get(position).getPollOwnerId().get(i), "poll_id",
                        mfeedCardList.get(position).getPollId().get(i), "answer_id", id.get(rlNumber)));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                updateData(mainLayout, position, i, answerVotes, rate, rlNumber, false, id, progressBar);
            }
        });
    }
}
