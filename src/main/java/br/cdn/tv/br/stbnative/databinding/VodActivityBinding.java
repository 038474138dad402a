/*
 * Binds the vod_activity layout into an existing parent rather than into a root of its own.
 * inflate adds the layout's content directly to the given parent and then runs bind on that
 * parent, which resolves seven required children by id, in field order, and throws on the first
 * one absent. The binding's root is therefore the parent view passed in, not a view created by the
 * layout.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class VodActivityBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view bind receives; after inflate it is the parent
   * ViewGroup.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final BrowseFrameLayout blfNavBar;

  @NonNull
  public final LinearLayout btnHome;

  @NonNull
  public final LinearLayout btnSearch;

  @NonNull
  public final LinearLayout btnTv;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView customerLogo;

  private VodActivityBinding(@NonNull View rootView, @NonNull View backgroundView,
      @NonNull BrowseFrameLayout blfNavBar, @NonNull LinearLayout btnHome,
      @NonNull LinearLayout btnSearch, @NonNull LinearLayout btnTv,
      @NonNull FrameLayout container, @NonNull ImageView customerLogo) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.blfNavBar = blfNavBar;
    this.btnHome = btnHome;
    this.btnSearch = btnSearch;
    this.btnTv = btnTv;
    this.container = container;
    this.customerLogo = customerLogo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload requires a parent, since the content is attached to it
   * unconditionally and the parent then serves as the binding root.
   */
  @NonNull
  public static VodActivityBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, so its return value is not needed
    // and the lookups run against parent.
    inflater.inflate(R.layout.vod_activity, parent);
    return bind(parent);
  }

  @NonNull
  public static VodActivityBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.blfNavBar;
      BrowseFrameLayout blfNavBar = ViewBindings.findChildViewById(rootView, id);
      if (blfNavBar == null) {
        break missingId;
      }

      id = R.id.btn_home;
      LinearLayout btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_search;
      LinearLayout btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_tv;
      LinearLayout btnTv = ViewBindings.findChildViewById(rootView, id);
      if (btnTv == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.customer_logo;
      ImageView customerLogo = ViewBindings.findChildViewById(rootView, id);
      if (customerLogo == null) {
        break missingId;
      }

      // rootView is passed through uncast, so any View type works as the root as long as the seven
      // children are found beneath it.
      return new VodActivityBinding(rootView, backgroundView, blfNavBar, btnHome, btnSearch, btnTv,
          container, customerLogo);
    }
    // For example, if btn_search is absent, btn_tv, container and customer_logo are never checked
    // and the message names btn_search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
