/*
 * Lists six photo edit operations, each storing in VALUE the drawable resource id given to its
 * constructor.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer;

import com.app.vfeed.R;

public enum EditType {
  Обрезать(R.drawable.ic_crop),
  Фильтр(R.drawable.ic_filter),
  Повернуть(R.drawable.ic_rotate),
  Насыщение(R.drawable.ic_saturation),
  Яркость(R.drawable.ic_brightness),
  Контраст(R.drawable.ic_contrast);

  public int VALUE;

  EditType(int value) {
    this.VALUE = value;
  }
}
