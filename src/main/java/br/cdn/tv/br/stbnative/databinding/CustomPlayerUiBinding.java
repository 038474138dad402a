/*
 * Gives typed access to the custom_player_ui layout: a ConstraintLayout root carrying playback
 * controls such as a media3 DefaultTimeBar, time labels, image buttons and layout guidelines.
 * inflate produces the view tree and passes its root to bind. bind resolves fourteen required
 * children in a fixed order and only then builds the binding through the private constructor. The
 * public fields are final, so a binding always refers to the views it was built with, and a new
 * view tree needs a new inflate.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class CustomPlayerUiBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnPlayPause;

  public final ImageView configMenu;

  public final AppCompatTextView currentTime;

  public final AppCompatTextView duration;

  public final Guideline guidelineBottom;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final Guideline guidelineTop;

  public final ConstraintLayout header;

  public final LinearLayout linearLayout;

  public final ImageView returnBtn;

  public final RelativeLayout seekArea;

  public final DefaultTimeBar seekBar;

  public final AppCompatTextView watchingName;

  /**
   * Receives every child already resolved and non-null, because bind is its only caller and
   * reaches it only after all lookups succeed.
   */
  private CustomPlayerUiBinding(ConstraintLayout rootView, ImageView btnPlayPause,
      ImageView configMenu, AppCompatTextView currentTime,
      AppCompatTextView duration, Guideline guidelineBottom,
      Guideline guidelineEnd, Guideline guidelineStart,
      Guideline guidelineTop, ConstraintLayout header,
      LinearLayout linearLayout, ImageView returnBtn,
      RelativeLayout seekArea, DefaultTimeBar seekBar,
      AppCompatTextView watchingName) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.configMenu = configMenu;
    this.currentTime = currentTime;
    this.duration = duration;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.header = header;
    this.linearLayout = linearLayout;
    this.returnBtn = returnBtn;
    this.seekArea = seekArea;
    this.seekBar = seekBar;
    this.watchingName = watchingName;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CustomPlayerUiBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. When a parent is given, its layout
   * params shape the inflated root even if the root is not attached.
   */
  public static CustomPlayerUiBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_player_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout inflated from custom_player_ui. Other views fail either at
   * a lookup or at the cast on return.
   */
  public static CustomPlayerUiBinding bind(View rootView) {
    int id;
    // The labelled block works as an early exit. Each lookup first stores its id, so a break
    // leaves id naming the view that was not found and skips the constructor call.
    missingId: {
      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.config_menu;
      ImageView configMenu = ViewBindings.findChildViewById(rootView, id);
      if (configMenu == null) {
        break missingId;
      }

      id = R.id.current_time;
      AppCompatTextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.duration;
      AppCompatTextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      // Guidelines are required like any other child: deleting one from the layout XML makes bind
      // throw.
      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.returnBtn;
      ImageView returnBtn = ViewBindings.findChildViewById(rootView, id);
      if (returnBtn == null) {
        break missingId;
      }

      id = R.id.seek_area;
      RelativeLayout seekArea = ViewBindings.findChildViewById(rootView, id);
      if (seekArea == null) {
        break missingId;
      }

      // The view with id seek_bar must be a DefaultTimeBar, or the implicit cast on the generic
      // lookup's result throws ClassCastException.
      id = R.id.seek_bar;
      DefaultTimeBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.watching_name;
      AppCompatTextView watchingName = ViewBindings.findChildViewById(rootView, id);
      if (watchingName == null) {
        break missingId;
      }

      return new CustomPlayerUiBinding((ConstraintLayout) rootView, btnPlayPause, configMenu,
          currentTime, duration, guidelineBottom, guidelineEnd, guidelineStart, guidelineTop,
          header, linearLayout, returnBtn, seekArea, seekBar, watchingName);
    }
    // Worked case: if current_time is missing, the lookups for btn_play_pause and config_menu
    // succeed and then the block breaks with id holding R.id.current_time. getResourceName turns
    // that id into the full name ending in id/current_time, which the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception rather than left as a null field, so callers can
    // rely on every public field being non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
