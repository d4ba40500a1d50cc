/*
 * Holds a ConstraintLayout root and five LinearLayout containers for the centered cell layout,
 * looked up by ID from the inflated view. Inflation always goes through bind, which checks each
 * container in a fixed order and fails on the first absent one. On success the fields are final
 * and non-null for the life of the object. Callers add views to the containers and place getRoot
 * in their hierarchy.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

public final class LayoutNewCellStyleWithCenterButNoTextviewsInItBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final LinearLayout centerBottomContainer;

  @NonNull
  public final LinearLayout centerContainer;

  @NonNull
  public final LinearLayout centerTopContainer;

  @NonNull
  public final LinearLayout topContainer;

  /**
   * Reachable only from bind, which passes views it has already found.
   */
  private LayoutNewCellStyleWithCenterButNoTextviewsInItBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull LinearLayout centerBottomContainer,
      @NonNull LinearLayout centerContainer, @NonNull LinearLayout centerTopContainer,
      @NonNull LinearLayout topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.centerBottomContainer = centerBottomContainer;
    this.centerContainer = centerContainer;
    this.centerTopContainer = centerTopContainer;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false here so the returned view is the layout root that bind needs;
    // passing true would make inflate return the parent instead.
    View root = inflater.inflate(R.layout.layout_new_cell_style_with_center_but_no_textviews_in_it, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the root as the inflated view; parent must not be null when
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path while id records
    // which lookup failed.
    missingId: {
      id = R.id.bottom_container;
      LinearLayout bottomContainer = rootView.findViewById(id);
      if (bottomContainer == null) {
        break missingId;
      }

      // The order of these lookups decides which ID is reported when several are missing: a layout
      // lacking both center_bottom_container and top_container reports center_bottom_container.
      id = R.id.center_bottom_container;
      LinearLayout centerBottomContainer = rootView.findViewById(id);
      if (centerBottomContainer == null) {
        break missingId;
      }

      id = R.id.center_container;
      LinearLayout centerContainer = rootView.findViewById(id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.center_top_container;
      LinearLayout centerTopContainer = rootView.findViewById(id);
      if (centerTopContainer == null) {
        break missingId;
      }

      id = R.id.top_container;
      LinearLayout topContainer = rootView.findViewById(id);
      if (topContainer == null) {
        break missingId;
      }

      // The root view is cast to ConstraintLayout; a different root type throws ClassCastException
      // here instead of the missing-view error.
      return new LayoutNewCellStyleWithCenterButNoTextviewsInItBinding((ConstraintLayout) rootView,
          bottomContainer, centerBottomContainer, centerContainer, centerTopContainer,
          topContainer);
    }
    // The resource name of the failing ID is built only on this error path, so a successful bind
    // does no string work.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
