/*
 * Gives typed access to the image and the page-number text of a fragment_page_item_center layout
 * rooted in a ConstraintLayout. Both inflate overloads create the tree and pass it to bind. bind
 * finds imageView and then page_number, and stores them in final fields. If either is absent, it
 * throws a NullPointerException naming the first missing id.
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

public final class FragmentPageItemCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView pageNumber;

  private FragmentPageItemCenterBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentPageItemCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPageItemCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens through addView below, and only
    // when asked, so bind always gets the inflated root.
    View root = inflater.inflate(R.layout.fragment_page_item_center, parent, false);
    // Requesting attachment with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageItemCenterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // Setting the id before the lookup lets a break leave it pointing at the failed view. If
      // both views are missing, the message names imageView.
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

      // The cast of the root to ConstraintLayout runs only after both lookups succeed, and it
      // throws ClassCastException for any other root type.
      return new FragmentPageItemCenterBinding((ConstraintLayout) rootView, imageView, pageNumber);
    }
    // The message turns the leftover id into its package:type/name resource string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
