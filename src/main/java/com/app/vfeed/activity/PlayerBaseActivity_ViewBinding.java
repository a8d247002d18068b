/*
 * Links PlayerBaseActivity's player controls to views found by id under a root view, and clears
 * those links again. The constructor fills each field at once, and unbind undoes this once. Each
 * lookup goes through butterknife's Utils.findRequiredView family, which fails when an id is
 * absent from the layout. The AsType variants also cast the view to ImageView or TextView.
 */
package com.app.vfeed.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class PlayerBaseActivity_ViewBinding implements Unbinder {
	private PlayerBaseActivity target;

	@UiThread
	public PlayerBaseActivity_ViewBinding(PlayerBaseActivity target) {
		// Searches the whole window through its decor view, so the activity's content view must
		// already be set, or the required lookups fail.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PlayerBaseActivity_ViewBinding(PlayerBaseActivity target, View source) {
		this.target = target;

		// The quoted text names the field in the error raised when this id is missing. The
		// remaining fields are plain View lookups without a cast.
		target.playButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'playButton'", ImageView.class);
		target.skipButton = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton'");
		target.likeButton = Utils.findRequiredView(source, R.id.player_like, "field 'likeButton'");
		target.dislikeButton = Utils.findRequiredView(source, R.id.player_dis_like, "field 'dislikeButton'");
		target.playlistButton = Utils.findRequiredView(source, R.id.player_play_list, "field 'playlistButton'");
		target.trackImage = Utils.findRequiredViewAsType(source, R.id.track_image, "field 'trackImage'", ImageView.class);
		target.trackTitle = Utils.findRequiredViewAsType(source, R.id.track_title, "field 'trackTitle'", TextView.class);
		target.playerDots = Utils.findRequiredView(source, R.id.player_dots, "field 'playerDots'");
		target.trackSubtitle = Utils.findRequiredViewAsType(source, R.id.track_subtitle, "field 'trackSubtitle'", TextView.class);
		target.musicFloatButton = Utils.findRequiredView(source, R.id.play_oval_button, "field 'musicFloatButton'");
		target.playerView = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'playerView'");
	}

	@Override
	@CallSuper
	public void unbind() {
		PlayerBaseActivity target = this.target;
		// A second call to unbind fails here, because the first call clears target before it nulls
		// the fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.playButton = null;
		target.skipButton = null;
		target.likeButton = null;
		target.dislikeButton = null;
		target.playlistButton = null;
		target.trackImage = null;
		target.trackTitle = null;
		target.playerDots = null;
		target.trackSubtitle = null;
		target.musicFloatButton = null;
		target.playerView = null;
	}
}
