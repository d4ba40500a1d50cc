/*
 * Abstract data-binding base for one paywall item row. It holds the three text views and the bound
 * purchase option, and offers static factories. The inflate overloads without a component take
 * DataBindingUtil's default component and delegate to the deprecated overloads, which inflate
 * layout_paywall_item through the data binding runtime. bind wraps an already inflated view. The
 * concrete binding the runtime builds must implement setPurchaseOption to store the option and
 * schedule a rebind.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;

/**
 * Data-binding base for layout_paywall_item. The concrete subclass supplies setPurchaseOption and the update logic.
 */
public abstract class LayoutPaywallItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView paywallItemInfo;

  @NonNull
  public final TextView paywallItemPrice;

  @NonNull
  public final TextView paywallItemTitle;

  /**
   * Written by the subclass's setPurchaseOption and read through getPurchaseOption. It is null
   * until an option is set.
   */
  @Bindable
  protected TWXNewPurchaseOption mPurchaseOption;

  /**
   * _localFieldCount is the number of observable slots the subclass uses, and it is passed on to
   * ViewDataBinding.
   */
  protected LayoutPaywallItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView paywallItemInfo, TextView paywallItemPrice, TextView paywallItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallItemInfo = paywallItemInfo;
    this.paywallItemPrice = paywallItemPrice;
    this.paywallItemTitle = paywallItemTitle;
  }

  public abstract void setPurchaseOption(@Nullable TWXNewPurchaseOption purchaseOption);

  @Nullable
  public TWXNewPurchaseOption getPurchaseOption() {
    return mPurchaseOption;
  }

  @NonNull
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The runtime builds the binding that matches the layout id, and the type argument types the
    // result as this base class.
    return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, R.layout.layout_paywall_item, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null root and false, so the row is inflated detached and without parent layout
    // params.
    return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, R.layout.layout_paywall_item, null, false, component);
  }

  public static LayoutPaywallItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPaywallItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime returns a ViewDataBinding for the view and layout id, which is cast here to this
    // base type.
    return (LayoutPaywallItemBinding)bind(component, view, R.layout.layout_paywall_item);
  }
}
