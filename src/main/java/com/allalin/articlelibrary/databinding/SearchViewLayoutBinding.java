/*
 * Gives typed access to the icon and the text field of a search_view_layout whose root is a
 * LinearLayout. Inflating creates the view tree and passes it to bind. bind looks up both children
 * once, stores them in final fields and throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

public final class SearchViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText searchTxt;

  private SearchViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull EditText searchTxt) {
    this.rootView = rootView;
    this.icon = icon;
    this.searchTxt = searchTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout params that fit the
    // parent. addView then attaches it only on request, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.search_view_layout, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchViewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The icon is checked before search_txt, so when both are absent the error names icon.
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.search_txt;
      EditText searchTxt = rootView.findViewById(id);
      if (searchTxt == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have succeeded.
      return new SearchViewLayoutBinding((LinearLayout) rootView, icon, searchTxt);
    }
    // The id left by the break is turned into its resource name, which the exception message then
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
