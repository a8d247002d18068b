/*
 * An emoji-capable EditText that lets other code register listeners and notifies every registered
 * listener, in registration order, after a paste from the text context menu. The base class
 * performs the menu action first, so listeners run once the pasted text is already in the field.
 * The cut and copy hooks do nothing here and can be overridden by subclasses.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;

public class EditTextPaste extends EmojiEditText {
    ArrayList<EditTexPasteListener> listeners = new ArrayList<>();

    public EditTextPaste(Context context) {
        super(context);
    }

    public EditTextPaste(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing removes listeners, and a listener added twice is notified twice per paste.
     */
    public void addPasteListener(EditTexPasteListener listener) {
        try {
            listeners.add(listener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // super runs before the hooks, and its return value is passed through unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    @Override
    public boolean showContextMenu() {
        return super.showContextMenu();
    }

    public void onTextCut() {
    }

    public void onTextCopy() {
    }

    public void onTextPaste() {
        for (EditTexPasteListener listener : listeners) {
            listener.onUpdate();
        }
    }

    public interface EditTexPasteListener {
        void onUpdate();
    }
}
