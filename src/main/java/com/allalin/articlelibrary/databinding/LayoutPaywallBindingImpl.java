/*
 * Keeps the paywall layout in step with a TWXPaywallViewModel through the data binding runtime.
 * setVm and changes to the model's observables only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views
 * whose bits are set. Registration slots 0 to 5 map to bits 0x1 to 0x20 as the flags comment
 * lists, and invalidateAll sets 0x40; either 0x1 or 0x40 refreshes every view. Views with ids come
 * from the base class, and the remaining bound views are held here as mboundView fields.
 */
package com.allalin.articlelibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseViewModel;

import java.util.List;

/**
 * Binds layout_paywall to its view model: loading spinner, error, the four purchase option lists
 * (subscribe, buy, and for reviewers the options not in the store), restore, entitlements and
 * privacy policy.
 */
public class LayoutPaywallBindingImpl extends LayoutPaywallBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ScrollView mboundView0;

  @NonNull
  private final ProgressBar mboundView1;

  @NonNull
  private final TextView mboundView2;

  @NonNull
  private final LinearLayout mboundView4;

  @NonNull
  private final LinearLayout mboundView5;

  @NonNull
  private final LinearLayout mboundView6;

  @NonNull
  private final TextView mboundView10;

  // flags: 0x1 vm, 0x2 vm.isLoading, 0x4 vm.purchaseError, 0x8 vm.purchaseOptions,
  // 0x10 vm.hasBuyPurchases, 0x20 vm.hasSubPurchases
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 is the length of the bindings array; the private constructor reads slots 0 to 10.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private LayoutPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 6 is the number of observable registration slots: 0 for the view model and 1 to 5 for its
    // fields.
    super(bindingComponent, root, 6, (TextView) bindings[7], (LinearLayout) bindings[3],
        (TextView) bindings[8], (TextView) bindings[9]);
    this.mboundView0 = (ScrollView) bindings[0];
    // Clears the tag on each bound view now that the view is held in a field.
    this.mboundView0.setTag(null);
    this.mboundView1 = (ProgressBar) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView4 = (LinearLayout) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (LinearLayout) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (LinearLayout) bindings[6];
    this.mboundView6.setTag(null);
    this.mboundView10 = (TextView) bindings[10];
    this.mboundView10.setTag(null);
    this.button2.setTag(null);
    this.linearLayout.setTag(null);
    this.textView6.setTag(null);
    this.textView7.setTag(null);
    setRootTag(root);
    // Ensures that the first executeBindings pass refreshes every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This is an assignment, not an OR. Earlier bits can be dropped because 0x40 on its own
      // already makes every block run.
      mDirtyFlags = 0x40L;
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
    if (BR.vm == variableId) {
      setVm((TWXPaywallViewModel) variable);
      return true;
    }
    return false;
  }

  public void setVm(@Nullable TWXPaywallViewModel Vm) {
    // Slot 0 now follows the new model, so its property changes arrive in onFieldChange with
    // localFieldId 0.
    updateRegistration(0, Vm);
    this.mVm = Vm;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      // Maps the slot to its bit. For example, slot 4 (hasBuyPurchases) sets 1 << 4 = 0x10, which
      // re-runs only the restore button block. Returning true tells the runtime that a rebind is
      // needed.
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Snapshotting and clearing under the lock means changes that arrive during this pass set
      // fresh bits and cause another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TWXPaywallViewModel vm = mVm;
    boolean all = (dirtyFlags & 0x41L) != 0;
    ObservableBoolean vmIsLoading = null;
    ObservableField<String> vmPurchaseError = null;
    ObservableField<List<TWXNewPurchaseOption>> vmPurchaseOptions = null;
    ObservableBoolean vmHasBuyPurchases = null;
    ObservableBoolean vmHasSubPurchases = null;
    if (vm != null) {
      vmIsLoading = vm.isLoading();
      vmPurchaseError = vm.getPurchaseError();
      vmPurchaseOptions = vm.getPurchaseOptions();
      vmHasBuyPurchases = vm.getHasBuyPurchases();
      vmHasSubPurchases = vm.getHasSubPurchases();
    }
    // Registering every pass keeps the slots on the model's current observables. With a null vm,
    // all five slots get null.
    updateRegistration(1, vmIsLoading);
    updateRegistration(2, vmPurchaseError);
    updateRegistration(3, vmPurchaseOptions);
    updateRegistration(4, vmHasBuyPurchases);
    updateRegistration(5, vmHasSubPurchases);

    // A null observable counts as not loading, so the spinner is hidden.
    if (all || (dirtyFlags & 0x2L) != 0) {
      boolean loading = vmIsLoading != null && vmIsLoading.get();
      TWXBaseViewModel.setVisibility(this.mboundView1, loading ? View.VISIBLE : View.GONE);
    }
    if (all || (dirtyFlags & 0x4L) != 0) {
      String error = vmPurchaseError != null ? vmPurchaseError.get() : null;
      TextViewBindingAdapter.setText(this.mboundView2, error);
      // The error view hides only for null; an empty string keeps it visible.
      this.mboundView2.setVisibility(error != null ? View.VISIBLE : View.GONE);
    }
    if (all || (dirtyFlags & 0x8L) != 0) {
      List<TWXNewPurchaseOption> options = vmPurchaseOptions != null ? vmPurchaseOptions.get() : null;
      // All four containers receive the same list and click handler and differ only in the label
      // passed as the last argument.
      TWXPaywallViewModel.addItems(this.linearLayout, options, vm != null ? vm.getOnPurchaseOptionsClicked() : null, "subscribe");
      TWXPaywallViewModel.addItems(this.mboundView4, options, vm != null ? vm.getOnPurchaseOptionsClicked() : null, "buy");
      // The reviewer flag is read only in this block, so the two reviewer containers change
      // visibility only when the options change, the model is set or invalidateAll runs.
      boolean reviewer = vm != null && vm.isReviewer();
      this.mboundView5.setVisibility(reviewer ? View.VISIBLE : View.GONE);
      this.mboundView6.setVisibility(reviewer ? View.VISIBLE : View.GONE);
      TWXPaywallViewModel.addItems(this.mboundView5, options, vm != null ? vm.getOnPurchaseOptionsClicked() : null, "not-in-store-subscribe");
      TWXPaywallViewModel.addItems(this.mboundView6, options, vm != null ? vm.getOnPurchaseOptionsClicked() : null, "not-in-store-buy");
    }
    if (all || (dirtyFlags & 0x30L) != 0) {
      // 0x30 is 0x10 | 0x20, so a change in either purchase flag re-evaluates the button. It shows
      // if either flag is true.
      boolean restore = (vmHasBuyPurchases != null && vmHasBuyPurchases.get()) || (vmHasSubPurchases != null && vmHasSubPurchases.get());
      this.button2.setVisibility(restore ? View.VISIBLE : View.GONE);
    }
    // These texts and listeners depend only on vm itself, so they refresh only on bits 0x1 or
    // 0x40.
    if (all) {
      String entitlementsTitle = vm != null ? vm.getEntitlementsTitle() : null;
      String entitlementsDescription = vm != null ? vm.getEntitlementsDescription() : null;
      String privacyPolicyTitle = vm != null ? vm.getPrivacyPolicyTitle() : null;
      TextViewBindingAdapter.setText(this.textView6, entitlementsTitle);
      this.textView6.setVisibility(entitlementsTitle != null ? View.VISIBLE : View.GONE);
      TextViewBindingAdapter.setText(this.textView7, entitlementsDescription);
      this.textView7.setVisibility(entitlementsDescription != null ? View.VISIBLE : View.GONE);
      TextViewBindingAdapter.setText(this.mboundView10, privacyPolicyTitle);
      // Unlike the entitlement texts, which hide only on null, the privacy link hides for null or
      // empty. For example, "" leaves textView6 visible but hides mboundView10.
      this.mboundView10.setVisibility(privacyPolicyTitle != null && !privacyPolicyTitle.isEmpty() ? View.VISIBLE : View.GONE);
      if (vm != null) {
        // The lambdas capture this pass's local vm, so clicks go to the model that was bound when
        // the listeners were set.
        this.button2.setOnClickListener(v -> vm.onRestorePurchases());
        this.textView6.setOnClickListener(v -> vm.onClickEntitlements(v));
        this.mboundView10.setOnClickListener(v -> vm.goToPrivacyPolicy());
      }
    }
  }
}
