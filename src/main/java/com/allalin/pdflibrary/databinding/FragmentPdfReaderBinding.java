/*
 * Gives typed access to the views of a fragment_pdf_reader layout: a list, two text views, the
 * viewer, a progress bar and a toc container. Its root is a RelativeLayout and also serves as the
 * container field. Both inflate overloads create the tree and pass it to bind. bind looks up the
 * six children by id, in field order, and stores them in final fields. It throws a
 * NullPointerException naming the first missing id, so a half-built binding never escapes.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.view.TWXPdfViewer;

public final class FragmentPdfReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root, because bind casts rootView for this field instead of finding a
   * child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView nothingFoundText;

  @NonNull
  public final TextView pageNumbering;

  @NonNull
  public final TWXPdfViewer pdfviewer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout tocView;

  private FragmentPdfReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull RecyclerView list,
      @NonNull TextView nothingFoundText, @NonNull TextView pageNumbering,
      @NonNull TWXPdfViewer pdfviewer, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout tocView) {
    this.rootView = rootView;
    this.container = container;
    this.list = list;
    this.nothingFoundText = nothingFoundText;
    this.pageNumbering = pageNumbering;
    this.pdfviewer = pdfviewer;
    this.progressBar = progressBar;
    this.tocView = tocView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is left to addView below, and only on
    // request, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_pdf_reader, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfReaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // No lookup happens here, so container can never be the missing view. A root that is not a
      // RelativeLayout throws ClassCastException before any child is checked.
      RelativeLayout container = (RelativeLayout) rootView;

      // From here the id is set before each lookup so that a break leaves it naming the failed
      // view. If both list and tocView are absent, list is reported.
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.nothing_found_text;
      TextView nothingFoundText = rootView.findViewById(id);
      if (nothingFoundText == null) {
        break missingId;
      }

      id = R.id.page_numbering;
      TextView pageNumbering = rootView.findViewById(id);
      if (pageNumbering == null) {
        break missingId;
      }

      id = R.id.pdfviewer;
      // findViewById is generic, so the result is assigned straight to the custom viewer type. A
      // view with this id but a different class throws ClassCastException rather than giving null.
      TWXPdfViewer pdfviewer = rootView.findViewById(id);
      if (pdfviewer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tocView;
      LinearLayout tocView = rootView.findViewById(id);
      if (tocView == null) {
        break missingId;
      }

      // rootView is cast again here for the root field, so rootView and container refer to the
      // same RelativeLayout.
      return new FragmentPdfReaderBinding((RelativeLayout) rootView, container, list,
          nothingFoundText, pageNumbering, pdfviewer, progressBar, tocView);
    }
    // The id left by the break becomes its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
