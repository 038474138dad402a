/*
 * Minimal binding for the buy_dialog layout that exposes only the root LinearLayout, since it
 * binds no child views. inflate builds the view tree and bind wraps its root.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

public final class BuyDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  private BuyDialogBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BuyDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BuyDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.buy_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BuyDialogBinding bind(View rootView) {
    // A null root is rejected with the message rootView. A non-null view that is not a
    // LinearLayout fails with ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BuyDialogBinding((LinearLayout) rootView);
  }
}
