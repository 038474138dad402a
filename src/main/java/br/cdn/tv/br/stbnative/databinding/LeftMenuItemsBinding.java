/*
 * Wraps the left_menu_items layout, whose RelativeLayout root has no child views exposed, so
 * binding only checks and casts the root.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

public final class LeftMenuItemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private LeftMenuItemsBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeftMenuItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeftMenuItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout parameters; when attachToParent is true
    // the parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.left_menu_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeftMenuItemsBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookups run here that would fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LeftMenuItemsBinding((RelativeLayout) rootView);
  }
}
