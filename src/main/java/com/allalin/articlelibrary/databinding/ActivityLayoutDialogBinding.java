/*
 * Looks up the toolbar and the fragment container of activity_layout_dialog once and keeps them as
 * fields. Both inflate overloads end in bind, which either returns a binding in which both views
 * are present or throws naming the first id it could not find. The root must be a LinearLayout,
 * because bind casts it.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

/**
 * View binding for activity_layout_dialog: the toolbar and the container of the dialog fragments.
 */
public final class ActivityLayoutDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final FrameLayout fragmentManager;

  private ActivityLayoutDialogBinding(@NonNull LinearLayout rootView, @NonNull Toolbar actionBar,
      @NonNull FrameLayout fragmentManager) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.fragmentManager = fragmentManager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own root, while the parent still
    // supplies layout params. Attaching happens below.
    View root = inflater.inflate(R.layout.activity_layout_dialog, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLayoutDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order action_bar, then fragment_manager. If both views are absent, the
    // error names action_bar.
    missingId: {
      id = R.id.action_bar;
      Toolbar actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.fragment_manager;
      FrameLayout fragmentManager = rootView.findViewById(id);
      if (fragmentManager == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root of the view is not a LinearLayout.
      return new ActivityLayoutDialogBinding((LinearLayout) rootView, actionBar, fragmentManager);
    }
    // The id of the failed lookup is still in id, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
