/*
 * Binds the player_config_menu layout, a RelativeLayout root with six required children: two
 * AppCompatTextView entries, two LinearLayout lists, a FrameLayout area and a plain View
 * background. The inflate overloads build the tree and pass it to bind, which resolves the
 * children by id in the order disable_subtitles, dub_list, option_menu_area,
 * option_menu_background, original_button, subtitles_list, throwing on the first one not found.
 * Only after all six succeed is the root cast and the binding built.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.cdn.tv.br.stbnative.R;

public final class PlayerConfigMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView disableSubtitles;

  @NonNull
  public final LinearLayout dubList;

  @NonNull
  public final FrameLayout optionMenuArea;

  /**
   * Held as a plain View, so bind accepts any view type at option_menu_background.
   */
  @NonNull
  public final View optionMenuBackground;

  @NonNull
  public final AppCompatTextView originalButton;

  @NonNull
  public final LinearLayout subtitlesList;

  private PlayerConfigMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView disableSubtitles, @NonNull LinearLayout dubList,
      @NonNull FrameLayout optionMenuArea, @NonNull View optionMenuBackground,
      @NonNull AppCompatTextView originalButton, @NonNull LinearLayout subtitlesList) {
    this.rootView = rootView;
    this.disableSubtitles = disableSubtitles;
    this.dubList = dubList;
    this.optionMenuArea = optionMenuArea;
    this.optionMenuBackground = optionMenuBackground;
    this.originalButton = originalButton;
    this.subtitlesList = subtitlesList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerConfigMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerConfigMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only provides layout parameters; addView
    // below attaches it and requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.player_config_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerConfigMenuBinding bind(@NonNull View rootView) {
    // On a missing child view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.disable_subtitles;
      // findChildViewById is generic, so the type check happens at this assignment: a view of
      // another class at this id throws ClassCastException rather than breaking to the missing-id
      // path.
      AppCompatTextView disableSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (disableSubtitles == null) {
        break missingId;
      }

      id = R.id.dub_list;
      LinearLayout dubList = ViewBindings.findChildViewById(rootView, id);
      if (dubList == null) {
        break missingId;
      }

      id = R.id.option_menu_area;
      FrameLayout optionMenuArea = ViewBindings.findChildViewById(rootView, id);
      if (optionMenuArea == null) {
        break missingId;
      }

      id = R.id.option_menu_background;
      View optionMenuBackground = ViewBindings.findChildViewById(rootView, id);
      if (optionMenuBackground == null) {
        break missingId;
      }

      id = R.id.original_button;
      AppCompatTextView originalButton = ViewBindings.findChildViewById(rootView, id);
      if (originalButton == null) {
        break missingId;
      }

      id = R.id.subtitles_list;
      LinearLayout subtitlesList = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesList == null) {
        break missingId;
      }

      return new PlayerConfigMenuBinding((RelativeLayout) rootView, disableSubtitles, dubList,
          optionMenuArea, optionMenuBackground, originalButton, subtitlesList);
    }
    // Reached only via break with id set to the failed lookup; for instance, if dub_list is
    // absent, the four later lookups are skipped and the message names dub_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
