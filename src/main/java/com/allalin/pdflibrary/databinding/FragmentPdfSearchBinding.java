/*
 * Gives typed access to the page-number and page-text views of a fragment_pdf_search layout rooted
 * in a LinearLayout. Inflating passes the new tree to bind. bind resolves page_number and then
 * page_text once, keeps them in final fields and throws a NullPointerException naming the first id
 * it cannot find.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.pdflibrary.R;

public final class FragmentPdfSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final TextView pageText;

  private FragmentPdfSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView pageNumber,
      @NonNull TextView pageText) {
    this.rootView = rootView;
    this.pageNumber = pageNumber;
    this.pageText = pageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. The addView below attaches the root on
    // request, so bind always gets this layout's root.
    View root = inflater.inflate(R.layout.fragment_pdf_search, parent, false);
    // Requesting attachment needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in field order, so when both views are missing the error names page_number.
      id = R.id.page_number;
      TextView pageNumber = rootView.findViewById(id);
      if (pageNumber == null) {
        break missingId;
      }

      id = R.id.page_text;
      TextView pageText = rootView.findViewById(id);
      if (pageText == null) {
        break missingId;
      }

      // The root must be a LinearLayout. This cast runs only after both lookups succeed, and it
      // throws ClassCastException otherwise.
      return new FragmentPdfSearchBinding((LinearLayout) rootView, pageNumber, pageText);
    }
    // The id left by the break is turned into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
