/*
 * Binds the loading layout, a FrameLayout root that is also exposed as loadingSpinnerScreen, so
 * the binding holds the same view under two names.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingSpinnerScreen;

  private LoadingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingSpinnerScreen) {
    this.rootView = rootView;
    this.loadingSpinnerScreen = loadingSpinnerScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate so the parent only contributes layout parameters; attaching happens through
    // addView, which requires a parent when attachToParent is true.
    View root = inflater.inflate(R.layout.loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup: the spinner screen is the root itself, and a root of another type throws
    // ClassCastException here.
    FrameLayout loadingSpinnerScreen = (FrameLayout) rootView;

    return new LoadingBinding((FrameLayout) rootView, loadingSpinnerScreen);
  }
}
