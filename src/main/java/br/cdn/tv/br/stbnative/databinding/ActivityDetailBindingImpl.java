/*
 * Binds the activity_detail view tree once, at construction. mapBindings fills a 23-slot array
 * from the root using sViewsWithIds, and the superclass takes slots 1 to 22 as typed view fields.
 * The root's layout tag is then swapped for the binding. mDirtyFlags, guarded by the instance
 * lock, is the only shared state: invalidateAll sets it and asks for a rebind, executeBindings
 * clears it, and hasPendingBindings reads it.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import br.cdn.tv.br.stbnative.R;

/**
 * Binding for activity_detail as the data binding compiler would write it. The layout declares no
 * variables and no expressions, so binding only looks the views up by id; the root (index 0) is
 * found by its tag "layout/activity_detail_0".
 */
public class ActivityDetailBindingImpl extends ActivityDetailBinding {
  /**
   * Slot of each view in the bindings array. The order must match the casts in the private
   * constructor: slot 20 holds R.id.spinner and is cast to Spinner.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.age_restriction, 1);
    sViewsWithIds.put(R.id.appCompatTextView, 2);
    sViewsWithIds.put(R.id.description, 3);
    sViewsWithIds.put(R.id.description_start, 4);
    sViewsWithIds.put(R.id.detail_error, 5);
    sViewsWithIds.put(R.id.detail_frag, 6);
    sViewsWithIds.put(R.id.episode_fragment, 7);
    sViewsWithIds.put(R.id.genre, 8);
    sViewsWithIds.put(R.id.guideline_episode, 9);
    sViewsWithIds.put(R.id.guideline_gradient, 10);
    sViewsWithIds.put(R.id.guideline_start, 11);
    sViewsWithIds.put(R.id.guideline_top, 12);
    sViewsWithIds.put(R.id.horizontal_gradient, 13);
    sViewsWithIds.put(R.id.img_banner, 14);
    sViewsWithIds.put(R.id.movie_size, 15);
    sViewsWithIds.put(R.id.multimidia_info, 16);
    sViewsWithIds.put(R.id.playButton, 17);
    sViewsWithIds.put(R.id.release_year, 18);
    sViewsWithIds.put(R.id.returnButton, 19);
    sViewsWithIds.put(R.id.spinner, 20);
    sViewsWithIds.put(R.id.timeout_error, 21);
    sViewsWithIds.put(R.id.title, 22);
  }

  @NonNull
  private final ViewGroup mboundView0;

  /**
   * All bits set means a rebind is pending from the start. The constructor's invalidateAll narrows
   * this to 0x1, the single flag this binding uses.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityDetailBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array has 23 slots, the root at 0 plus the 22 ids at 1 to 22. The null means the layout
    // includes no other layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, null, sViewsWithIds));
  }

  private ActivityDetailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 0 declares no observed fields, which matches onFieldChange giving false.
    super(bindingComponent, root, 0,
        (ImageView) bindings[1],
        (AppCompatTextView) bindings[2],
        (AppCompatTextView) bindings[3],
        (Guideline) bindings[4],
        (ConstraintLayout) bindings[5],
        (ConstraintLayout) bindings[6],
        (FragmentContainerView) bindings[7],
        (AppCompatTextView) bindings[8],
        (Guideline) bindings[9],
        (Guideline) bindings[10],
        (Guideline) bindings[11],
        (Guideline) bindings[12],
        (View) bindings[13],
        (ImageView) bindings[14],
        (AppCompatTextView) bindings[15],
        (LinearLayout) bindings[16],
        (AppCompatTextView) bindings[17],
        (AppCompatTextView) bindings[18],
        (ImageView) bindings[19],
        (Spinner) bindings[20],
        (AppCompatTextView) bindings[21],
        (AppCompatTextView) bindings[22]);
    this.mboundView0 = (ViewGroup) bindings[0];
    // The layout tag has served its purpose; the binding is now found through the root's own tag.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first executeBindings. Because that pass only clears the flag,
    // hasPendingBindings turns false once it runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // mDirtyFlags is read and written only under this lock: here, in hasPendingBindings and in
    // executeBindings.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * The layout has no variables, so no id is taken.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Every id gives false, including 0, which the app's mapper names "_all".
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the flags is the whole pass, because no view takes a value from a variable.
      mDirtyFlags = 0;
    }
  }
}
