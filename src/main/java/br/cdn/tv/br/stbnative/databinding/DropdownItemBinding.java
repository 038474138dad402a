/*
 * Binding for dropdown_item, a layout that is a single CheckedTextView with no children, so the
 * root is the only view it exposes. inflate creates the view and bind null-checks and casts it.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

public final class DropdownItemBinding implements ViewBinding {
  private final CheckedTextView rootView;

  private DropdownItemBinding(CheckedTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public CheckedTextView getRoot() {
    return rootView;
  }

  public static DropdownItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DropdownItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Null fails with a NullPointerException whose message is rootView. A view of any class other
   * than CheckedTextView fails with ClassCastException at the cast.
   */
  public static DropdownItemBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DropdownItemBinding((CheckedTextView) rootView);
  }
}
