/*
 * Binds the player_error layout, whose ConstraintLayout root doubles as errorPlayerFrame and holds
 * a retry control, a message text and a return control. bind resolves btn_retry, error_message and
 * returnInformationBtn by id in that order, raising on the first one absent, and constructs the
 * binding only when all three exist.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class PlayerErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final TextView errorMessage;

  /**
   * Same object as getRoot returns, so a change made through one is seen through the other.
   */
  @NonNull
  public final ConstraintLayout errorPlayerFrame;

  @NonNull
  public final TextView returnInformationBtn;

  private PlayerErrorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnRetry,
      @NonNull TextView errorMessage, @NonNull ConstraintLayout errorPlayerFrame,
      @NonNull TextView returnInformationBtn) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.errorMessage = errorMessage;
    this.errorPlayerFrame = errorPlayerFrame;
    this.returnInformationBtn = returnInformationBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate so layout parameters come from the parent; the optional addView does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.player_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerErrorBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, because findChildViewById searches only
      // the root's descendants; a root of another type throws ClassCastException here, before
      // returnInformationBtn is checked.
      ConstraintLayout errorPlayerFrame = (ConstraintLayout) rootView;

      id = R.id.returnInformationBtn;
      TextView returnInformationBtn = ViewBindings.findChildViewById(rootView, id);
      if (returnInformationBtn == null) {
        break missingId;
      }

      return new PlayerErrorBinding((ConstraintLayout) rootView, btnRetry, errorMessage,
          errorPlayerFrame, returnInformationBtn);
    }
    // id names the lookup that broke out, e.g. a missing error_message is reported and
    // returnInformationBtn is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
