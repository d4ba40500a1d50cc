/*
 * Looks up the cover image, title, progress view and cancel button of layout_loading_collection
 * and keeps them as fields, together with the ConstraintLayout root. Both inflate overloads parse
 * the layout and pass its root to bind. bind checks each required child in turn and either returns
 * a complete binding or throws naming the first missing id. container and the root are the same
 * view.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.base.TWXProgressView;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the layout_loading_collection layout: cover image, title, progress bar and
 * cancel button in the container that is its root.
 */
public final class LayoutLoadingCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  /**
   * The same object as rootView: bind casts the root instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TWXProgressView progressBar;

  @NonNull
  public final TextView txtTitle;

  private LayoutLoadingCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull ConstraintLayout container,
      @NonNull ImageView imageView, @NonNull TWXProgressView progressBar,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.container = container;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params. Attaching is done separately so that root
    // is the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.layout_loading_collection, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is cancelButton, imageView, progressBar, txtTitle. When several are absent,
    // the first in that order is the one reported.
    missingId: {
      id = R.id.cancelButton;
      MaterialButton cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      // No lookup happens here, so no id is set. A ClassCastException, not the missing-view error,
      // is what reports a root of the wrong type.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      TWXProgressView progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; container already holds the same object.
      return new LayoutLoadingCollectionBinding((ConstraintLayout) rootView, cancelButton, container,
          imageView, progressBar, txtTitle);
    }
    // id still holds the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
