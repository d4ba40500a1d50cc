/*
 * Wraps a layout whose root is itself a RecyclerView, so the binding holds only that root and has
 * no child lookups that could fail. inflate builds the tree and hands it to bind, which checks for
 * null and casts.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

public final class VerticalRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private VerticalRecyclerViewBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching is left to the addView call below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.vertical_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalRecyclerViewBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null argument at run time, so this explicit check makes such
    // a call fail with the parameter's name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    return new VerticalRecyclerViewBinding((RecyclerView) rootView);
  }
}
