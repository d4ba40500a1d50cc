/*
 * Wraps the cell layout whose root is a ConstraintLayout and exposes its five LinearLayout
 * containers as typed fields. Both inflate overloads end in bind, which looks up each container by
 * ID. It then either builds the holder or throws, naming the first view it could not find. Callers
 * read the containers directly and get the root view through getRoot.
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

public final class LayoutNewCellStyleWithCenterBinding implements ViewBinding {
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
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private LayoutNewCellStyleWithCenterBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutNewCellStyleWithCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; the parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.layout_new_cell_style_with_center, parent, false);
    if (attachToParent) {
      // A parent must be passed whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any break skips the return below and falls through to the throw, with id still holding the
    // ID that failed; for example, if bottom_container is found but center_bottom_container is
    // not, id is R.id.center_bottom_container there.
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

      id = R.id.top_container;
      LinearLayout topContainer = rootView.findViewById(id);
      if (topContainer == null) {
        break missingId;
      }

      // The cast requires the given root to be a ConstraintLayout, or a ClassCastException is
      // thrown after all five lookups succeed.
      return new LayoutNewCellStyleWithCenterBinding((ConstraintLayout) rootView, bottomContainer,
          centerBottomContainer, centerContainer, centerTopContainer, topContainer);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message shows which
    // view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
