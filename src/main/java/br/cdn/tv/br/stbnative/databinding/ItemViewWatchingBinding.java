/*
 * Binds the views of the item_view_watching layout, whose root is a LinearLayout, to typed fields.
 * Either inflate overload builds the view tree and passes it to bind, which looks up each required
 * child by id in a fixed order and stops at the first one absent. The resulting object only holds
 * references and does no further lookup.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class ItemViewWatchingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View currentTime;

  @NonNull
  public final LinearLayout imageBackground;

  /**
   * Same object as the root returned by getRoot, exposed under its own name.
   */
  @NonNull
  public final LinearLayout linearViewWatching;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final TextView vodWatchingName;

  private ItemViewWatchingBinding(@NonNull LinearLayout rootView, @NonNull View currentTime,
      @NonNull LinearLayout imageBackground, @NonNull LinearLayout linearViewWatching,
      @NonNull ImageView posterImage, @NonNull TextView vodWatchingName) {
    this.rootView = rootView;
    this.currentTime = currentTime;
    this.imageBackground = imageBackground;
    this.linearViewWatching = linearViewWatching;
    this.posterImage = posterImage;
    this.vodWatchingName = vodWatchingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewWatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewWatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout parameters; attaching,
    // when asked, is done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_view_watching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewWatchingBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.currentTime;
      View currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.imageBackground;
      LinearLayout imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      // The root view itself becomes the linearViewWatching field; findChildViewById searches only
      // below the root, so the field is taken by cast instead of lookup, and a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout linearViewWatching = (LinearLayout) rootView;

      id = R.id.poster_image;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.vodWatchingName;
      TextView vodWatchingName = ViewBindings.findChildViewById(rootView, id);
      if (vodWatchingName == null) {
        break missingId;
      }

      return new ItemViewWatchingBinding((LinearLayout) rootView, currentTime, imageBackground,
          linearViewWatching, posterImage, vodWatchingName);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example, a
    // missing poster_image stops the checks before vodWatchingName and names poster_image here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
