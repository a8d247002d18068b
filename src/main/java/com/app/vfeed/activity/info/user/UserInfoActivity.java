/*
 * Shows one user's profile fetched from the VK API and lays it out in sections: general, contact
 * info, study, work, personal views, quotes and about-self. onCreate binds the views and calls
 * init, which sets the title from Intent extras and starts getData. getData's users.get callback
 * parses the first user object, fills each row it finds data for and makes that row's layout
 * visible. It then calls checkVisibilitySection, which hides any section header whose rows all
 * stayed invisible. Relatives load through a second users.get request and are added as inflated
 * rows into parentsLayout.
 */
package com.app.vfeed.activity.info.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.UserLink;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one profile; the slide menu comes from SlideMenuActivity, and all views below are
 * bound by ButterKnife in onCreate.
 */
public class UserInfoActivity extends SlideMenuActivity {

    /**
     * Each value TextView is paired with a RelativeLayout row. The code only ever switches row
     * layouts to VISIBLE, so their starting visibility comes from activity_user_info.
     */
    @BindView(R.id.status_tv)
    @NonNull
    TextView status;
    @BindView(R.id.b_day_tv)
    @NonNull
    TextView bDay;
    @BindView(R.id.city_tv)
    @NonNull
    TextView city;
    @BindView(R.id.married_tv)
    @NonNull
    TextView married;
    @BindView(R.id.skype_tv)
    @NonNull
    TextView skype;
    @BindView(R.id.instagram_tv)
    @NonNull
    TextView instagram;
    @BindView(R.id.facebook_tv)
    @NonNull
    TextView facebook;
    @BindView(R.id.web_tv)
    @NonNull
    TextView webPage;
    /**
     * Row containers; checkVisibilitySection reads their visibility to decide whether a whole
     * section header stays on screen.
     */
    @BindView(R.id.status_layout)
    @NonNull
    RelativeLayout statusLayout;
    @BindView(R.id.b_day_layout)
    @NonNull
    RelativeLayout bDayLayout;
    @BindView(R.id.city_layout)
    @NonNull
    RelativeLayout cityLayout;
    @BindView(R.id.married_layout)
    @NonNull
    RelativeLayout marriedLayout;
    @BindView(R.id.city_now_layout)
    @NonNull
    RelativeLayout cityNowLayout;
    @BindView(R.id.skype_layout)
    @NonNull
    RelativeLayout skypeLayout;
    @BindView(R.id.instagram_layout)
    @NonNull
    RelativeLayout instagramLayout;
    @BindView(R.id.facebook_layout)
    @NonNull
    RelativeLayout facebookLayout;
    @BindView(R.id.web_layout)
    @NonNull
    RelativeLayout webLayout;
    /**
     * Holder for relative rows. setParentsNames appends one inflated item_user_info_parents view
     * per entry of the relatives array.
     */
    @BindView(R.id.parents_layout)
    @NonNull
    LinearLayout parentsLayout;
    @BindView(R.id.city_now_tv)
    @NonNull
    TextView cityNow;
    @BindView(R.id.school_number_tv)
    @NonNull
    TextView schoolNumber;
    @BindView(R.id.school_info_tv)
    @NonNull
    TextView schoolInfo;
    @BindView(R.id.college_number_tv)
    @NonNull
    TextView collegeNumber;
    @BindView(R.id.college_info_tv)
    @NonNull
    TextView collegeInfo;
    @BindView(R.id.work_name_tv)
    @NonNull
    TextView workName;
    @BindView(R.id.work_info_tv)
    @NonNull
    TextView workInfo;
    @BindView(R.id.profession_tv)
    @NonNull
    TextView profession;
    @BindView(R.id.work_layout)
    @NonNull
    RelativeLayout workLayout;
    @BindView(R.id.politic_tv)
    @NonNull
    TextView politic;
    @BindView(R.id.worldview_tv)
    @NonNull
    TextView worldview;
    @BindView(R.id.main_in_people_tv)
    @NonNull
    TextView mainInPeople;
    @BindView(R.id.smoke_tv)
    @NonNull
    TextView smoke;
    @BindView(R.id.alcohol_tv)
    @NonNull
    TextView alcohol;
    @BindView(R.id.citations_tv)
    @NonNull
    TextView citations;
    @BindView(R.id.politic_layout)
    @NonNull
    RelativeLayout politicLayout;
    @BindView(R.id.worldview_layout)
    @NonNull
    RelativeLayout worldviewLayout;
    @BindView(R.id.main_in_people_layout)
    @NonNull
    RelativeLayout mainInPeopleLayout;
    @BindView(R.id.smoke_layout)
    @NonNull
    RelativeLayout smokeLayout;
    @BindView(R.id.alcohol_layout)
    @NonNull
    RelativeLayout alcoholLayout;
    @BindView(R.id.citations_layout)
    @NonNull
    RelativeLayout citationsLayout;
    /**
     * Section tab containers, set to GONE together with their header text when none of their rows
     * became visible.
     */
    @BindView(R.id.contact_info_tab)
    @NonNull
    RelativeLayout contactInfoTab;
    @BindView(R.id.study_tab)
    @NonNull
    RelativeLayout studyTab;
    @BindView(R.id.school_layout)
    @NonNull
    RelativeLayout schoolLayout;
    @BindView(R.id.college_layout)
    @NonNull
    RelativeLayout collegeLayout;
    @BindView(R.id.work_tab)
    @NonNull
    RelativeLayout workTab;
    @BindView(R.id.about_tab)
    @NonNull
    RelativeLayout aboutTab;
    /**
     * Section header texts, recoloured in night mode by init and hidden by checkVisibilitySection.
     */
    @BindView(R.id.contact_info)
    @NonNull
    TextView contactInfo;
    @BindView(R.id.study)
    @NonNull
    TextView study;
    @BindView(R.id.work)
    @NonNull
    TextView work;
    @BindView(R.id.about)
    @NonNull
    TextView about;
    @BindView(R.id.personal)
    @NonNull
    TextView personal;
    @BindView(R.id.about_self_tv)
    @NonNull
    TextView aboutSelf;
    @BindView(R.id.about_self_layout)
    @NonNull
    RelativeLayout aboutSelfLayout;
    @BindView(R.id.work_image)
    @NonNull
    RoundedImageView workImage;
    /**
     * Receives the first school's type_str value, shown above the school name and years.
     */
    @BindView(R.id.school_name)
    @NonNull
    TextView schoolName;

    /**
     * ButterKnife.bind must run after setContentView so the annotated fields resolve, and init
     * must run after bind because it writes to those fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        init();
    }

    /**
     * The toolbar home button closes this screen; any other item falls through to the
     * SlideMenuActivity handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the dialog opened by getData so it is not left up when the activity leaves the
     * foreground; onComplete also hides it on success.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    /**
     * Reads the caller's extras, starts the profile request and applies night-mode colours to the
     * section headers.
     */
    private void init() {
        // The title joins first and last name with a space; a missing extra is concatenated as the
        // text "null".
        setTitle(getIntent().getStringExtra("userFirstName") + " " + getIntent().getStringExtra("userLastName"));
        // The ownerId extra is passed unchanged as the user_ids parameter of users.get.
        final String userID = getIntent().getStringExtra("ownerId");

        getData(userID);

        // Only the five section header texts change colour here; the request already started above
        // fills the rows independently.
        if (DisplayMetrics.isNightMode()) {
            contactInfo.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            study.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            work.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            about.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            personal.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
        }
    }

    /**
     * Sends one users.get request for userId and fills every section from the reply. The progress
     * dialog stays up until the callback.
     */
    private void getData(final String userId) {
        // showProgressDialog and hideProgressDialog come from SlideMenuActivity; onComplete and
        // onPause both close it.
        showProgressDialog(true);
        String link = "users.get";
        // The fields list asks for more than this screen reads. The parser below only uses status,
        // bdate, city, sex, relation, relatives, contacts, schools, universities, career,
        // occupation, personal, quotes and about.
        VKRequest request = new VKRequest(link, VKParameters
                .from("user_ids", userId,
                        "fields", "photo_id, verified, sex, bdate, city, country, home_town, has_photo, " +
                                "photo_50, photo_100, photo_200_orig, photo_200, photo_400_orig, photo_max, photo_max_orig, online, " +
                                "domain, has_mobile, contacts, site, education, universities, schools, status, last_seen, " +
                                "followers_count, common_count, occupation, nickname, relatives, relation, personal, connections, " +
                                "exports, wall_comments, activities, interests, music, movies, tv, books, games, about, quotes, " +
                                "can_post, can_see_all_posts, can_see_audio, can_write_private_message, can_send_friend_request, " +
                                "is_favorite, is_hidden_from_feed, timezone, screen_name, maiden_name, crop_photo, is_friend, " +
                                "friend_status, career, military, blacklisted, blacklisted_by_me"));

        // Only the success callback is overridden, so the screen is filled solely from onComplete.
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                // The dialog is closed before parsing so that a JSON failure below cannot leave it
                // showing.
                hideProgressDialog();
                // Any JSONException inside this block skips every later section and also the
                // checkVisibilitySection call, because the single catch is at the end.
                try {

                    // The reply is an array of user objects. With one id requested, only index 0
                    // is used.
                    JSONArray jsonArray = response.json.getJSONArray("response");

                    // An empty array fills nothing, and checkVisibilitySection then hides every
                    // section header.
                    if (jsonArray.length() > 0) {
                        // Final so the partner ClickableSpan below can read relation_partner again
                        // when clicked.
                        final JSONObject item = jsonArray.getJSONObject(0);

                        //general
                        if (!item.isNull("status") && item.getString("status").length() > 0) {
                            // Each text field is shown only when non-null and non-empty. setText
                            // routes it through UserLink rather than TextView.setText.
                            setText(status, item.getString("status"));
                            setVisible(statusLayout);
                        }
                        if (!item.isNull("bdate") && item.getString("bdate").length() > 0) {
                            // TimeFormatter turns the raw bdate string into the display form used
                            // by userInfoDateParse.
                            setText(bDay, new TimeFormatter(item.getString("bdate")).userInfoDateParse());
                            setVisible(bDayLayout);
                        }
                        // city is only used when it is a JSON object with a non-empty title; any
                        // other shape leaves the row hidden.
                        if (!item.isNull("city")) {
                            Object object = item.get("city");
                            if (object instanceof JSONObject) {
                                if (!(((JSONObject) object).isNull("title")) && ((JSONObject) object).getString("title").length() > 0) {
                                    setVisible(cityLayout);
                                    setText(city, ((JSONObject) object).getString("title"));
                                }
                            }
                        }

                        // sex defaults to 0 when missing, which makes every gendered label below
                        // fall through to its combined "masculine/feminine" text.
                        int sex = 0;
                        if (!item.isNull("sex")) {
                            sex = item.getInt("sex");
                        }
                        // relation codes 0 to 8 map to Russian labels. Codes 1, 2, 3, 4 and 7 pick
                        // the feminine form for sex 1, the masculine form for sex 2 and a combined
                        // form otherwise. Any unlisted code uses the case-0 "не указано" text.
                        if (!item.isNull("relation")) {
                            String relation = "";

                            switch (item.getInt("relation")) {
                                case 0:
                                default:
                                    relation = "не указано";
                                    break;
                                case 1:
                                    switch (sex) {
                                        case 1:
                                            relation = "не замужем";
                                            break;
                                        case 2:
                                            relation = "не женат";
                                            break;
                                        default:
                                            relation = "не женат/не замужем";
                                    }
                                    break;
                                case 2:
                                    switch (sex) {
                                        case 1:
                                            relation = "есть друг";
                                            break;
                                        case 2:
                                            relation = "есть подруга";
                                            break;
                                        default:
                                            relation = "есть друг/есть подруга";
                                    }
                                    break;
                                case 3:
                                    switch (sex) {
                                        case 1:
                                            relation = "помолвлена";
                                            break;
                                        case 2:
                                            relation = "помолвлен";
                                            break;
                                        default:
                                            relation = "помолвлен/помолвлена";
                                    }
                                    break;
                                case 4:
                                    switch (sex) {
                                        case 1:
                                            relation = "замужем";
                                            break;
                                        case 2:
                                            relation = "женат";
                                            break;
                                        default:
                                            relation = "женат/замужем";
                                    }
                                    break;
                                case 5:
                                    relation = "всё сложно";
                                    break;
                                case 6:
                                    relation = "в активном поиске";
                                    break;
                                case 7:
                                    switch (sex) {
                                        case 1:
                                            relation = "влюблена";
                                            break;
                                        case 2:
                                            relation = "влюблён";
                                            break;
                                        default:
                                            relation = "влюблён/влюблена";
                                    }
                                    break;
                                case 8:
                                    relation = "в гражданском браке";
                                    break;
                            }
                            // With a partner present the label gets the partner's name in
                            // parentheses, and only the name part is clickable.
                            if (!item.isNull("relation_partner")) {

                                // Example: relation "женат" (length 5) and partner Ann Lee give
                                // "женат (Ann Lee)", length 15. The span runs from index 7, after
                                // the space and "(", to 14, exclusive, so the ")" stays plain.
                                String marr = relation + " (" + item.getJSONObject("relation_partner").getString("first_name") +
                                        " " + item.getJSONObject("relation_partner").getString("last_name") + ")";
                                SpannableString ss = new SpannableString(marr);

                                // The click re-reads relation_partner.id from the captured item
                                // and opens that user through ClickUser.
                                ClickableSpan clickableSpan = new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        try {
                                            new ClickUser(DisplayMetrics.getContext(), item.getJSONObject("relation_partner").getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Keeps the link colour from the default span drawing but
                                    // removes the underline.
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                ss.setSpan(clickableSpan, relation.length() + 2, marr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // setMovementMethod below is what makes the span respond to taps.
                                // Without it the text is drawn but clicks are ignored.
                                married.setText(ss);
                                married.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                married.setText(relation);
                            }
                            setVisible(marriedLayout);
                        }
                        // relatives must be a non-empty array. Its rows are filled asynchronously,
                        // so parentsLayout is made visible before the names arrive.
                        if (!item.isNull("relatives")) {
                            Object object = item.get("relatives");
                            if (object instanceof JSONArray) {
                                if (item.getJSONArray("relatives").length() > 0) {
                                    parentsLayout.setVisibility(View.VISIBLE);
                                    setParentsAdapter(item.getJSONArray("relatives"));
                                }
                            }
                        }

                        //contact info
                        if (!item.isNull("home_town") && item.getString("home_town").length() > 0) {
                            // The home_town value is shown in the city_now row.
                            setText(cityNow, item.getString("home_town"));
                            setVisible(cityNowLayout);
                        }
                        if (!item.isNull("skype") && item.getString("skype").length() > 0) {
                            // The skype row shows the raw name. The click asks skypeIntent for an
                            // intent, which is only built when the Skype package is installed.
                            skype.setText(item.getString("skype"));
                            setVisible(skypeLayout);
                            final String userName = item.getString("skype");
                            skypeLayout.setOnClickListener(v -> {
                                try {
                                    Intent intentSkype = skypeIntent(userName);
                                    // FLAG_ACTIVITY_NEW_TASK is set on whatever skypeIntent
                                    // returned. A NullPointerException thrown in this block is
                                    // caught below and only printed.
                                    intentSkype.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (intentSkype != null) {
                                        startActivity(intentSkype);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        // Instagram row: shows the name, and the click opens the app or the web
                        // profile through instagramIntent.
                        if (!item.isNull("instagram") && item.getString("instagram").length() > 0) {
                            instagram.setText(item.getString("instagram"));
                            setVisible(instagramLayout);
                            final String userName = item.getString("instagram");
                            instagramLayout.setOnClickListener(view -> startActivity(instagramIntent(userName)));
                        }
                        // The row shows facebook_name, but the click link is built from the
                        // separate facebook key. getString on an absent key throws JSONException,
                        // which ends parsing at the outer catch.
                        if (!item.isNull("facebook_name") && item.getString("facebook_name").length() > 0) {
                            facebook.setText(item.getString("facebook_name"));
                            setVisible(facebookLayout);
                            final String userName = item.getString("facebook");
                            facebookLayout.setOnClickListener(v -> startActivity(facebookIntent(userName)));
                        }
                        if (!item.isNull("site") && item.getString("site").length() > 0) {
                            // site goes through setText, which hands the text to UserLink.
                            setText(webPage, item.getString("site"));
                            setVisible(webLayout);
                        }

                        //studying
                        if (!item.isNull("schools")) {
                            // Only the first school is shown. schools must be a non-empty JSON
                            // array, otherwise the row stays hidden.
                            Object object = item.get("schools");
                            if (object instanceof JSONArray) {
                                if (item.getJSONArray("schools").length() > 0) {
                                    setVisible(schoolLayout);
                                    JSONObject jsonObject = item.getJSONArray("schools").getJSONObject(0);
                                    if (!jsonObject.isNull("type_str")) {
                                        schoolName.setText(jsonObject.getString("type_str"));
                                    }
                                    if (!jsonObject.isNull("name")) {
                                        schoolNumber.setText(jsonObject.getString("name"));
                                    }
                                    // year_from is written first. When year_to also exists it is
                                    // overwritten with a range, e.g. year_from 2005 and year_to
                                    // 2016 give "2005 - 2016".
                                    if (!jsonObject.isNull("year_from")) {
                                        schoolInfo.setText(jsonObject.getString("year_from"));
                                    }
                                    if (!jsonObject.isNull("year_from") && !jsonObject.isNull("year_to")) {
                                        schoolInfo.setText(jsonObject.getString("year_from") + " - " +
                                                jsonObject.getString("year_to"));
                                    }
                                }
                            }
                        }
                        if (!item.isNull("universities")) {
                            // Only the first university is shown, with its name and faculty;
                            // missing keys leave those texts as they were.
                            Object object = item.get("universities");
                            if (object instanceof JSONArray) {
                                if (item.getJSONArray("universities").length() > 0) {
                                    setVisible(collegeLayout);
                                    JSONObject jsonObject = item.getJSONArray("universities").getJSONObject(0);
                                    if (!jsonObject.isNull("name")) {
                                        collegeNumber.setText(jsonObject.getString("name"));
                                    }
                                    if (!jsonObject.isNull("faculty_name")) {
                                        collegeInfo.setText(jsonObject.getString("faculty_name"));
                                    }
                                }
                            }
                        }

                        //work
                        if (!item.isNull("career")) {
                            // Only the first career entry is used. Its company name is preferred;
                            // otherwise occupation.name is shown, provided occupation is an object
                            // whose type equals "work".
                            Object object = item.get("career");
                            if (object instanceof JSONArray) {
                                if (item.getJSONArray("career").length() > 0) {
                                    setVisible(workLayout);
                                    JSONObject jsonObject = item.getJSONArray("career").getJSONObject(0);
                                    if (!jsonObject.isNull("company")) {
                                        workName.setText(jsonObject.getString("company"));
                                    } else if (!item.isNull("occupation") && item.get("occupation") instanceof JSONObject) {
                                        if (!item.getJSONObject("occupation").isNull("type") &&
                                                item.getJSONObject("occupation").getString("type").equals("work")) {
                                            if (!item.getJSONObject("occupation").isNull("name")) {
                                                workName.setText(item.getJSONObject("occupation").getString("name"));
                                            }
                                        }
                                    }
                                    // Same pattern as school years: from alone, or "from - until"
                                    // when both exist.
                                    if (!jsonObject.isNull("from")) {
                                        workInfo.setText(jsonObject.getString("from"));
                                    }
                                    if (!jsonObject.isNull("from") && !jsonObject.isNull("until")) {
                                        workInfo.setText(jsonObject.getString("from") + " - " +
                                                jsonObject.getString("until"));
                                    }
                                    if (!jsonObject.isNull("position")) {
                                        profession.setText(jsonObject.getString("position"));
                                    }
                                }
                            }
                        }

                        //personal
                        if (!item.isNull("personal")) {
                            // personal is read with getJSONObject, so a non-object value throws
                            // and ends parsing at the outer catch.
                            JSONObject jsonObject = item.getJSONObject("personal");
                            if (!jsonObject.isNull("political")) {
                                setVisible(politicLayout);
                                String politic = "";
                                // political codes 1 to 8 map to Russian labels; any other value,
                                // present but unlisted, falls to the default label.
                                switch (jsonObject.getInt("political")) {
                                    case 1:
                                        politic = "коммунистические";
                                        break;
                                    case 2:
                                        politic = "социалистические";
                                        break;
                                    case 3:
                                        politic = "умеренные";
                                        break;
                                    case 4:
                                        politic = "либеральные";
                                        break;
                                    case 5:
                                        politic = "консервативные";
                                        break;
                                    case 6:
                                        politic = "монархические";
                                        break;
                                    case 7:
                                        politic = "ультраконсервативные";
                                        break;
                                    case 8:
                                        politic = "индифферентные";
                                        break;
                                    default:
                                        politic = "либертарианские";
                                        break;
                                }
                                // Qualified with UserInfoActivity.this because the local String
                                // politic hides the field of the same name.
                                UserInfoActivity.this.politic.setText(politic);
                            }
                            if (!jsonObject.isNull("religion") && jsonObject.getString("religion").length() > 0) {
                                setVisible(worldviewLayout);
                                worldview.setText(jsonObject.getString("religion"));
                            }
                            // people_main codes 1 to 5 have their own labels; every other value
                            // gets the default "юмор и жизнелюбие".
                            if (!jsonObject.isNull("people_main")) {
                                setVisible(mainInPeopleLayout);
                                String purpose = "";
                                switch (jsonObject.getInt("people_main")) {
                                    case 1:
                                        purpose = "ум и креативность";
                                        break;
                                    case 2:
                                        purpose = "доброта и честность";
                                        break;
                                    case 3:
                                        purpose = "красота и здоровье";
                                        break;
                                    case 4:
                                        purpose = "власть и богатство";
                                        break;
                                    case 5:
                                        purpose = "смелость и упорство";
                                        break;
                                    default:
                                        purpose = "юмор и жизнелюбие";
                                        break;
                                }
                                mainInPeople.setText(purpose);
                            }
                            // smoking is checked as a non-empty string and then read with getInt;
                            // a non-numeric string throws JSONException.
                            if (!jsonObject.isNull("smoking") && jsonObject.getString("smoking").length() > 0) {
                                setVisible(smokeLayout);
                                switchAlcoholSmoke(smoke, jsonObject.getInt("smoking"));
                            }
                            // alcohol uses the same five-level scale as smoking through
                            // switchAlcoholSmoke.
                            if (!jsonObject.isNull("alcohol")) {
                                setVisible(alcoholLayout);
                                switchAlcoholSmoke(alcohol, jsonObject.getInt("alcohol"));
                            }
                        }
                        if (!item.isNull("quotes") && item.getString("quotes").length() > 0) {
                            // quotes and about fill the last block, whose single header is
                            // personal.
                            setVisible(citationsLayout);
                            setText(citations, item.getString("quotes"));
                        }

                        //about
                        if (!item.isNull("about") && item.getString("about").length() > 0) {
                            setVisible(aboutSelfLayout);
                            setText(aboutSelf, item.getString("about"));
                        }
                    }
                    // Runs once every row has been decided, so the section headers reflect the
                    // final row visibility.
                    checkVisibilitySection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the positive ids from the relatives array, fetches those accounts, then builds the
     * rows with setParentsNames. Entries with no id or an id of zero or less skip the request;
     * setParentsNames shows them by their name field if present.
     */
    private void setParentsAdapter(final JSONArray array) {
        try {
            String usersIDs = "";
            // Ids are joined with commas for user_ids, e.g. relatives with ids 5 and 7 give "5,7".
            for (int i = 0; i < array.length(); i++) {
                if (!array.getJSONObject(i).isNull("id") && array.getJSONObject(i).getInt("id") > 0) {
                    usersIDs += array.getJSONObject(i).getString("id");
                    if (i < array.length() - 1){
                        usersIDs += ",";
                    }
                }
            }
            // With no usable id there is nothing to fetch, so rows are built at once with an empty
            // account list.
            if (usersIDs.length() > 0) {
                String link = "users.get";
                // This second request only needs photo_100 and sex for each relative.
                VKRequest request  = new VKRequest(link, VKParameters
                        .from("user_ids", usersIDs, "fields", "photo_100, sex"));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // One User per returned account, in response order; index j of parents
                        // always matches index j of json.
                        ArrayList<User> parents = new ArrayList<>();
                        try {
                            JSONArray json = response.json.getJSONArray("response");
                            JSONObject object;
                            for (int j = 0; j < json.length(); j++) {
                                object = json.getJSONObject(j);
                                parents.add(new User());
                                parents.get(j).setId(object.getString("id"));
                                parents.get(j).setFirstName(object.getString("first_name"));
                                parents.get(j).setLastName(object.getString("last_name"));
                                parents.get(j).setPhoto100(object.getString("photo_100"));
                                parents.get(j).setSex(object.getString("sex"));
                                // Copies each account's sex back into the matching relatives
                                // entries, so typeParents can choose a gendered label for that
                                // row.
                                for (int k = 0; k < array.length(); k++) {
                                    if (array.getJSONObject(k).optString("id").equals(object.getString("id"))) {
                                        array.getJSONObject(k).put("sex", object.getInt("sex"));
                                    }
                                }
                            }
                            // Rows are built only after the accounts arrive. A JSON failure here
                            // leaves parentsLayout visible but empty.
                            setParentsNames(array, parents);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                setParentsNames(array, new ArrayList<>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row for every entry of array, including entries without an id, which stay
     * blank. Negative ids with a name show that plain name. Other ids are looked up in VKAccount
     * and, when found, get a coloured name that opens the profile.
     */
    private void setParentsNames(final JSONArray array, ArrayList<User> VKAccount) {
        try {
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                // Inflated with a null root and then added to parentsLayout, so the row takes its
                // layout params from parentsLayout.addView.
                final View view = getLayoutInflater().inflate(R.layout.item_user_info_parents, null);
                parentsLayout.addView(view);
                TextView titleTv = view.findViewById(R.id.parents_title);
                TextView nameTv = view.findViewById(R.id.parents_tv);
                // sex stays 0 unless a matching account was found and setParentsAdapter copied sex
                // into the entry, giving the combined label.
                int sex = 0;
                if (!object.isNull("id")) {
                    if (!object.isNull("name") && object.getInt("id") < 0) {
                        setText(nameTv, object.getString("name"));
                    } else {
                        for (final User parents : VKAccount) {
                            // Ids are compared as strings, and the loop stops at the first match.
                            if (parents.getId().equals(object.getString("id"))) {
                                nameTv.setText(parents.getFirstName() + " " + parents.getLastName());
                                if (!object.isNull("sex")) {
                                    sex = object.getInt("sex");
                                }
                                nameTv.setTextColor(ContextCompat.getColor(nameTv.getContext(), R.color.colorAccent));
                                // Clicking anywhere on the row opens that relative through
                                // ClickUser.
                                view.setOnClickListener(pv -> new ClickUser(pv.getContext(), parents.getId()));
                                break;
                            }
                        }
                    }
                    // The title is set only when the entry has a type; typeParents turns it into a
                    // label.
                    if (!object.isNull("type")) {
                        String type = typeParents(object.getString("type"), sex);
                        setText(titleTv, type);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a relative type to a Russian label: sex 1 gives feminine forms, sex 2 masculine forms,
     * and any other value a combined "masculine/feminine" form. A type not listed, in any branch,
     * returns the empty string.
     */
    private String typeParents(String str, int sex) {
        String text = "";
        switch (sex) {
            default:
                switch (str) {
                    case "child":
                        text = "ребенок";
                        break;
                    case "sibling":
                        text = "брат/сестра";
                        break;
                    case "parent":
                        text = "отец/мать";
                        break;
                    case "grandparent":
                        text = "дедушка/бабушка";
                        break;
                    case "grandchild":
                        text = "внук/внучка";
                        break;
                }
                break;
            case 1:
                switch (str) {
                    case "child":
                        text = "ребенок";
                        break;
                    case "sibling":
                        text = "сестра";
                        break;
                    case "parent":
                        text = "мать";
                        break;
                    case "grandparent":
                        text = "бабушка";
                        break;
                    case "grandchild":
                        text = "внучка";
                        break;
                }
                break;
            case 2:
                switch (str) {
                    case "child":
                        text = "ребенок";
                        break;
                    case "sibling":
                        text = "брат";
                        break;
                    case "parent":
                        text = "отец";
                        break;
                    case "grandparent":
                        text = "дедушка";
                        break;
                    case "grandchild":
                        text = "внук";
                        break;
                }
                break;
        }
        return text;
    }

    /**
     * All linkable texts go through UserLink.set instead of TextView.setText, so this is the
     * single place their rendering is decided.
     */
    private void setText(TextView textView, String text) {
        new UserLink().set(textView, text);
    }

    private void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Maps an attitude code to a label: 1 to 4 have their own text, and 5 or any other value gives
     * "положительное".
     */
    private void switchAlcoholSmoke(TextView view, int res) {
        switch (res) {
            case 1:
                view.setText("резко негативное");
                break;
            case 2:
                view.setText("негативное");
                break;
            case 3:
                view.setText("компромиссное");
                break;
            case 4:
                view.setText("нейтральное");
                break;
            default:
                view.setText("положительное");
                break;
        }
    }

    /**
     * Hides a section header, and its tab where one exists, when every row of that section stayed
     * non-visible. It reads visibility only, so it must run after parsing has made rows visible.
     */
    private void checkVisibilitySection() {
        if (!isVisible(cityNowLayout) && !isVisible(skypeLayout) && !isVisible(instagramLayout) && !isVisible(facebookLayout) && !isVisible(webLayout)) {
            contactInfo.setVisibility(View.GONE);
            contactInfoTab.setVisibility(View.GONE);
        }

        if (!isVisible(schoolLayout) && !isVisible(collegeLayout)) {
            study.setVisibility(View.GONE);
            studyTab.setVisibility(View.GONE);
        }

        if (!isVisible(workLayout)) {
            work.setVisibility(View.GONE);
            workTab.setVisibility(View.GONE);
        }

        // The about header covers the personal-views rows; citations and about-self are grouped
        // under personal below.
        if (!isVisible(politicLayout) && !isVisible(worldviewLayout) && !isVisible(mainInPeopleLayout) && !isVisible(smokeLayout) && !isVisible(alcoholLayout)) {
            about.setVisibility(View.GONE);
            aboutTab.setVisibility(View.GONE);
        }

        // The personal header has no tab, so only its text is hidden.
        if (!isVisible(citationsLayout) && !isVisible(aboutSelfLayout)) {
            personal.setVisibility(View.GONE);
        }
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private Intent instagramIntent(String username) {
        Intent intent;
        if (isPackageInstalled("com.instagram.android")) {
            intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse("https://www.instagram.com/_u/" + username));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + username));
        }
        return intent;
    }

    private Intent facebookIntent(String facebookName) {
        Intent intent;
        if (isPackageInstalled("com.facebook.katana")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebookName));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookName));
        }
        return intent;
    }

    /**
     * Returns null when the Skype package is absent; the caller is the only place that handles
     * this.
     */
    private Intent skypeIntent(String skypeName) {
        Intent intent = null;
        if (isPackageInstalled("com.skype.raider")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + skypeName));
        }
        return intent;
    }

    /**
     * Detects an installed package by asking PackageManager for its info. NameNotFoundException
     * means it is absent, and the stack trace is still printed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            installed = false;
        }
        return installed;
    }
}
