/*
 * Finds the web view of layout_entitlements by id and keeps it, along with the FrameLayout root.
 * The inflate overloads parse the layout and hand its root to bind. bind returns the binding, or
 * throws with the resource name if the web view is absent.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;
import com.allalin.pageslibrary.views.webview.TWXWebView;

/**
 * View binding for layout_entitlements: the web view of the entitlement sign-in pages.
 */
public final class LayoutEntitlementsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TWXWebView wvEntitlementsSignup;

  private LayoutEntitlementsBinding(@NonNull FrameLayout rootView,
      @NonNull TWXWebView wvEntitlementsSignup) {
    this.rootView = rootView;
    this.wvEntitlementsSignup = wvEntitlementsSignup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that root is the inflated view; the parent, if any, only lends its layout
    // params.
    View root = inflater.inflate(R.layout.layout_entitlements, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEntitlementsBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block skips the return and reaches the throw with id still holding the
    // view that was not found.
    missingId: {
      id = R.id.wv_entitlements_signup;
      TWXWebView wvEntitlementsSignup = rootView.findViewById(id);
      if (wvEntitlementsSignup == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new LayoutEntitlementsBinding((FrameLayout) rootView, wvEntitlementsSignup);
    }
    // Builds the message from the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
