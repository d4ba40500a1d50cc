/*
 * Fills one paywall item row from a TWXNewPurchaseOption. setPurchaseOption stores the option,
 * sets dirty bit 0x1 and requests a rebind. executeBindings then copies the title, info and price
 * into the three text views. No observables are registered, so changes inside the option object
 * appear only after setPurchaseOption or invalidateAll is called again.
 */
package com.allalin.articlelibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

/**
 * Binds one purchase option: its purchase title (else its title), its info and its store price.
 */
public class LayoutPaywallItemBindingImpl extends LayoutPaywallItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final LinearLayout mboundView0;

  // flags: 0x1 purchaseOption
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutPaywallItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 is the length of the bindings array: the root plus three text views, in slots 0 to 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private LayoutPaywallItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0 because nothing is observed. Following the base constructor's
    // parameter order, bindings[2] is info, bindings[3] is price and bindings[1] is title.
    super(bindingComponent, root, 0, (TextView) bindings[2], (TextView) bindings[3],
        (TextView) bindings[1]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.paywallItemInfo.setTag(null);
    this.paywallItemPrice.setTag(null);
    this.paywallItemTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only one bit exists, so invalidateAll and setPurchaseOption mark the same work.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.purchaseOption == variableId) {
      setPurchaseOption((TWXNewPurchaseOption) variable);
      return true;
    }
    return false;
  }

  public void setPurchaseOption(@Nullable TWXNewPurchaseOption PurchaseOption) {
    this.mPurchaseOption = PurchaseOption;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.purchaseOption);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are registered, so no change here ever requires a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TWXNewPurchaseOption purchaseOption = mPurchaseOption;
    // With a null option, all three texts are set to null.
    if ((dirtyFlags & 0x1L) != 0) {
      String title = null;
      String info = null;
      String price = null;
      if (purchaseOption != null) {
        // Prefers the purchase title. For example, a purchase title of null and a title of
        // "Monthly" gives "Monthly".
        title = purchaseOption.getPurchaseTitle() != null ? purchaseOption.getPurchaseTitle() : purchaseOption.getTitle();
        info = purchaseOption.getPurchaseInfo();
        price = purchaseOption.getPrice();
      }
      TextViewBindingAdapter.setText(this.paywallItemTitle, title);
      TextViewBindingAdapter.setText(this.paywallItemInfo, info);
      // Only the info line hides, for null or empty; the title and price views stay visible even
      // when their text is null.
      this.paywallItemInfo.setVisibility(info != null && !info.isEmpty() ? View.VISIBLE : View.GONE);
      TextViewBindingAdapter.setText(this.paywallItemPrice, price);
    }
  }
}
