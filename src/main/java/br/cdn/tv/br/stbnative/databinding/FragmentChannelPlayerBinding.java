/*
 * Binding for fragment_channel_player, a ConstraintLayout root holding a media3 PlayerView along
 * with a ProgressBar, an error TextView, a channel-number TextView and a LinearLayout overlay.
 * inflate creates the view tree, optionally adds it to a parent, and hands the root to bind. bind
 * resolves the five children in the order channel_number_switch, overlay_container, player_view,
 * progressBar, tvError, then builds the binding. The first missing id aborts it with a
 * NullPointerException carrying that id's resource name.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class FragmentChannelPlayerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView channelNumberSwitch;

  public final LinearLayout overlayContainer;

  /**
   * Typed as the media3 PlayerView, so the layout must declare this id with that class or the
   * implicit cast on the lookup's result fails.
   */
  public final PlayerView playerView;

  public final ProgressBar progressBar;

  public final TextView tvError;

  private FragmentChannelPlayerBinding(ConstraintLayout rootView,
      TextView channelNumberSwitch, LinearLayout overlayContainer,
      PlayerView playerView, ProgressBar progressBar,
      TextView tvError) {
    this.rootView = rootView;
    this.channelNumberSwitch = channelNumberSwitch;
    this.overlayContainer = overlayContainer;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.tvError = tvError;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentChannelPlayerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater returns the parent rather than the new view when asked to attach, so attaching
   * is done by hand to keep the new root for bind. parent must be non-null whenever attachToParent
   * is true.
   */
  public static FragmentChannelPlayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_channel_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentChannelPlayerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.channel_number_switch;
      TextView channelNumberSwitch = ViewBindings.findChildViewById(rootView, id);
      if (channelNumberSwitch == null) {
        break missingId;
      }

      id = R.id.overlay_container;
      LinearLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // tvError is the last lookup, so reaching the constructor means all five views were found.
      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      return new FragmentChannelPlayerBinding((ConstraintLayout) rootView, channelNumberSwitch,
          overlayContainer, playerView, progressBar, tvError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
