/*
 * Binds the feedback screen's eight text views into fields of FeedbackActivity and clears them
 * again. The one-argument constructor searches the activity's window decor view. The two-argument
 * one first lets PlayerBaseActivity_ViewBinding bind the base views, then looks up each id and
 * casts it to TextView. A missing id or a view of the wrong type makes ButterKnife throw while
 * binding. unbind may run only once: it nulls this class's fields and then hands on to the base
 * class.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class FeedbackActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
    /**
     * Kept only so unbind can reach the activity. Null after unbind marks this binding as used up.
     */
    private FeedbackActivity target;

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        super(target, source);

        this.target = target;

        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
        target.faq = Utils.findRequiredViewAsType(source, R.id.faq, "field 'faq'", TextView.class);
        target.faqVFeed = Utils.findRequiredViewAsType(source, R.id.faq_vfeed, "field 'faqVFeed'", TextView.class);
        target.direct = Utils.findRequiredViewAsType(source, R.id.direct, "field 'direct'", TextView.class);
        target.vk = Utils.findRequiredViewAsType(source, R.id.vk, "field 'vk'", TextView.class);
        target.twitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'twitter'", TextView.class);
        target.mail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'mail'", TextView.class);
        target.discussionGroup = Utils.findRequiredViewAsType(source, R.id.discussion_group, "field 'discussionGroup'", TextView.class);
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.version = null;
        target.faq = null;
        target.faqVFeed = null;
        target.direct = null;
        target.vk = null;
        target.twitter = null;
        target.mail = null;
        target.discussionGroup = null;

        // The base class clears its own fields last, the reverse of the constructor's order.
        super.unbind();
    }
}
