/*
 * Routes a TextView's emoji handling through a chain of helpers. The constructor always builds a
 * NoopTextViewHelper, which checks EmojiCompat.j on each call and forwards to an
 * EnabledTextViewHelper only while it is set. The enabled helper adds or removes an
 * EmojiTransformationMethod wrapper and an EmojiInputFilter according to its enabled flag, then
 * writes the results back to the TextView. The base class methods all throw NullPointerException,
 * so calls have to reach a subclass.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {

  @NonNull
  public final TextViewHelperBase helper;

  /***************************************************
   * Base class of the helpers that calls are passed to *
   ***************************************************/
  public static class TextViewHelperBase {

    public boolean isEnabled() {
      throw null;
    }

    public TransformationMethod wrapTransformation(TransformationMethod transformation) {
      throw null;
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
      throw null;
    }

    public void refreshTransformation(boolean allowEmoji) {
      throw null;
    }

    public void setEnabled(boolean enabled) {
      throw null;
    }
  }

  public EmojiTextViewHelper(@NonNull TextView textView) {
    // A null view is rejected here, before any helper holds it.
    if (textView == null) throw new NullPointerException("textView cannot be null");

       helper = new NoopTextViewHelper(textView);

   }

  /**********************************************************************
   * Wrap the delegate in a class that will check for EmojiCompat state *
   **********************************************************************/
  public static final class NoopTextViewHelper extends TextViewHelperBase {

    public final EnabledTextViewHelper delegate;

    public NoopTextViewHelper(@NonNull TextView textView) {
      delegate = new EnabledTextViewHelper(textView);
    }

    @Override
    public boolean isEnabled() {
      return delegate.isEnabled();
    }

    @Override
    public TransformationMethod wrapTransformation(TransformationMethod transformation) {
      // While EmojiCompat.j is null, the transformation comes back unchanged, so no wrapper is
      // added or removed.
      if (EmojiCompat.j == null) return transformation;
      else return delegate.wrapTransformation(transformation);
    }

    @Override
    public InputFilter[] applyFilters(InputFilter[] filters) {
      if (EmojiCompat.j == null) return filters;
      else return delegate.applyFilters(filters);
    }

    @Override
    public void refreshTransformation(boolean allowAllEmoji) {
      if (EmojiCompat.j == null) return;
      else delegate.refreshTransformation(allowAllEmoji);
    }

    /**
     * The stored flag still decides what later wrapTransformation and applyFilters calls do once
     * EmojiCompat.j is set.
     */
    @Override
    public void setEnabled(boolean enabled) {
      // without EmojiCompat only the flag is stored
      if (EmojiCompat.j == null) delegate.enabled = enabled;
      else delegate.setEnabled(enabled);
    }

  }

  /***************************************************
   * Class for the real implementation                 *
   ***************************************************/
  public static final class EnabledTextViewHelper extends TextViewHelperBase {

    /**
     * Starts true and decides, in both wrapTransformation and applyFilters, whether emoji support
     * is added or removed.
     */
    public boolean enabled;
    public final TextView textView;
    /**
     * There is one filter instance per helper, so applyFilters can find it again by reference.
     */
    public final EmojiInputFilter emojiFilter;

    public EnabledTextViewHelper(TextView textView) {
      this.textView = textView;
      enabled = true;
      emojiFilter = new EmojiInputFilter(textView);
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }

    @Override
    public TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
      if (enabled) {
        // Password transformations are never wrapped, and an existing wrapper is not wrapped a
        // second time.
        if (!(transformationMethod instanceof EmojiTransformationMethod)
            && !(transformationMethod instanceof PasswordTransformationMethod)) {
          transformationMethod = new EmojiTransformationMethod(transformationMethod);
        }
      } else if (transformationMethod instanceof EmojiTransformationMethod) {
        // When disabled, only the outer wrapper is removed, which restores the method it was built
        // around.
        transformationMethod = ((EmojiTransformationMethod) transformationMethod).originalMethod;
      }
      return transformationMethod;
    }

    @Override
    public InputFilter[] applyFilters(InputFilter[] filters) {
      if (!enabled) {
        // When disabled, every EmojiInputFilter is removed, whichever instance it is. For example,
        // [A, E, B] becomes [A, B]. If none is found, the same array is returned.
        final SparseArray<InputFilter> indicesToRemove = new SparseArray<>(1);
        for (int i = 0; i < filters.length; i++) {
          final InputFilter filter = filters[i];
          if (filter instanceof EmojiInputFilter) {
            indicesToRemove.put(i, filter);
          }
        }
        if (indicesToRemove.size() != 0) {
          final int oldLength = filters.length;
          final InputFilter[] tmp = new InputFilter[filters.length - indicesToRemove.size()];
          for (int j = 0, i = 0; i < oldLength; i++) {
            if (indicesToRemove.indexOfKey(i) < 0) tmp[j++] = filters[i];
          }
          filters = tmp;
        }
        return filters;
      }

      final int length = filters.length;
      // When enabled, only this helper's own filter counts as already present, so repeated calls
      // never add a second copy of it.
      for (int i = 0; i < length; i++) {
        if (filters[i] == emojiFilter) {
          return filters;
        }
      }

      // Otherwise the filter is appended at the end of a new array, so [A, B] becomes [A, B,
      // emojiFilter].
      final InputFilter[] newArray = new InputFilter[filters.length + 1];
      System.arraycopy(filters, 0, newArray, 0, length);
      newArray[length] = emojiFilter;

      return newArray;
    }

    @Override
    public void refreshTransformation(boolean allowAllEmoji) {
      // false does nothing; true rewraps the view's current transformation according to the
      // enabled flag.
      if (allowAllEmoji) {
        final TransformationMethod tm = textView.getTransformationMethod();
        final TransformationMethod wrappedTM = wrapTransformation(tm);
        textView.setTransformationMethod(wrappedTM);
      }
    }

    @Override
    public void setEnabled(boolean enabled) {
      // The flag must be set first, because wrapTransformation and applyFilters read it to decide
      // between wrapping and unwrapping.
      this.enabled = enabled;
      final TransformationMethod tm = textView.getTransformationMethod();
      final TransformationMethod wrappedTM = wrapTransformation(tm);
      textView.setTransformationMethod(wrappedTM);
      InputFilter[] filters = textView.getFilters();
      filters = applyFilters(filters);
      textView.setFilters(filters);
    }

  }
}
