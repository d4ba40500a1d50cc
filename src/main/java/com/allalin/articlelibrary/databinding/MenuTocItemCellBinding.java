/*
 * Gives typed access to the views of one menu_toc_item_cell layout: a divider, an image, a
 * subtitle and a title, plus the root. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up each child by id once, checking them in field order, and stores them in
 * final fields. It fails fast with the missing view's resource name, so callers never get a
 * half-filled binding.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView;

public final class MenuTocItemCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View menuDivider;

  @NonNull
  public final TWXTopCropImageView menuImage;

  /**
   * This field holds the same object as the root. bind casts rootView for it instead of looking up
   * a child, so it can never be the missing view.
   */
  @NonNull
  public final ConstraintLayout menuRelativeLayout;

  @NonNull
  public final TextView menuSubtitleview;

  @NonNull
  public final TextView menuTextview;

  private MenuTocItemCellBinding(@NonNull ConstraintLayout rootView, @NonNull View menuDivider,
      @NonNull TWXTopCropImageView menuImage, @NonNull ConstraintLayout menuRelativeLayout,
      @NonNull TextView menuSubtitleview, @NonNull TextView menuTextview) {
    this.rootView = rootView;
    this.menuDivider = menuDivider;
    this.menuImage = menuImage;
    this.menuRelativeLayout = menuRelativeLayout;
    this.menuSubtitleview = menuSubtitleview;
    this.menuTextview = menuTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuTocItemCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuTocItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. Attaching is
    // switched off here and done by addView below, so the view handed to bind is always the
    // layout's own root, whether or not it ends up attached.
    View root = inflater.inflate(R.layout.menu_toc_item_cell, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuTocItemCellBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The id is assigned before each lookup so that a break leaves it naming exactly the view
      // that failed. If both menuDivider and menuTextview are absent, only menuDivider is
      // reported.
      id = R.id.menuDivider;
      View menuDivider = rootView.findViewById(id);
      if (menuDivider == null) {
        break missingId;
      }

      id = R.id.menuImage;
      TWXTopCropImageView menuImage = rootView.findViewById(id);
      if (menuImage == null) {
        break missingId;
      }

      // There is no lookup here, so this step cannot break out of the block. A root that is not a
      // ConstraintLayout throws ClassCastException instead.
      ConstraintLayout menuRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.menuSubtitleview;
      TextView menuSubtitleview = rootView.findViewById(id);
      if (menuSubtitleview == null) {
        break missingId;
      }

      id = R.id.menuTextview;
      TextView menuTextview = rootView.findViewById(id);
      if (menuTextview == null) {
        break missingId;
      }

      return new MenuTocItemCellBinding((ConstraintLayout) rootView, menuDivider, menuImage,
          menuRelativeLayout, menuSubtitleview, menuTextview);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
