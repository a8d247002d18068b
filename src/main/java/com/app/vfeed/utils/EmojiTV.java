/*
 * An EmojiTextView with only the two standard constructors, so it can be created in code or
 * inflated from XML.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

public class EmojiTV extends EmojiTextView {
    public EmojiTV(Context context) {
        super(context);
    }

    public EmojiTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
