/*
 * Turns a post or message string into clickable text inside a TextView. Parsing is a chain of
 * recursive passes that share the instance's four parallel lists: getLinks rewrites [idN|Name] and
 * [clubN|Name] mentions into plain names, getHash marks # tags that open the text or follow a
 * space or newline, getWebLinks marks words that contain a dot, and setUserClicks turns each
 * recorded range into a ClickableSpan. set supplies the TextView and Context the spans need and
 * runs the whole chain. init stops after the mention pass and hands the rewritten text and lists
 * to a Result callback.
 */
package com.app.vfeed.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.browser.Browser;
import com.app.vfeed.section.settings.SettingsShared;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class UserLink {

    /**
     * Target view, assigned in set and read by setUserClicks, the click handlers and openWebLink,
     * so spans can only be applied after set has run.
     */
    private TextView textView;
    private Context context;
    /**
     * The four lists are parallel: index i of starts, finishs, ids and webLinks together describe
     * one range, and every parse step appends to all four at once; starts is inclusive and finishs
     * exclusive, as setSpan expects.
     */
    private ArrayList<Integer> starts = new ArrayList<>();
    private ArrayList<Integer> finishs = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    /**
     * Holds the word for web-link ranges and null for mentions and tags; setClickableSpan uses
     * that null to choose the click action.
     */
    private ArrayList<String> webLinks = new ArrayList<>();
    private Disposable timerDis;
    /**
     * Cleared by setUnclickable; spans read it at click time and do nothing while it is false.
     */
    private boolean clickable = true;
    /**
     * Id of the span clicked within the last 100 ms; a repeat click on the same id is dropped
     * until the timer clears it.
     */
    private String clickedId = "";

    /**
     * Runs only the mention pass: with a non-null result, getLinks ends in result.onResult and
     * never reaches getHash or setUserClicks, so no TextView is needed.
     */
    public void init(String text, Result result) {
        getLinks(text, 0, result);
    }

    public void set(TextView textView, String text) {
        if (textView != null) {
            context = textView.getContext();
            this.textView = textView;
            // Linkifies plain web URLs through BetterLinkMovementMethod; the listener returns true
            // to mark each click as handled.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, textView)
                    .setOnLinkClickListener((linkTextView, url) -> {
                        // The in-app Browser needs an Activity; otherwise an ACTION_VIEW intent
                        // goes to the system, and FLAG_ACTIVITY_NEW_TASK lets Android start it
                        // from a context that is not an Activity.
                        if (SettingsShared.isBrowserInsideApp() && textView.getContext() instanceof Activity) {
                            new Browser((Activity) textView.getContext(), url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            linkTextView.getContext().startActivity(intent);
                        }
                        return true;
                    });
            // With a null Result the chain ends in setUserClicks, which replaces the view's text
            // with the rewritten, span-marked text.
            if (text != null) {
                getLinks(text, 0, null);
            }
        }
    }

    /**
     * Ranges are still parsed and styled, but because clickable is false their clicks do nothing.
     */
    public void setUnclickable(TextView textView, String text) {
        clickable = false;
        set(textView, text);
    }

    // Replaces [idN|Name] and [clubN|Name] mentions with their names and records the spans
    private void getLinks(String text, int step, Result result) {
        // Each search starts from the previous marker, so the three form an ordered [ | ] triple,
        // and a -1 for any of them ends the pass. Example: "Hi [id12|Ann]!" gives id1=3, id2=8,
        // id3=12.
        int id1 = text.indexOf("[", step);
        int id2 = text.indexOf("|", id1);
        int id3 = text.indexOf("]", id2);
        if (id1 < 0 || id2 <= 0 || id3 <= 0) {
            if (result != null) {
                result.onResult(text, starts, finishs, ids, webLinks);
            } else {
                getHash(text, 0);
            }
        } else {
            // The head text.substring(id1, id2) is checked for id before club; a head containing
            // neither is skipped at 117.
            if (text.substring(id1, id2).contains("id")) {
                // substring(3) drops "[id", so the head "[id12" yields "12".
                String id = text.substring(id1, id2).substring(3);
                String newString = text.substring(id2 + 1, id3);
                // Removes the head, the bar and the closing bracket, so the example becomes "Hi
                // Ann!" with the range 3 to 6. Earlier ranges stay valid because each rewrite only
                // changes text after them.
                String newText = text.substring(0, id1) + text.substring(id2 + 1, id3) + text.substring(id3 + 1);
                starts.add(id1);
                finishs.add(id1 + newString.length());
                ids.add(id);
                webLinks.add(null);
                // id3 - (id2 - id1) equals id1 plus the name length plus one. In the example that
                // is 12 - 5 = 7, which is not less than the new length 7, so the pass ends.
                if (newText.length() > id3 - (id2 - id1)) {
                    getLinks(newText, id3 - (id2 - id1), result);
                } else {
                    if (result != null) {
                        result.onResult(newText, starts, finishs, ids, webLinks);
                    } else {
                        getHash(newText, 0);
                    }
                }
            } else if (text.substring(id1, id2).contains("club")) {
                // Club ids are stored negated: the head "[club45" loses its five-character prefix
                // and becomes "-45".
                String id = "-" + text.substring(id1, id2).substring(5);
                String newString = text.substring(id2 + 1, id3);
                String newText = text.substring(0, id1) + text.substring(id2 + 1, id3) + text.substring(id3 + 1);
                starts.add(id1);
                finishs.add(id1 + newString.length());
                ids.add(id);
                webLinks.add(null);
                if (newText.length() > id3 - (id2 - id1)) {
                    getLinks(newText, id3 - (id2 - id1), result);
                } else {
                    if (result != null) {
                        result.onResult(newText, starts, finishs, ids, webLinks);
                    } else {
                        getHash(newText, 0);
                    }
                }
            } else {
                // Not a mention: resume one character after this bracket so the next one can be
                // tried.
                getLinks(text, id1 + 1, result);
            }
        }
    }

    private void getHash(String text, int step) {
        // A tag runs from # to the first space or newline, or to the text end when neither
        // follows. Example: "go #fun now" gives start 3, finish 7 and id "#fun".
        int start = text.indexOf("#", step);
        int finish = text.indexOf(" ", start);
        int lineEnd = text.indexOf("\n", start);
        if (lineEnd >= 0 && (lineEnd < finish || finish < 0)) {
            finish = lineEnd;
        }
        if (start < 0) {
            getWebLinks(text, 0);
        } else {
            if (finish < 0) finish = text.length();
            // A # inside a word, as in "a#b", is skipped; only one at index 0 or after a space or
            // newline is recorded.
            if (start > 0) {
                if (text.substring(start - 1, start).equals(" ") || text.substring(start - 1, start).equals("\n")) {
                    starts.add(start);
                    finishs.add(finish);
                    ids.add(text.substring(start, finish));
                    webLinks.add(null);
                    // finish is always past start, so each recursive call moves forward and the
                    // pass ends; its last call hands the text to getWebLinks.
                    if (text.length() > finish) {
                        getHash(text, finish);
                    } else {
                        getWebLinks(text, 0);
                    }
                } else {
                    if (text.length() > finish) {
                        getHash(text, finish);
                    } else {
                        getWebLinks(text, 0);
                    }
                }
            } else {
                starts.add(start);
                finishs.add(finish);
                ids.add(text.substring(start, finish));
                webLinks.add(null);
                if (text.length() > finish) {
                    getHash(text, finish);
                } else {
                    getWebLinks(text, 0);
                }
            }
        }
    }

    private void getWebLinks(String text, int step) {
        // A dot counts only at index 2 or later, with a non-newline character on each side that
        // isValidSymbol accepts and at least two characters after it, so "ab.cd" qualifies and
        // "ab.c" does not.
        int dot = text.indexOf(".", step);
        if (dot > 1 && dot < text.length()) {
            if (isValidSymbol(text.substring(dot - 1, dot), true) && !text.substring(dot - 1, dot).equals("\n")) {
                if (text.length() > dot + 2 && isValidSymbol(text.substring(dot + 1, dot + 2), false) && !text.substring(dot + 1, dot + 2).equals("\n")) {
                    // The word starts after the last space or newline in text[step, dot), made
                    // absolute by adding step; with neither, it starts at step.
                    int start = text.substring(step, dot).lastIndexOf(" ") + 1;
                    if (text.substring(step, dot).lastIndexOf("\n") > start) {
                        start = text.substring(step, dot).lastIndexOf("\n") + 1;
                    }
                    // The word ends at the first space or newline after the dot, or at the text
                    // end.
                    int finish = text.indexOf(" ", dot);
                    if (text.indexOf("\n", dot) > 0 && (text.indexOf("\n", dot) < finish || finish <= 0)) {
                        finish = text.indexOf("\n", dot);
                    }
                    start = step + start;
                    if (start < 0) start = step;
                    if (finish < 0) finish = text.length();
                    starts.add(start);
                    finishs.add(finish);
                    ids.add(text.substring(start, finish));
                    // Both ids and webLinks hold the word, so its span opens it as a web address.
                    webLinks.add(text.substring(start, finish));
                    if (text.length() > finish) {
                        getWebLinks(text, finish);
                    } else {
                        setUserClicks(text, starts, finishs, ids, webLinks);
                    }
                } else {
                    // Rejected dot: jump to the next space, or newline if no space follows. finish
                    // > step makes step grow on every call, so the recursion ends; otherwise all
                    // ranges are applied.
                    int finish = text.indexOf(" ", dot);
                    if (finish < 0) finish = text.indexOf("\n", dot);
                    if (finish > 0 && text.length() > finish && finish > step) {
                        getWebLinks(text, finish);
                    } else {
                        setUserClicks(text, starts, finishs, ids, webLinks);
                    }
                }
            } else {
                int finish = text.indexOf(" ", dot);
                if (finish < 0) finish = text.indexOf("\n", dot);
                if (finish > 0 && text.length() > finish && finish > step) {
                    getWebLinks(text, finish);
                } else {
                    setUserClicks(text, starts, finishs, ids, webLinks);
                }
            }
        } else {
            // Also reached when no dot remains and dot is -1; indexOf then searches from index 0,
            // and the finish > step guard still stops the recursion.
            int finish = text.indexOf(" ", dot);
            if (finish < 0) finish = text.indexOf("\n", dot);
            if (finish > 0 && text.length() > finish && finish > step) {
                getWebLinks(text, finish);
            } else {
                setUserClicks(text, starts, finishs, ids, webLinks);
            }
        }
    }

    /**
     * Called with a single character; returns true when removing Cyrillic letters, . / ? | and
     * spaces (digits too when start is false) leaves its length unchanged. Example: "5" passes as
     * the character before a dot but fails as the one after, so "1.5" is not a link.
     */
    private boolean isValidSymbol(String text, boolean start) {
        int length1 = 0;
        if (!start) {
            length1 = text.replaceAll("[АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя0123456789./?|]", "").replace(" ", "").length();
        } else {
            try {
                length1 = text.replaceAll("[АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя./?|]", "").replace(" ", "").length();
            } catch (StackOverflowError e) {
                e.printStackTrace();
                length1 = text.length() - 1;
            }
        }

        return text.length() == length1;
    }

    /**
     * Each index i of the parallel lists becomes one span over s.get(i) up to f.get(i).
     */
    private void setUserClicks(String text, ArrayList<Integer> s, ArrayList<Integer> f, ArrayList<String> id, ArrayList<String> weblinks) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < s.size(); i++) {
            ClickableSpan click = setClickableSpan(id.get(i), weblinks.get(i));
            span.setSpan(click, s.get(i), f.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        // LinkMovementMethod routes touches on the text to the ClickableSpan objects.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private ClickableSpan setClickableSpan(final String id, final String webLink) {
        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Drops every click while clickable is false, and a repeat click on the same id
                // within the debounce window.
                if (!id.equals(clickedId) && clickable) {
                    clickedId = id;
                    // When the view is an ExpandableTextView and ignoreSpannableClick returns
                    // true, the span does nothing; otherwise preventNextClick is called on the
                    // view before the action runs.
                    if (UserLink.this.textView instanceof ExpandableTextView) {
                        if (((ExpandableTextView) UserLink.this.textView).ignoreSpannableClick()) {
                            return;
                        } else {
                            ((ExpandableTextView) UserLink.this.textView).preventNextClick();
                        }
                    }
                    // A non-null webLink opens as a URL, an id starting with # goes to
                    // ClickHashTag, and any other id, such as "12" or "-45", goes to ClickUser.
                    if (webLink != null) {
                        openWebLink(webLink);
                    } else if (id.indexOf("#") == 0) {
                        new ClickHashTag(context, id);
                    } else {
                        new ClickUser(DisplayMetrics.getContext(), id);
                    }
                    // Observable.timer emits once after 100 ms; the subscriber disposes the
                    // subscription and clears clickedId so the same span works again.
                    timerDis = Observable.timer(100, TimeUnit.MILLISECONDS)
                            .subscribe(longTimed -> {
                                if (timerDis != null) {
                                    timerDis.dispose();
                                }
                                clickedId = "";
                            });
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color that super sets but removes the underline.
                ds.setUnderlineText(false);
            }
        };
    }

    private void openWebLink(String link) {
        String url = link.replace(" ", "");
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        if (SettingsShared.isBrowserInsideApp() && textView.getContext() instanceof Activity) {
            new Browser((Activity) textView.getContext(), url);
        } else {
            // Started from DisplayMetrics.getContext(); FLAG_ACTIVITY_NEW_TASK lets Android start
            // it from a context that is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
        }
    }

    /**
     * Receives the rewritten text and the four parallel lists; from init they hold only mention
     * ranges, each with a null web link.
     */
    public interface Result {
        void onResult(String result, ArrayList<Integer> starts, ArrayList<Integer> finishs, ArrayList<String> ids, ArrayList<String> webLinks);
    }
}
