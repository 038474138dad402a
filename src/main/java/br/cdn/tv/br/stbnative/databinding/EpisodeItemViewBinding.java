/*
 * Binding for episode_item_view, a FrameLayout root wrapping one required ImageView. inflate
 * builds the tree and passes its root to bind. bind finds the image or throws a
 * NullPointerException naming episode_image, and the private constructor only stores the two
 * views.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class EpisodeItemViewBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageView episodeImage;

  private EpisodeItemViewBinding(FrameLayout rootView, ImageView episodeImage) {
    this.rootView = rootView;
    this.episodeImage = episodeImage;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static EpisodeItemViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EpisodeItemViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is first inflated detached, even when attachToParent is true, and then added
    // explicitly. With attachToParent false, parent only supplies layout params.
    View root = inflater.inflate(R.layout.episode_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EpisodeItemViewBinding bind(View rootView) {
    int id;
    missingId: {
      // With a single required child, episode_image is the only name the error message can carry.
      id = R.id.episode_image;
      ImageView episodeImage = ViewBindings.findChildViewById(rootView, id);
      if (episodeImage == null) {
        break missingId;
      }

      return new EpisodeItemViewBinding((FrameLayout) rootView, episodeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
