/*
 * Gives typed access to the views of the activity_detail layout through the data binding library
 * instead of plain view binding. The protected constructor sets the public final fields once, each
 * holding a view from the layout. The static inflate methods inflate R.layout.activity_detail
 * through ViewDataBinding.inflateInternal, and bind attaches to a view that is already inflated.
 * The overloads without a component argument pass DataBindingUtil.getDefaultComponent() and
 * delegate to the deprecated overloads that take one explicitly.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import br.cdn.tv.br.stbnative.R;

public abstract class ActivityDetailBinding extends ViewDataBinding {
  public final ImageView ageRestriction;

  public final AppCompatTextView appCompatTextView;

  public final AppCompatTextView description;

  public final Guideline descriptionStart;

  public final ConstraintLayout detailError;

  public final ConstraintLayout detailFrag;

  public final FragmentContainerView episodeFragment;

  public final AppCompatTextView genre;

  public final Guideline guidelineEpisode;

  public final Guideline guidelineGradient;

  public final Guideline guidelineStart;

  public final Guideline guidelineTop;

  public final View horizontalGradient;

  public final ImageView imgBanner;

  public final AppCompatTextView movieSize;

  public final LinearLayout multimidiaInfo;

  public final AppCompatTextView playButton;

  public final AppCompatTextView releaseYear;

  public final ImageView returnButton;

  public final Spinner spinner;

  public final AppCompatTextView timeoutError;

  public final AppCompatTextView title;

  /**
   * Protected because the class is abstract: instances come from the data binding library's
   * inflate and bind paths, which supply each view already looked up from the layout. The views
   * are stored as given, so each field stays fixed for the life of the binding.
   */
  protected ActivityDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ageRestriction, AppCompatTextView appCompatTextView,
      AppCompatTextView description, Guideline descriptionStart, ConstraintLayout detailError,
      ConstraintLayout detailFrag, FragmentContainerView episodeFragment,
      AppCompatTextView genre, Guideline guidelineEpisode, Guideline guidelineGradient,
      Guideline guidelineStart, Guideline guidelineTop, View horizontalGradient, ImageView imgBanner,
      AppCompatTextView movieSize, LinearLayout multimidiaInfo, AppCompatTextView playButton,
      AppCompatTextView releaseYear, ImageView returnButton, Spinner spinner,
      AppCompatTextView timeoutError, AppCompatTextView title) {
    // Java requires ViewDataBinding's constructor to run first, so the view fields are assigned
    // only after it has stored the component, the root and the field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.ageRestriction = ageRestriction;
    this.appCompatTextView = appCompatTextView;
    this.description = description;
    this.descriptionStart = descriptionStart;
    this.detailError = detailError;
    this.detailFrag = detailFrag;
    this.episodeFragment = episodeFragment;
    this.genre = genre;
    this.guidelineEpisode = guidelineEpisode;
    this.guidelineGradient = guidelineGradient;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.horizontalGradient = horizontalGradient;
    this.imgBanner = imgBanner;
    this.movieSize = movieSize;
    this.multimidiaInfo = multimidiaInfo;
    this.playButton = playButton;
    this.releaseYear = releaseYear;
    this.returnButton = returnButton;
    this.spinner = spinner;
    this.timeoutError = timeoutError;
    this.title = title;
  }

  /**
   * Common entry point. It uses the process-wide default binding component, which stays null until
   * one has been set. attachToRoot decides whether the inflated layout is added to root, and root
   * supplies layout params in both cases.
   */
  public static ActivityDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Serves callers that pass their own binding component. The layout id is fixed to
   * activity_detail, so inflateInternal can only produce a binding for that layout.
   */
  @Deprecated
  public static ActivityDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ActivityDetailBinding>inflateInternal(inflater, R.layout.activity_detail, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no parent layout params and is not attached;
   * the caller must place it in a hierarchy itself.
   */
  public static ActivityDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDetailBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<ActivityDetailBinding>inflateInternal(inflater, R.layout.activity_detail, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_detail, using the default component.
   */
  public static ActivityDetailBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDetailBinding bind(View view, Object component) {
    // The base bind returns a ViewDataBinding, so the cast narrows it. The cast works only when
    // the view was inflated from R.layout.activity_detail, which is the id passed along.
    return (ActivityDetailBinding)bind(component, view, R.layout.activity_detail);
  }
}
