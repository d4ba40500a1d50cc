/*
 * Keeps the report-a-problem form in step with a TWXReportAProblemViewModel: the three inputs with
 * their error texts, the call error text, the loading spinner, and, per view model, the support id
 * visibility and the input listeners. Model changes and setVm set bits in mDirtyFlags and request
 * a rebind. executeBindings takes the bits under the lock and updates only the matching views.
 * Registration slots 0 to 8 map to bits 0x1 to 0x100 as the flags comment lists, and invalidateAll
 * sets 0x200.
 */
package com.allalin.articlelibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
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
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseViewModel;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binds the report-a-problem form: email, support ticket id (reviewers only) and description
 * with their errors and input listeners, the call error and the loading spinner.
 */
public class LayoutReportAProblemBindingImpl extends LayoutReportAProblemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ScrollView mboundView0;

  @NonNull
  private final TextView mboundView4;

  @NonNull
  private final ProgressBar mboundView5;

  // flags: 0x1 vm, 0x2 email, 0x4 emailError, 0x8 supportId, 0x10 supportIdError,
  // 0x20 description, 0x40 descriptionError, 0x80 callError, 0x100 callLoading, 0x200 all
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutReportAProblemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 is the length of the bindings array, in slots 0 to 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private LayoutReportAProblemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 9 observable slots: 0 for the model and 1 to 8 for its fields. Following the base
    // constructor's order, bindings[3] is the description, bindings[1] the email and bindings[2]
    // the support id.
    super(bindingComponent, root, 9, (TextInputEditText) bindings[3],
        (TextInputEditText) bindings[1], (TextInputEditText) bindings[2]);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (ProgressBar) bindings[5];
    this.mboundView5.setTag(null);
    this.reportDescription.setTag(null);
    this.reportEmail.setTag(null);
    this.reportSupportId.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x200 refreshes every observable-driven view but does not reach the block gated on 0x1
      // alone.
      mDirtyFlags = 0x200L;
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
      setVm((TWXReportAProblemViewModel) variable);
      return true;
    }
    return false;
  }

  public void setVm(@Nullable TWXReportAProblemViewModel Vm) {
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
      // For example, emailError at slot 2 sets 1 << 2 = 0x4, which re-applies only the email
      // error.
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  /**
   * Reads a possibly null observable as a possibly null string, so every view below receives null
   * when there is no model.
   */
  private static String get(ObservableField<String> field) {
    return field != null ? field.get() : null;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TWXReportAProblemViewModel vm = mVm;
    // 0x201 covers both setVm (0x1) and invalidateAll (0x200), which re-apply every
    // observable-driven view.
    boolean all = (dirtyFlags & 0x201L) != 0;
    ObservableField<String> email = vm != null ? vm.getEmail() : null;
    ObservableField<String> emailError = vm != null ? vm.getEmailError() : null;
    ObservableField<String> supportId = vm != null ? vm.getSupportId() : null;
    ObservableField<String> supportIdError = vm != null ? vm.getSupportIdError() : null;
    ObservableField<String> description = vm != null ? vm.getDescription() : null;
    ObservableField<String> descriptionError = vm != null ? vm.getDescriptionError() : null;
    ObservableField<String> callError = vm != null ? vm.getCallError() : null;
    ObservableBoolean callLoading = vm != null ? vm.getCallLoading() : null;
    // Registering each pass keeps the slots on the current model's observables. With no model,
    // they are all null.
    updateRegistration(1, email);
    updateRegistration(2, emailError);
    updateRegistration(3, supportId);
    updateRegistration(4, supportIdError);
    updateRegistration(5, description);
    updateRegistration(6, descriptionError);
    updateRegistration(7, callError);
    updateRegistration(8, callLoading);

    if (all || (dirtyFlags & 0x2L) != 0) TextViewBindingAdapter.setText(this.reportEmail, get(email));
    if (all || (dirtyFlags & 0x4L) != 0) TWXReportAProblemViewModel.setError(this.reportEmail, get(emailError));
    if (all || (dirtyFlags & 0x8L) != 0) TextViewBindingAdapter.setText(this.reportSupportId, get(supportId));
    if (all || (dirtyFlags & 0x10L) != 0) TWXReportAProblemViewModel.setError(this.reportSupportId, get(supportIdError));
    if (all || (dirtyFlags & 0x20L) != 0) TextViewBindingAdapter.setText(this.reportDescription, get(description));
    if (all || (dirtyFlags & 0x40L) != 0) TWXReportAProblemViewModel.setError(this.reportDescription, get(descriptionError));
    if (all || (dirtyFlags & 0x80L) != 0) {
      String error = get(callError);
      TextViewBindingAdapter.setText(this.mboundView4, error);
      // The call error view hides only for null; an empty string stays visible.
      this.mboundView4.setVisibility(error != null ? View.VISIBLE : View.GONE);
    }
    if (all || (dirtyFlags & 0x100L) != 0) {
      // A null observable counts as not loading.
      boolean loading = callLoading != null && callLoading.get();
      TWXBaseViewModel.setVisibility(this.mboundView5, loading ? View.VISIBLE : View.GONE);
    }
    // Runs only when setVm has set bit 0x1, so the support id's reviewer visibility and the
    // listeners are applied once per assigned model.
    if ((dirtyFlags & 0x1L) != 0) {
      // The listeners are read once per view model: each read builds a new watcher.
      this.reportSupportId.setVisibility(vm != null && vm.isReviewer() ? View.VISIBLE : View.GONE);
      // With a null model, no listener is set and the views keep whatever listener they had.
      if (vm != null) {
        TWXReportAProblemViewModel.setInputListener(this.reportEmail, vm.getEmailListener());
        TWXReportAProblemViewModel.setInputListener(this.reportSupportId, vm.getSupportIdListener());
        TWXReportAProblemViewModel.setInputListener(this.reportDescription, vm.getDescriptionListener());
      }
    }
  }
}
