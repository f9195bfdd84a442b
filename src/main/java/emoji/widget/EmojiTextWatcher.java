/*
 * Text watcher that runs EmojiCompat over the characters an edit inserted, and does its work only
 * in onTextChanged. In load state 1 it processes that range at once. In states 0 and 3 it
 * registers one reusable init callback. That callback holds the EditText weakly and, when called,
 * reprocesses the whole text through refreshEmojis while keeping the selection.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * Responsible for reacting to changes in EditText and changing emoji spans.
 */

public final class EmojiTextWatcher implements TextWatcher {

    public final EditText editText;
    public final boolean ignoreDisabled;
    public EditTextInitCallback initCallback;
    public boolean watching;

    public EmojiTextWatcher(final EditText editText) {
        this.editText = editText;
        this.ignoreDisabled = false;
        this.watching = true;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // no op
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Edits shown in a layout preview are skipped before EmojiCompat is touched.
        if (editText.isInEditMode()) {
            return;
        }

        // early return for cases emoji compat does not need to process
        if (!watching || (!ignoreDisabled && EmojiCompat.j == null) || before > count || !(s instanceof Spannable)) {
            return;
        }

        // Reaching this point needs watching on, EmojiCompat.j set (ignoreDisabled is always false
        // from the constructor), Spannable text, and an edit that did not shrink the text.
        // Replacing 3 characters with 2 is skipped.
        final int loadState = EmojiCompat.get().getLoadState();
        switch (loadState) {
            case 1:
                // process the changed range right away
                final Spannable spannable = (Spannable) s;
                EmojiCompat.get().f(start, start + count, spannable);
                break;
            case 0:
            case 3:
                // wait for initialization
                if (initCallback == null) {
                    initCallback = new EditTextInitCallback(editText);
                }
                EmojiCompat.get().registerInitCallback(initCallback);
                break;
            default:
                // do nothing
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // no op
    }

    public static void refreshEmojis(final EditText editText, final int loadState) {
        // Nothing happens unless the state is 1 and the view is still attached; a null view from a
        // cleared reference is skipped.
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            final Editable editable = editText.getEditableText();
            // The selection is read before processing and restored afterwards; if one end is
            // negative, the other end is used alone.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);

            final EmojiCompat emojiCompat = EmojiCompat.get();
            emojiCompat.f(0, (editable == null) ? 0 : editable.length(),
                    editable);

            // set selection to it's original position
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editable, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(editable, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editable, selectionEnd);
            }
        }
    }

    public static final class EditTextInitCallback extends EmojiCompat.InitCallback {
        public final WeakReference<EditText> editTextRef;

        public EditTextInitCallback(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public final void onInitialized() {
            // The weak reference lets the EditText be collected while EmojiCompat still holds this
            // callback.
            refreshEmojis(editTextRef.get(), 1);
        }
    }
}
