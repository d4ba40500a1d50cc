/*
 * Looks up the views of the activity_browse layout by id once and keeps them as fields, so callers
 * reach the drawer, refresh layout, content frame and menu container without repeated lookups.
 * Both inflate overloads parse the layout and pass its root to bind, the only place the lookups
 * happen. bind either returns a binding in which every view is present or throws with the resource
 * name of the first view it could not find. The root must itself be a DrawerLayout, because bind
 * casts it and exposes it both as the root and as menuDrawerLayout.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

/**
 * Holds the views of the activity_browse layout: the drawer that is its root, the refresh layout
 * around the content frame, and the hamburger menu container.
 */
public final class ActivityBrowseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  /**
   * The same object as rootView: bind takes it from the root rather than from a lookup.
   */
  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityBrowseBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull RelativeLayout hamburgerContainer, @NonNull DrawerLayout menuDrawerLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the view is not attached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that its layout params apply. Attaching is done separately
    // below so that root stays the inflated view, not the parent that inflate returns when it
    // attaches.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break reaches the throw with the id of the
    // view that was missing. For example, if content_frame is found but hamburger_container is
    // not, id holds R.id.hamburger_container.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.hamburger_container;
      RelativeLayout hamburgerContainer = rootView.findViewById(id);
      if (hamburgerContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a DrawerLayout.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((DrawerLayout) rootView, contentFrame, hamburgerContainer,
          menuDrawerLayout, swipeRefreshLayout);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
