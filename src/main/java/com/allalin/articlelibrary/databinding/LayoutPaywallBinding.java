/*
 * Data-binding holder for the paywall layout, exposing three TextViews and a LinearLayout and
 * carrying a paywall view model. Subclasses implement setVm, and getVm reads back the stored
 * model. Every inflate overload resolves to ViewDataBinding.inflateInternal with the paywall
 * layout and a binding component. The bind overloads similarly resolve through the inherited bind,
 * and the non-deprecated forms supply DataBindingUtil's default component.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;

public abstract class LayoutPaywallBinding extends ViewDataBinding {
  @NonNull
  public final TextView button2;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  /**
   * Protected so a subclass's setVm can store the model; it stays null until a model is set.
   */
  @Bindable
  protected TWXPaywallViewModel mVm;

  /**
   * The component, root and local field count go unchanged to ViewDataBinding; the four views are
   * stored as final fields.
   */
  protected LayoutPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView button2, LinearLayout linearLayout, TextView textView6, TextView textView7) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button2 = button2;
    this.linearLayout = linearLayout;
    this.textView6 = textView6;
    this.textView7 = textView7;
  }

  /**
   * Abstract, so assigning mVm and any view refresh it triggers are left to subclasses.
   */
  public abstract void setVm(@Nullable TWXPaywallViewModel vm);

  @Nullable
  public TWXPaywallViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed through to the library, which performs any attachment itself.
    return ViewDataBinding.<LayoutPaywallBinding>inflateInternal(inflater, R.layout.layout_paywall, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutPaywallBinding>inflateInternal(inflater, R.layout.layout_paywall, null, false, component);
  }

  public static LayoutPaywallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPaywallBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding for the layout ID, and the cast narrows it to
    // this type.
    return (LayoutPaywallBinding)bind(component, view, R.layout.layout_paywall);
  }
}
