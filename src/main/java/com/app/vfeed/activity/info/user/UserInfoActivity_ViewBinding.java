/*
 * Connects the views of UserInfoActivity's layout to that activity's fields using ButterKnife, and
 * clears them again. Construction first lets the PlayerBaseActivity_ViewBinding superclass bind
 * its own fields. It then looks up each view by resource id under a root view, casts it to the
 * field's type and assigns it. unbind reverses this, nulling the fields before delegating to the
 * superclass, and a binding may be unbound only once.
 */
package com.app.vfeed.activity.info.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Extends the base activity's binding so that one object owns both the inherited fields and the
 * user-info fields, and one unbind call releases all of them.
 */
public class UserInfoActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  /**
   * The activity whose fields are filled. It is held until unbind, where it is set to null and
   * doubles as the marker that unbinding already happened.
   */
  private UserInfoActivity target;

  /**
   * Binds an activity by using its decor view as the root, so the whole window is searched and
   * every id below must exist somewhere in the activity's content. It must run on the main thread,
   * as the UiThread annotation requires.
   */
  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Here source is the subtree searched for every id, so a caller passing a smaller view must make
   * sure that it contains all of them.
   */
  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    // The superclass binds its fields first, so if one of its views is missing, the failure
    // happens before any field here is assigned.
    super(target, source);

    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. ButterKnife
    // throws if the view is absent or of another type, naming the field from the description
    // string: a layout without status_tv fails with a message mentioning field 'status'. A
    // completed constructor therefore leaves all these fields non-null.
    target.status = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'status'", TextView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", RelativeLayout.class);
    target.bDay = Utils.findRequiredViewAsType(source, R.id.b_day_tv, "field 'bDay'", TextView.class);
    target.bDayLayout = Utils.findRequiredViewAsType(source, R.id.b_day_layout, "field 'bDayLayout'", RelativeLayout.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'city'", TextView.class);
    target.cityLayout = Utils.findRequiredViewAsType(source, R.id.city_layout, "field 'cityLayout'", RelativeLayout.class);
    target.married = Utils.findRequiredViewAsType(source, R.id.married_tv, "field 'married'", TextView.class);
    target.marriedLayout = Utils.findRequiredViewAsType(source, R.id.married_layout, "field 'marriedLayout'", RelativeLayout.class);
    // parentsLayout is the only container typed as LinearLayout. Declaring parents_layout as
    // another view type in the XML would make this cast fail at bind time.
    target.parentsLayout = Utils.findRequiredViewAsType(source, R.id.parents_layout, "field 'parentsLayout'", LinearLayout.class);
    target.cityNow = Utils.findRequiredViewAsType(source, R.id.city_now_tv, "field 'cityNow'", TextView.class);
    target.cityNowLayout = Utils.findRequiredViewAsType(source, R.id.city_now_layout, "field 'cityNowLayout'", RelativeLayout.class);
    target.skype = Utils.findRequiredViewAsType(source, R.id.skype_tv, "field 'skype'", TextView.class);
    target.skypeLayout = Utils.findRequiredViewAsType(source, R.id.skype_layout, "field 'skypeLayout'", RelativeLayout.class);
    target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram_tv, "field 'instagram'", TextView.class);
    target.instagramLayout = Utils.findRequiredViewAsType(source, R.id.instagram_layout, "field 'instagramLayout'", RelativeLayout.class);
    target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook_tv, "field 'facebook'", TextView.class);
    target.facebookLayout = Utils.findRequiredViewAsType(source, R.id.facebook_layout, "field 'facebookLayout'", RelativeLayout.class);
    target.webPage = Utils.findRequiredViewAsType(source, R.id.web_tv, "field 'webPage'", TextView.class);
    target.webLayout = Utils.findRequiredViewAsType(source, R.id.web_layout, "field 'webLayout'", RelativeLayout.class);
    target.schoolName = Utils.findRequiredViewAsType(source, R.id.school_name, "field 'schoolName'", TextView.class);
    target.schoolNumber = Utils.findRequiredViewAsType(source, R.id.school_number_tv, "field 'schoolNumber'", TextView.class);
    target.schoolLayout = Utils.findRequiredViewAsType(source, R.id.school_layout, "field 'schoolLayout'", RelativeLayout.class);
    target.schoolInfo = Utils.findRequiredViewAsType(source, R.id.school_info_tv, "field 'schoolInfo'", TextView.class);
    target.collegeNumber = Utils.findRequiredViewAsType(source, R.id.college_number_tv, "field 'collegeNumber'", TextView.class);
    target.collegeLayout = Utils.findRequiredViewAsType(source, R.id.college_layout, "field 'collegeLayout'", RelativeLayout.class);
    target.collegeInfo = Utils.findRequiredViewAsType(source, R.id.college_info_tv, "field 'collegeInfo'", TextView.class);
    target.workName = Utils.findRequiredViewAsType(source, R.id.work_name_tv, "field 'workName'", TextView.class);
    target.workLayout = Utils.findRequiredViewAsType(source, R.id.work_layout, "field 'workLayout'", RelativeLayout.class);
    target.workInfo = Utils.findRequiredViewAsType(source, R.id.work_info_tv, "field 'workInfo'", TextView.class);
    target.profession = Utils.findRequiredViewAsType(source, R.id.profession_tv, "field 'profession'", TextView.class);
    // workImage is bound as a makeramen RoundedImageView, so the layout must declare that class or
    // a subclass at work_image.
    target.workImage = Utils.findRequiredViewAsType(source, R.id.work_image, "field 'workImage'", RoundedImageView.class);
    target.politic = Utils.findRequiredViewAsType(source, R.id.politic_tv, "field 'politic'", TextView.class);
    target.politicLayout = Utils.findRequiredViewAsType(source, R.id.politic_layout, "field 'politicLayout'", RelativeLayout.class);
    target.worldview = Utils.findRequiredViewAsType(source, R.id.worldview_tv, "field 'worldview'", TextView.class);
    target.worldviewLayout = Utils.findRequiredViewAsType(source, R.id.worldview_layout, "field 'worldviewLayout'", RelativeLayout.class);
    target.mainInPeople = Utils.findRequiredViewAsType(source, R.id.main_in_people_tv, "field 'mainInPeople'", TextView.class);
    target.mainInPeopleLayout = Utils.findRequiredViewAsType(source, R.id.main_in_people_layout, "field 'mainInPeopleLayout'", RelativeLayout.class);
    target.smoke = Utils.findRequiredViewAsType(source, R.id.smoke_tv, "field 'smoke'", TextView.class);
    target.smokeLayout = Utils.findRequiredViewAsType(source, R.id.smoke_layout, "field 'smokeLayout'", RelativeLayout.class);
    target.alcohol = Utils.findRequiredViewAsType(source, R.id.alcohol_tv, "field 'alcohol'", TextView.class);
    target.alcoholLayout = Utils.findRequiredViewAsType(source, R.id.alcohol_layout, "field 'alcoholLayout'", RelativeLayout.class);
    target.citations = Utils.findRequiredViewAsType(source, R.id.citations_tv, "field 'citations'", TextView.class);
    target.citationsLayout = Utils.findRequiredViewAsType(source, R.id.citations_layout, "field 'citationsLayout'", RelativeLayout.class);
    target.aboutSelf = Utils.findRequiredViewAsType(source, R.id.about_self_tv, "field 'aboutSelf'", TextView.class);
    target.aboutSelfLayout = Utils.findRequiredViewAsType(source, R.id.about_self_layout, "field 'aboutSelfLayout'", RelativeLayout.class);
    // Tab header texts and their RelativeLayout containers are bound in pairs. personal has only
    // its text bound, with no matching tab container.
    target.contactInfo = Utils.findRequiredViewAsType(source, R.id.contact_info, "field 'contactInfo'", TextView.class);
    target.contactInfoTab = Utils.findRequiredViewAsType(source, R.id.contact_info_tab, "field 'contactInfoTab'", RelativeLayout.class);
    target.study = Utils.findRequiredViewAsType(source, R.id.study, "field 'study'", TextView.class);
    target.studyTab = Utils.findRequiredViewAsType(source, R.id.study_tab, "field 'studyTab'", RelativeLayout.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", TextView.class);
    target.workTab = Utils.findRequiredViewAsType(source, R.id.work_tab, "field 'workTab'", RelativeLayout.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.aboutTab = Utils.findRequiredViewAsType(source, R.id.about_tab, "field 'aboutTab'", RelativeLayout.class);
    target.personal = Utils.findRequiredViewAsType(source, R.id.personal, "field 'personal'", TextView.class);
  }

  /**
   * Releases the view references so that the activity no longer holds the view hierarchy. It must
   * be called at most once per binding.
   */
  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // A repeat call throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before any view is nulled, so the check above still catches a repeat
    // call even if this method stopped partway.
    this.target = null;

    // Every field assigned in the constructor is nulled here. A field added there without a
    // matching line here keeps its view reachable after unbind.
    target.status = null;
    target.statusLayout = null;
    target.bDay = null;
    target.bDayLayout = null;
    target.city = null;
    target.cityLayout = null;
    target.married = null;
    target.marriedLayout = null;
    target.parentsLayout = null;
    target.cityNow = null;
    target.cityNowLayout = null;
    target.skype = null;
    target.skypeLayout = null;
    target.instagram = null;
    target.instagramLayout = null;
    target.facebook = null;
    target.facebookLayout = null;
    target.webPage = null;
    target.webLayout = null;
    target.schoolName = null;
    target.schoolNumber = null;
    target.schoolLayout = null;
    target.schoolInfo = null;
    target.collegeNumber = null;
    target.collegeLayout = null;
    target.collegeInfo = null;
    target.workName = null;
    target.workLayout = null;
    target.workInfo = null;
    target.profession = null;
    target.workImage = null;
    target.politic = null;
    target.politicLayout = null;
    target.worldview = null;
    target.worldviewLayout = null;
    target.mainInPeople = null;
    target.mainInPeopleLayout = null;
    target.smoke = null;
    target.smokeLayout = null;
    target.alcohol = null;
    target.alcoholLayout = null;
    target.citations = null;
    target.citationsLayout = null;
    target.aboutSelf = null;
    target.aboutSelfLayout = null;
    target.contactInfo = null;
    target.contactInfoTab = null;
    target.study = null;
    target.studyTab = null;
    target.work = null;
    target.workTab = null;
    target.about = null;
    target.aboutTab = null;
    target.personal = null;

    // The superclass unbinds last, the reverse of construction, where it bound first.
    super.unbind();
  }
}
