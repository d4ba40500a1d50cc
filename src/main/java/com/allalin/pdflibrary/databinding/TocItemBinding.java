/*
 * Gives typed access to the views of one toc_item layout with a RelativeLayout root: an image
 * container, the image inside it, a page text and a title text. Both inflate overloads build the
 * tree and hand it to bind. bind looks up the four children once, in field order, and stores them
 * in final fields. It throws a NullPointerException naming the first missing id.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.pdflibrary.R;

public final class TocItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout imgContainer;

  @NonNull
  public final ImageView imgPage;

  @NonNull
  public final TextView txtPage;

  @NonNull
  public final TextView txtTitle;

  private TocItemBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout imgContainer,
      @NonNull ImageView imgPage, @NonNull TextView txtPage, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgContainer = imgContainer;
    this.imgPage = imgPage;
    this.txtPage = txtPage;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TocItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TocItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout params that fit it.
    // addView below attaches it only when asked, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.toc_item, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TocItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // Each id is set before its lookup so that a break leaves it naming the failed view. If
      // img_container and txt_title are both absent, img_container is reported.
      id = R.id.img_container;
      LinearLayout imgContainer = rootView.findViewById(id);
      if (imgContainer == null) {
        break missingId;
      }

      // findViewById searches the root and every descendant, so img_page is found whether or not
      // it sits inside img_container.
      id = R.id.img_page;
      ImageView imgPage = rootView.findViewById(id);
      if (imgPage == null) {
        break missingId;
      }

      id = R.id.txt_page;
      TextView txtPage = rootView.findViewById(id);
      if (txtPage == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. This cast is reached only after all four lookups
      // succeed, and it throws ClassCastException otherwise.
      return new TocItemBinding((RelativeLayout) rootView, imgContainer, imgPage, txtPage,
          txtTitle);
    }
    // The leftover id becomes its package:type/name resource string, so the message names the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
