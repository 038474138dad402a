/*
 * Binds the no_channel layout: a ConstraintLayout root with a button, a text view, two images and
 * a progress bar. Either inflate overload produces the view tree and hands it to bind, which
 * resolves the five children by id in declaration order and stops at the first absent one. The
 * binding keeps plain references and never looks views up again after construction.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class NoChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backToLogin;

  /**
   * Assigned from a generic lookup, so a view at this id that is not a TextView fails with
   * ClassCastException in bind rather than with the missing-view error.
   */
  @NonNull
  public final TextView editTextTextPassword;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ProgressBar progressBar;

  private NoChannelBinding(@NonNull ConstraintLayout rootView, @NonNull Button backToLogin,
      @NonNull TextView editTextTextPassword, @NonNull ImageView imageView8,
      @NonNull ImageView imageView9, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backToLogin = backToLogin;
    this.editTextTextPassword = editTextTextPassword;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate so layout parameters come from the parent without attaching; attachment,
    // when requested, is the addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.no_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoChannelBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.backToLogin;
      Button backToLogin = ViewBindings.findChildViewById(rootView, id);
      if (backToLogin == null) {
        break missingId;
      }

      id = R.id.editTextTextPassword;
      TextView editTextTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPassword == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new NoChannelBinding((ConstraintLayout) rootView, backToLogin, editTextTextPassword,
          imageView8, imageView9, progressBar);
    }
    // id holds whichever lookup broke out, e.g. if imageView9 is absent the progressBar check
    // never runs and the message names imageView9; getResourceName turns the int id into its
    // package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
