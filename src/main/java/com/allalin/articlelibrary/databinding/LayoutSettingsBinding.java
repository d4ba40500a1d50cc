/*
 * The abstract data-binding type for layout_settings. It exposes the four views that code reaches
 * by id and holds the settings view model. Its factory methods inflate the layout, or bind a view
 * that is already inflated, through ViewDataBinding, passing R.layout.layout_settings each time.
 * Callers get this type back and hand the model to setVm, which the concrete binding implements.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;

/**
 * Data-binding base for layout_settings. The concrete subclass supplies setVm and the update logic.
 */
public abstract class LayoutSettingsBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat settingsAnalytics;

  @NonNull
  public final TextView settingsRegisterTestDevice;

  @NonNull
  public final TextView settingsReportAProblem;

  @NonNull
  public final TextView settingsVersion;

  @Bindable
  protected TWXSettingsViewModel mVm;

  protected LayoutSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat settingsAnalytics, TextView settingsRegisterTestDevice,
      TextView settingsReportAProblem, TextView settingsVersion) {
    // _localFieldCount is how many observable slots the subclass tracks; its onFieldChange
    // receives a slot index below this count.
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsAnalytics = settingsAnalytics;
    this.settingsRegisterTestDevice = settingsRegisterTestDevice;
    this.settingsReportAProblem = settingsReportAProblem;
    this.settingsVersion = settingsVersion;
  }

  public abstract void setVm(@Nullable TWXSettingsViewModel vm);

  @Nullable
  public TWXSettingsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The non-deprecated overloads pass the default DataBindingComponent on to their deprecated
    // twins, so the layout is inflated in one place for each shape of call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<LayoutSettingsBinding>inflateInternal(inflater, R.layout.layout_settings, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form has no parent, which suits a caller who places the root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false means the view is inflated detached and nothing is
    // added anywhere.
    return ViewDataBinding.<LayoutSettingsBinding>inflateInternal(inflater, R.layout.layout_settings, null, false, component);
  }

  public static LayoutSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from layout_settings, since the lookup is keyed on that layout id before
    // the cast.
    return (LayoutSettingsBinding)bind(component, view, R.layout.layout_settings);
  }
}
