/*
 * Fills the views of layout_settings from the settings view model and routes their clicks back to
 * it. The view model and its two ObservableBoolean fields, hasPurchases and isLoading, sit in
 * observable slots 0 to 2. A change in any of them sets its bit in mDirtyFlags, and setVm and
 * invalidateAll set bits too. requestRebind then schedules executeBindings, which takes and clears
 * the flags under the lock and updates only the views whose bits are set. Swapping the model or
 * invalidating everything rereads every getter and reattaches all click listeners.
 */
package com.allalin.articlelibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseViewModel;

/**
 * Binds the settings screen: analytics switch (two-way), purchase rows shown when the project has
 * purchases, privacy policy, support, report a problem, the debug tools (debug builds), version
 * and copyright, and the loading spinner.
 */
public class LayoutSettingsBindingImpl extends LayoutSettingsBinding {

  /**
   * With no included layouts and no views known only by id, mapBindings finds every view through
   * its binding tag.
   */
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
  private final TextView mboundView3;

  @NonNull
  private final TextView mboundView4;

  @NonNull
  private final TextView mboundView5;

  @NonNull
  private final TextView mboundView6;

  @NonNull
  private final TextView mboundView9;

  @NonNull
  private final TextView mboundView10;

  @NonNull
  private final TextView mboundView11;

  @NonNull
  private final TextView mboundView12;

  @NonNull
  private final TextView mboundView13;

  @NonNull
  private final TextView mboundView14;

  @NonNull
  private final TextView mboundView15;

  @NonNull
  private final TextView mboundView17;

  // flags: 0x1 vm, 0x2 vm.hasPurchases, 0x4 vm.isLoading, 0x8 all
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 is the size of the bindings array, one slot for each tagged view, indices 0 to 17.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private LayoutSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 3 local fields are observable slots 0 (vm), 1 (hasPurchases) and 2 (isLoading). The
    // public views take array slots 2, 8, 7 and 16, and the private ones take the rest.
    super(bindingComponent, root, 3, (SwitchCompat) bindings[2], (TextView) bindings[8],
        (TextView) bindings[7], (TextView) bindings[16]);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView1 = (ProgressBar) bindings[1];
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView5 = (TextView) bindings[5];
    this.mboundView6 = (TextView) bindings[6];
    this.mboundView9 = (TextView) bindings[9];
    this.mboundView10 = (TextView) bindings[10];
    this.mboundView11 = (TextView) bindings[11];
    this.mboundView12 = (TextView) bindings[12];
    this.mboundView13 = (TextView) bindings[13];
    this.mboundView14 = (TextView) bindings[14];
    this.mboundView15 = (TextView) bindings[15];
    this.mboundView17 = (TextView) bindings[17];
    // Once mapBindings has used the tags to find the views they are cleared, so the views' tags
    // are free for other use.
    for (Object view : bindings) {
      ((View) view).setTag(null);
    }
    setRootTag(root);
    // Schedules the first full bind, so the views are filled even before a model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, because 0x8 alone makes executeBindings refresh every view.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Stays true from any flag-setting call until executeBindings clears the flags.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other variable id is refused with false, so a caller can tell that this layout has no
    // such variable.
    if (BR.vm == variableId) {
      setVm((TWXSettingsViewModel) variable);
      return true;
    }
    return false;
  }

  public void setVm(@Nullable TWXSettingsViewModel Vm) {
    // Re-registers slot 0 to the new model. Passing null drops the observation of the previous
    // model.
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
      // The slot index becomes its flag bit. For example, localFieldId 1 (hasPurchases) gives 1L
      // << 1 = 0x2, so only the purchase rows are rebound. Returning true always counts the change
      // as relevant.
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copying and clearing inside the lock means a change that arrives while the views are being
      // set raises fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TWXSettingsViewModel vm = mVm;
    // 0x9 covers a new model (0x1) and invalidateAll (0x8); either one refreshes everything.
    boolean all = (dirtyFlags & 0x9L) != 0;
    ObservableBoolean hasPurchases = vm != null ? vm.hasPurchases : null;
    ObservableBoolean isLoading = vm != null ? vm.isLoading : null;
    // Runs on every pass, so the fields of a newly set model are observed and those of the old one
    // are released. Null unregisters the slot.
    updateRegistration(1, hasPurchases);
    updateRegistration(2, isLoading);

    if (all || (dirtyFlags & 0x4L) != 0) {
      // A null model or null isLoading counts as not loading, which hides the spinner.
      boolean loading = isLoading != null && isLoading.get();
      TWXBaseViewModel.setVisibility(this.mboundView1, loading ? View.VISIBLE : View.GONE);
    }
    if (all || (dirtyFlags & 0x2L) != 0) {
      // Both purchase rows share one visibility: shown only when hasPurchases exists and is true.
      int purchases = hasPurchases != null && hasPurchases.get() ? View.VISIBLE : View.GONE;
      this.mboundView3.setVisibility(purchases);
      this.mboundView4.setVisibility(purchases);
    }
    // The plain getters below are not observed, so their values refresh only on a model swap or
    // invalidateAll.
    if (all) {
      boolean debug = vm != null && vm.isDebug();
      int debugVisibility = debug ? View.VISIBLE : View.GONE;
      String privacyPolicyTitle = vm != null ? vm.getPrivacyPolicyTitle() : null;
      CompoundButtonBindingAdapter.setChecked(this.settingsAnalytics, vm != null && vm.getAnalyticsEnabled());
      TextViewBindingAdapter.setText(this.mboundView5, privacyPolicyTitle);
      // A null or empty title hides the privacy policy row. For example, "" gives GONE.
      this.mboundView5.setVisibility(privacyPolicyTitle != null && !privacyPolicyTitle.isEmpty() ? View.VISIBLE : View.GONE);
      // Shown for debug builds or reviewers; the other debug tools below need debug alone.
      this.settingsRegisterTestDevice.setVisibility(debug || (vm != null && vm.isReviewer()) ? View.VISIBLE : View.GONE);
      this.mboundView9.setVisibility(vm != null && vm.getHasAdvancedFilterLog() ? View.VISIBLE : View.GONE);
      this.mboundView10.setVisibility(debugVisibility);
      this.mboundView11.setVisibility(debugVisibility);
      this.mboundView12.setVisibility(debugVisibility);
      this.mboundView13.setVisibility(debugVisibility);
      this.mboundView14.setVisibility(debugVisibility);
      this.mboundView15.setVisibility(debugVisibility);
      TextViewBindingAdapter.setText(this.settingsVersion, vm != null ? vm.getVersionInfo() : null);
      TextViewBindingAdapter.setText(this.mboundView17, vm != null ? vm.getCopyrightInfo() : null);
      // Listeners are attached only for a non-null model, and each lambda captures this pass's vm.
      if (vm != null) {
        CompoundButtonBindingAdapter.setListeners(this.settingsAnalytics,
            (button, checked) -> vm.setAnalyticsEnabled(checked), null);
        this.mboundView3.setOnClickListener(v -> vm.goToSubscriptions());
        this.mboundView4.setOnClickListener(v -> vm.restorePreviousPurchases());
        this.mboundView5.setOnClickListener(v -> vm.goToPrivacyPolicy());
        this.mboundView6.setOnClickListener(v -> vm.goToSupportSite());
        this.settingsReportAProblem.setOnClickListener(v -> vm.goToReportAProblem());
        this.settingsRegisterTestDevice.setOnClickListener(v -> vm.registerTestDevice());
        this.mboundView9.setOnClickListener(v -> vm.showAdvancedFilterLog());
        this.mboundView10.setOnClickListener(v -> vm.calculateDiskUsage());
        this.mboundView11.setOnClickListener(v -> vm.cleanUpCache());
        this.mboundView12.setOnClickListener(v -> vm.exportDatabase());
        this.mboundView13.setOnClickListener(v -> vm.exportSearchDatabase());
        this.mboundView14.setOnClickListener(v -> vm.exportCache());
        this.mboundView15.setOnClickListener(v -> vm.crashTheApp());
      }
    }
  }
}
