/*
 * Binding for floating_menu, a RelativeLayout holding two TextViews and a ListView. inflate builds
 * the tree and passes its root to bind. bind resolves app_version, list_view and text_view in that
 * order and throws a NullPointerException naming the first one missing. Only when all three exist
 * does the private constructor store them with the root.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class FloatingMenuBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView appVersion;

  public final ListView listView;

  public final TextView textView;

  private FloatingMenuBinding(RelativeLayout rootView, TextView appVersion,
      ListView listView, TextView textView) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.listView = listView;
    this.textView = textView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FloatingMenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FloatingMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the RelativeLayout root. A tree with all three ids but a different root class
   * fails with ClassCastException at the constructor call.
   */
  public static FloatingMenuBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FloatingMenuBinding((RelativeLayout) rootView, appVersion, listView, textView);
    }
    // getResourceName reads the name from the root view's resources, so the message shows the id's
    // name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
