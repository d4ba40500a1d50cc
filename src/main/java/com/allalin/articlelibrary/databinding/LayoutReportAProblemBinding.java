/*
 * Abstract data-binding base for the report-a-problem form. It holds the email, support id and
 * description inputs and the bound TWXReportAProblemViewModel, and provides static factories. The
 * inflate overloads without a component use DataBindingUtil's default component and delegate to
 * the deprecated overloads, which inflate layout_report_a_problem through the runtime. bind wraps
 * an existing view. The concrete binding must implement setVm so that setting a model also
 * schedules a rebind.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel;
import com.google.android.material.textfield.TextInputEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;

/**
 * Data-binding base for layout_report_a_problem. The concrete subclass supplies setVm and the update logic.
 */
public abstract class LayoutReportAProblemBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText reportDescription;

  @NonNull
  public final TextInputEditText reportEmail;

  @NonNull
  public final TextInputEditText reportSupportId;

  /**
   * Assigned only by the subclass's setVm and read through getVm. It is null until a model is set.
   */
  @Bindable
  protected TWXReportAProblemViewModel mVm;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the implementation
   * passes 9.
   */
  protected LayoutReportAProblemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText reportDescription, TextInputEditText reportEmail,
      TextInputEditText reportSupportId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reportDescription = reportDescription;
    this.reportEmail = reportEmail;
    this.reportSupportId = reportSupportId;
  }

  public abstract void setVm(@Nullable TWXReportAProblemViewModel vm);

  @Nullable
  public TWXReportAProblemViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the runtime which concrete binding to create. The result is typed as
    // this base class.
    return ViewDataBinding.<LayoutReportAProblemBinding>inflateInternal(inflater, R.layout.layout_report_a_problem, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root and false inflate the form detached, with no parent layout params.
    return ViewDataBinding.<LayoutReportAProblemBinding>inflateInternal(inflater, R.layout.layout_report_a_problem, null, false, component);
  }

  public static LayoutReportAProblemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutReportAProblemBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime builds the binding for the layout id, and the result is cast to this base type.
    return (LayoutReportAProblemBinding)bind(component, view, R.layout.layout_report_a_problem);
  }
}
