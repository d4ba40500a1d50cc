/*
 * Maps the article library's four data-bound layouts to their binding classes. A layout resource
 * id is first turned into a small local number through a sparse table. The root view's tag is then
 * checked against the expected "layout/<name>_0" string before the binding is built. getLayoutId
 * works the other way, from tag to resource id, and convertBrIdToString turns BR ids back into
 * names. Lookups for layouts or ids this library does not know return null or 0, and
 * collectDependencies adds the base adapters mapper.
 */
package com.allalin.articlelibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.databinding.LayoutPaywallBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutReportAProblemBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutSettingsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the binding class of a data-bound layout by the tag its root carries
 * ("layout/<name>_0").
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as a layout that is not in this table.
   */
  private static final int LAYOUT_LAYOUTPAYWALL = 1;

  private static final int LAYOUT_LAYOUTPAYWALLITEM = 2;

  private static final int LAYOUT_LAYOUTREPORTAPROBLEM = 3;

  private static final int LAYOUT_LAYOUTSETTINGS = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_paywall, LAYOUT_LAYOUTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_paywall_item, LAYOUT_LAYOUTPAYWALLITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_report_a_problem, LAYOUT_LAYOUTREPORTAPROBLEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_settings, LAYOUT_LAYOUTSETTINGS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every case below compares the tag to a string, so a view without a tag can never match,
      // and it is rejected here outright.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_LAYOUTPAYWALL: {
          // The tag must match exactly. Any other tag on a known layout throws instead of falling
          // through to null.
          if ("layout/layout_paywall_0".equals(tag)) {
            return new LayoutPaywallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_paywall is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTPAYWALLITEM: {
          if ("layout/layout_paywall_item_0".equals(tag)) {
            return new LayoutPaywallItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_paywall_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTREPORTAPROBLEM: {
          if ("layout/layout_report_a_problem_0".equals(tag)) {
            return new LayoutReportAProblemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_report_a_problem is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSETTINGS: {
          if ("layout/layout_settings_0".equals(tag)) {
            return new LayoutSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_settings is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null and empty arrays return early, but the result is null for every input.
    if (views == null || views.length == 0) {
      return null;
    }
    // None of these layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 means that no layout of this library carries the tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0..15.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Listing the base adapters mapper makes the merged mapper load it as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Indexed by the BR constants. These names must stay in step with BR.java whenever a variable
     * is added.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "analyticsEnabled");
      sKeys.put(2, "copyrightInfo");
      sKeys.put(3, "debug");
      sKeys.put(4, "entitlementsDescription");
      sKeys.put(5, "entitlementsTitle");
      sKeys.put(6, "hasAdvancedFilterLog");
      sKeys.put(7, "notificationEnabled");
      sKeys.put(8, "onPurchaseOptionsClicked");
      sKeys.put(9, "privacyPolicyTitle");
      sKeys.put(10, "purchaseOption");
      sKeys.put(11, "reviewer");
      sKeys.put(12, "shouldSimulateAppPurchases");
      sKeys.put(13, "twixlVersion");
      sKeys.put(14, "versionInfo");
      sKeys.put(15, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the exact root tags that getDataBinder checks, so both tables must change
     * together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/layout_paywall_0", R.layout.layout_paywall);
      sKeys.put("layout/layout_paywall_item_0", R.layout.layout_paywall_item);
      sKeys.put("layout/layout_report_a_problem_0", R.layout.layout_report_a_problem);
      sKeys.put("layout/layout_settings_0", R.layout.layout_settings);
    }
  }
}
