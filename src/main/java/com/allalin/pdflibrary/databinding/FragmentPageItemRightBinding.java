/*
 * Gives typed access to the image and the page-number text of a fragment_page_item_right layout
 * whose root is a ConstraintLayout. Both inflate overloads build the tree and hand it to bind.
 * bind looks up imageView and page_number in that order and stores them in final fields. It throws
 * a NullPointerException naming the first missing id.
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

public final class FragmentPageItemRightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView pageNumber;

  private FragmentPageItemRightBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentPageItemRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPageItemRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root fitting layout params. The
    // optional addView below does the attaching, so bind always gets the layout root.
    View root = inflater.inflate(R.layout.fragment_page_item_right, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageItemRightBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The id is assigned ahead of each lookup so that a break leaves the failed view's id. When
      // both views are absent, imageView is reported.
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

      // This cast throws ClassCastException if the root is not a ConstraintLayout. It runs only
      // after both views were found.
      return new FragmentPageItemRightBinding((ConstraintLayout) rootView, imageView, pageNumber);
    }
    // The resource name of the leftover id makes the error message readable rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
