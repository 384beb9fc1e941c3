/*
 * Maps this module's four data-bound layouts to their generated binding classes. A layout resource
 * id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local constant. The root
 * view's tag must then equal the matching "layout/…_0" string before the binding is built.
 * getLayoutId does the reverse lookup from tag to resource id, convertBrIdToString turns BR ids
 * into names, and collectDependencies lists the mappers of other modules. Layouts or tags outside
 * these tables yield null or 0.
 */
package com.veldevan.imihome;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.databinding.ActivityAddHelpDeviceBindingImpl;
import com.veldevan.imihome.databinding.ActivityApScanBindingImpl;
import com.veldevan.imihome.databinding.ActivitySelectSystemWifiBindingImpl;
import com.veldevan.imihome.databinding.ActivitySplashBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYADDHELPDEVICE = 1;

  private static final int LAYOUT_ACTIVITYAPSCAN = 2;

  private static final int LAYOUT_ACTIVITYSELECTSYSTEMWIFI = 3;

  private static final int LAYOUT_ACTIVITYSPLASH = 4;

  /**
   * Capacity 4 matches the four entries put below; a new layout needs an entry here, a constant, a
   * switch case and an InnerLayoutIdLookup key.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imihome.R.layout.activity_add_help_device, LAYOUT_ACTIVITYADDHELPDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imihome.R.layout.activity_ap_scan, LAYOUT_ACTIVITYAPSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imihome.R.layout.activity_select_system_wifi, LAYOUT_ACTIVITYSELECTSYSTEMWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imihome.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0, skips the whole block and ends in return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails at once with a RuntimeException instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDHELPDEVICE: {
          // The tag must match exactly; any other tag for a known layout throws
          // IllegalArgumentException instead of trying the other cases.
          if ("layout/activity_add_help_device_0".equals(tag)) {
            return new ActivityAddHelpDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_help_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPSCAN: {
          if ("layout/activity_ap_scan_0".equals(tag)) {
            return new ActivityApScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ap_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTSYSTEMWIFI: {
          if ("layout/activity_select_system_wifi_0".equals(tag)) {
            return new ActivitySelectSystemWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_system_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns before the lookup, which is what makes views[0] below safe to
    // read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout, an untagged first view throws; a tagged one still falls through to null,
    // because this method has no case that builds a binding.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and an unknown tag give 0; the null check on tmpVal below keeps the unboxing
    // from throwing.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not registered, and that null is passed
    // straight to the caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Initial capacity 10 matches the ten mappers added below; order of addition is the order of
    // the returned list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.event.DataBinderMapperImpl());
    result.add(new com.veldevan.imifeedbackmodule.DataBinderMapperImpl());
    result.add(new com.veldevan.imihomemodule.DataBinderMapperImpl());
    result.add(new com.veldevan.independent.DataBinderMapperImpl());
    result.add(new com.veldevan.iot.login.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    result.add(new com.veldevan.mode.DataBinderMapperImpl());
    result.add(new com.veldevan.personal.DataBinderMapperImpl());
    result.add(new com.xiaomi.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Mirrors BR (0 is "_all", 1 is "viewModel") and must stay in step with it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder; each key must equal the string compared there, or
   * getLayoutId returns 0 for that layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_add_help_device_0", com.veldevan.imihome.R.layout.activity_add_help_device);
      sKeys.put("layout/activity_ap_scan_0", com.veldevan.imihome.R.layout.activity_ap_scan);
      sKeys.put("layout/activity_select_system_wifi_0", com.veldevan.imihome.R.layout.activity_select_system_wifi);
      sKeys.put("layout/activity_splash_0", com.veldevan.imihome.R.layout.activity_splash);
    }
  }
}
