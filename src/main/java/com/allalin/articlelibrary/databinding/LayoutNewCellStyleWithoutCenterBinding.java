/*
 * Binds the cell layout that has no center section to a holder exposing its ConstraintLayout root
 * and five LinearLayout containers. The lookup still requires all five container IDs, including
 * the three center ones, so the inflated layout must contain each of them. Inflate delegates to
 * bind after optional manual attachment, and bind either returns a fully populated holder or
 * throws naming a missing view.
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

public final class LayoutNewCellStyleWithoutCenterBinding implements ViewBinding {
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
   * Private so that no holder can exist with an unresolved container; bind is the only caller.
   */
  private LayoutNewCellStyleWithoutCenterBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutNewCellStyleWithoutCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view with no parent, leaving attachment and layout params to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewCellStyleWithoutCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false guarantees the result is the layout's root view, which
    // bind then searches.
    View root = inflater.inflate(R.layout.layout_new_cell_style_without_center, parent, false);
    if (attachToParent) {
      // Manual attachment happens before binding, so the containers are already in the parent's
      // hierarchy when the holder is returned; a null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewCellStyleWithoutCenterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each null check breaks out of this block, skipping the constructor call; id is left at the
    // failed lookup so the message below names it.
    missingId: {
      id = R.id.bottom_container;
      LinearLayout bottomContainer = rootView.findViewById(id);
      if (bottomContainer == null) {
        break missingId;
      }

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

      // top_container is checked last, so it is reported only when the four earlier containers
      // were all found.
      id = R.id.top_container;
      LinearLayout topContainer = rootView.findViewById(id);
      if (topContainer == null) {
        break missingId;
      }

      // All five lookups succeeded; the cast assumes the root passed in is a ConstraintLayout.
      return new LayoutNewCellStyleWithoutCenterBinding((ConstraintLayout) rootView, bottomContainer,
          centerBottomContainer, centerContainer, centerTopContainer, topContainer);
    }
    // Converts the failing numeric ID into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
