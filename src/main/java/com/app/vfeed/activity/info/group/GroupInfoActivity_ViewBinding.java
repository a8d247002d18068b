/*
 * Connects each view field of GroupInfoActivity to the view with the matching id, and nulls those
 * fields again on unbind. The superclass binding runs first in both directions: it binds its own
 * fields before this class binds its fields, and it unbinds them after this class clears its
 * fields.
 */
package com.app.vfeed.activity.info.group;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class GroupInfoActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind, and its null value marks the bindings as already
   * cleared.
   */
  private GroupInfoActivity target;

  @UiThread
  public GroupInfoActivity_ViewBinding(GroupInfoActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must run before this
    // constructor. GroupInfoActivity.onCreate keeps that order.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupInfoActivity_ViewBinding(GroupInfoActivity target, View source) {
    // The superclass binds the fields it declares before this class binds its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in the message.
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", RelativeLayout.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'descriptionLayout'", RelativeLayout.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'locationLayout'", RelativeLayout.class);
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    target.webLayout = Utils.findRequiredViewAsType(source, R.id.web_layout, "field 'webLayout'", RelativeLayout.class);
    target.webTv = Utils.findRequiredViewAsType(source, R.id.web_tv, "field 'webTv'", TextView.class);
    target.sinceLayout = Utils.findRequiredViewAsType(source, R.id.since_layout, "field 'sinceLayout'", RelativeLayout.class);
    target.sinceTv = Utils.findRequiredViewAsType(source, R.id.since_tv, "field 'sinceTv'", TextView.class);
    target.links = Utils.findRequiredViewAsType(source, R.id.links, "field 'links'", LinearLayout.class);
    target.recyclerLinks = Utils.findRequiredViewAsType(source, R.id.recycler_links, "field 'recyclerLinks'", LinearLayout.class);
    target.contactsLayout = Utils.findRequiredViewAsType(source, R.id.contacts_layout, "field 'contactsLayout'", LinearLayout.class);
    target.recyclerContacts = Utils.findRequiredViewAsType(source, R.id.contacts_recycler, "field 'recyclerContacts'", LinearLayout.class);
    target.linksTitle = Utils.findRequiredViewAsType(source, R.id.links_title, "field 'linksTitle'", TextView.class);
    target.contactsTitle = Utils.findRequiredViewAsType(source, R.id.contacts_title, "field 'contactsTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupInfoActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call hits the check
    // above.
    this.target = null;

    target.statusLayout = null;
    target.statusTv = null;
    target.descriptionLayout = null;
    target.descriptionTv = null;
    target.locationLayout = null;
    target.locationTv = null;
    target.webLayout = null;
    target.webTv = null;
    target.sinceLayout = null;
    target.sinceTv = null;
    target.links = null;
    target.recyclerLinks = null;
    target.contactsLayout = null;
    target.recyclerContacts = null;
    target.linksTitle = null;
    target.contactsTitle = null;

    // The superclass unbinds its fields last, reversing the order used in the constructor.
    super.unbind();
  }
}
