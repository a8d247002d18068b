/*
 * Shows a group's info screen for the group id passed in the launching Intent. onCreate starts a
 * GroupInfoData request, and setData later receives the parsed model, or null on failure. setData
 * makes each section visible only when its value is present, and it inflates one row per link and
 * per contact into plain LinearLayouts. Tapping a link opens it in the in-app Browser or in an
 * external viewer, depending on a setting, and tapping a contact with a user id hands off to
 * ClickUser. onDestroy releases the request so a late response is not delivered to a finished
 * screen.
 */
package com.app.vfeed.activity.info.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.activity.info.group.model.Contact;
import com.app.vfeed.activity.info.group.model.GroupInfoModel;
import com.app.vfeed.activity.info.group.model.Link;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.UserLink;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupInfoActivity extends SlideMenuActivity {

    /**
     * Each section is a layout/text pair: the layout is made visible and the text view is filled
     * only when the model has a value for that section.
     */
    @NonNull
    @BindView(R.id.status_layout)
    RelativeLayout statusLayout;

    @NonNull
    @BindView(R.id.status_tv)
    TextView statusTv;

    @NonNull
    @BindView(R.id.description_layout)
    RelativeLayout descriptionLayout;

    @NonNull
    @BindView(R.id.description_tv)
    TextView descriptionTv;

    @NonNull
    @BindView(R.id.location_layout)
    RelativeLayout locationLayout;

    @NonNull
    @BindView(R.id.location_tv)
    TextView locationTv;

    @NonNull
    @BindView(R.id.web_layout)
    RelativeLayout webLayout;

    @NonNull
    @BindView(R.id.web_tv)
    TextView webTv;

    @NonNull
    @BindView(R.id.since_layout)
    RelativeLayout sinceLayout;

    @NonNull
    @BindView(R.id.since_tv)
    TextView sinceTv;

    @NonNull
    @BindView(R.id.links)
    LinearLayout links;

    /**
     * Container that link rows are appended to by setLinksAdapter, one child per Link, in list
     * order.
     */
    @NonNull
    @BindView(R.id.recycler_links)
    LinearLayout recyclerLinks;

    @NonNull
    @BindView(R.id.contacts_layout)
    LinearLayout contactsLayout;

    @NonNull
    @BindView(R.id.contacts_recycler)
    LinearLayout recyclerContacts;

    @NonNull
    @BindView(R.id.links_title)
    TextView linksTitle;

    @NonNull
    @BindView(R.id.contacts_title)
    TextView contactsTitle;

    /**
     * Kept so onDestroy can clear its callback; stays null when no group id was passed.
     */
    private GroupInfoData groupInfoData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);

        // Without a "groupId" extra no request is made and no progress dialog appears, so the
        // sections keep their layout-defined state.
        if(getIntent().getStringExtra("groupId")!=null)
            getData(getIntent().getStringExtra("groupId"));

        if(getIntent().getStringExtra("userFirstName")!=null)
            setTitle(getIntent().getStringExtra("userFirstName"));


        // Night mode only recolors the two section titles; the other text keeps its layout colors.
        if(DisplayMetrics.isNightMode()){
            linksTitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            contactsTitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up button closes the screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(groupInfoData!=null) groupInfoData.destroy();
    }

    private void getData(String id){
        // The dialog is shown before the request, and setData hides it on every outcome, including
        // a null result.
        showProgressDialog(true);
        groupInfoData = new GroupInfoData();
        groupInfoData.get(id, this::setData);
    }

    private void setData(GroupInfoModel group){
        // Hidden first so a failed load, delivered as null, does not leave the dialog up.
        hideProgressDialog();
        if(group!=null){
            // Status, description and site go through UserLink formatting, while the place title
            // below is set as plain text.
            if(notEmpty(group.getStatus())) setText(statusLayout, statusTv, group.getStatus());
            if(notEmpty(group.getDescription()))setText(descriptionLayout, descriptionTv, group.getDescription());
            if(notEmpty(group.getSite())) setText(webLayout, webTv, group.getSite());

            if(group.getPlace()!=null)
                if(group.getPlace().getTitle()!=null && group.getPlace().getTitle().length()>0){
                    locationLayout.setVisibility(View.VISIBLE);
                    locationTv.setText(group.getPlace().getTitle());
                }

            // An empty or missing list leaves the whole section untouched rather than showing an
            // empty header.
            if(group.getLinks()!=null && group.getLinks().size()>0){
                links.setVisibility(View.VISIBLE);
                setLinksAdapter(group.getLinks());
            }

            if(group.getContacts()!=null && group.getContacts().size()>0){
                contactsLayout.setVisibility(View.VISIBLE);
                setContactsAdapter(group.getContacts());
            }

        }

    }

    private void setLinksAdapter(List<Link> links){
        for(int i = 0; i< links.size(); i++){
            // Inflated without a parent and then added, so the row uses the container's default
            // layout params when it is added.
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_group_info_link, null);
            recyclerLinks.addView(view);
            TextView title = view.findViewById(R.id.title);
            TextView link = view.findViewById(R.id.link);
            // Auto-linking is turned off so that the row-level click listener, not the text,
            // decides where the link goes.
            link.setAutoLinkMask(0);
            link.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.colorAccent));
            setText(title, links.get(i).getName());
            setText(link, links.get(i).getDesc());
            // Copied into a local so that each row's listener captures its own URL.
            String url = links.get(i).getUrl();
            view.setOnClickListener(v-> clickLink(url));
        }
    }

    private void setContactsAdapter(List<Contact> contacts){
        for(int i = 0; i< contacts.size(); i++){
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_group_info_contact, null);
            recyclerContacts.addView(view);
            TextView name = view.findViewById(R.id.name);
            TextView position = view.findViewById(R.id.position);
            TextView email = view.findViewById(R.id.email);
            RoundedImageView image = view.findViewById(R.id.image);

            // The name is shown only when both parts are non-null. For example, "Ann" and "Lee"
            // become "Ann Lee". These names are filled in by GroupInfoData.parseContacts, so a
            // contact with no matching user entry has its name hidden.
            if(contacts.get(i).getFirstName()!=null && contacts.get(i).getLastName()!=null){
                name.setText(contacts.get(i).getFirstName()+" "+contacts.get(i).getLastName());
            }else {
                name.setVisibility(View.GONE);
            }
            setText(position, contacts.get(i).getDesc());
            setText(email, contacts.get(i).getEmail());

            // The image view becomes visible only when a photo URL exists; Picasso loads the image
            // asynchronously into it.
            if(contacts.get(i).getPhoto100()!=null){
                image.setVisibility(View.VISIBLE);
                Picasso.with(image.getContext()).load(contacts.get(i).getPhoto100()).into(image);
            }

            // Only contacts that carry a user id get a click listener, so the other rows do
            // nothing when tapped.
            if(contacts.get(i).getUserId() !=null) {
                String id = contacts.get(i).getUserId().toString();
                view.setOnClickListener(v -> new ClickUser(this, id));
            }
        }
    }

    private void clickLink(String url){
        String s = url.replace(" ", "");
        if(!s.contains("http://") && !s.contains("https://"))s = "http://"+s;
        // The app setting chooses between the in-app Browser and a system ACTION_VIEW intent.
        if(SettingsShared.isBrowserInsideApp()){
            new Browser(this, s);
        }else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
        }
    }

    /**
     * A whitespace-only string counts as non-empty.
     */
    private boolean notEmpty(String string){
        return (string!=null && string.length()>0);
    }

    /**
     * Shows the section container and lets UserLink set and format the text.
     */
    private void setText(View view, TextView tv, String text){
        view.setVisibility(View.VISIBLE);
        new UserLink().set(tv, text);
    }

    /**
     * The view is hidden first and then shown only for non-empty text, so a row field with no
     * value collapses to GONE.
     */
    private void setText(TextView textView, String text){
        textView.setVisibility(View.GONE);
        if(notEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
