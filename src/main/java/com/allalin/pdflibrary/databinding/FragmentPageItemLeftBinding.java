/*
 * Gives typed access to the image and the page-number text of a fragment_page_item_left layout
 * with a ConstraintLayout root. Inflating hands the new tree to bind. bind resolves imageView and
 * then page_number once, keeps them in final fields and throws a NullPointerException naming the
 * first id it cannot find.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.pdflibrary.R;

public final class FragmentPageItemLeftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView pageNumber;

  private FragmentPageItemLeftBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView pageNumber) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.pageNumber = pageNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPageItemLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPageItemLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. Attaching is done below by addView, and only on
    // request, so bind always receives this layout's root.
    View root = inflater.inflate(R.layout.fragment_page_item_left, parent, false);
    // A true flag needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageItemLeftBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The lookups run in field order, so a layout missing both views reports imageView.
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.page_number;
      TextView pageNumber = rootView.findViewById(id);
      if (pageNumber == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. This cast is reached only after both lookups succeed,
      // and it throws ClassCastException otherwise.
      return new FragmentPageItemLeftBinding((ConstraintLayout) rootView, imageView, pageNumber);
    }
    // The id left by the break becomes its resource name, which the exception message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
