package com.app.vfeed.post.upoad_viewer_editer.editer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.vfeed.R;

/**
 * Photo editor for the file at "inputUrl". It finishes with the "result" extra as its result code
 * and the edited file's path as the result's data.
 */
public class EditPhotoActivity extends AppCompatActivity {

  public static void start(Activity activity, String inputUrl, int result) {
    Intent intent = new Intent(activity, EditPhotoActivity.class);
    intent.putExtra("inputUrl", inputUrl);
    intent.putExtra("result", result);
    activity.startActivityForResult(intent, result);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_photo_activity);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.edit_container, EditPhotoFragment.newInstance(getIntent().getStringExtra("inputUrl"), getIntent().getIntExtra("result", 0)))
          .commit();
    }
  }
}
