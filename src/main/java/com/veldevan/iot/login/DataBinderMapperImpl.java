/*
 * Maps the login module's three data-bound layouts to their binding classes. getDataBinder turns a
 * layout resource id into a local index through INTERNAL_LAYOUT_ID_LOOKUP, where 0 means "not
 * handled here". For a handled layout it checks that the root view's tag matches the expected
 * "layout/<name>_0" string and only then builds the matching Impl. getLayoutId does the reverse
 * lookup, from tag to resource id, and convertBrIdToString maps BR ids to their names.
 * collectDependencies returns the mappers of other modules, which the data binding runtime also
 * consults.
 */
package com.veldevan.iot.login;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.iot.login.databinding.ActivityBindAccountGuideBindingImpl;
import com.veldevan.iot.login.databinding.ModuleAccountAcitivityRegisterNewAuthBindingImpl;
import com.veldevan.iot.login.databinding.ModuleAccountAcitivitySecondVerifyBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYBINDACCOUNTGUIDE = 1;

  private static final int LAYOUT_MODULEACCOUNTACITIVITYREGISTERNEWAUTH = 2;

  private static final int LAYOUT_MODULEACCOUNTACITIVITYSECONDVERIFY = 3;

  /**
   * Maps a layout resource id to a local index from 1 to 3. SparseIntArray.get returns 0 for any
   * other id, and getDataBinder reads 0 as "not one of ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bind_account_guide, LAYOUT_ACTIVITYBINDACCOUNTGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.module_account_acitivity_register_new_auth, LAYOUT_MODULEACCOUNTACITIVITYREGISTERNEWAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.module_account_acitivity_second_verify, LAYOUT_MODULEACCOUNTACITIVITYSECONDVERIFY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 5 matches the five mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.google.DataBinderMapperImpl());
    result.add(new com.veldevan.independent.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    result.add(new com.xiaomi.common.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unmapped layout gives 0, skips the switch and ends in the null return below.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag identifies which layout produced the view, so a view without a tag cannot be
      // matched and is rejected outright.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYBINDACCOUNTGUIDE: {
          // A known layout id with the wrong tag throws instead of returning null. This keeps a
          // binding class from being attached to a view tree of a different shape.
          if ("layout/activity_bind_account_guide_0".equals(tag)) {
            return new ActivityBindAccountGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bind_account_guide is invalid. Received: " + tag);
        }
        case LAYOUT_MODULEACCOUNTACITIVITYREGISTERNEWAUTH: {
          if ("layout/module_account_acitivity_register_new_auth_0".equals(tag)) {
            return new ModuleAccountAcitivityRegisterNewAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for module_account_acitivity_register_new_auth is invalid. Received: " + tag);
        }
        case LAYOUT_MODULEACCOUNTACITIVITYSECONDVERIFY: {
          if ("layout/module_account_acitivity_second_verify_0".equals(tag)) {
            return new ModuleAccountAcitivitySecondVerifyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for module_account_acitivity_second_verify is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // None of these layouts is bound from several root views, so a known layout with a valid tag
    // still ends here with null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is treated like an unknown one and gives 0.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * This nested holder is initialised only on first access, so its table is built only when a BR
   * id is first converted.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>(3);

    static {
      sKeys.put("layout/activity_bind_account_guide_0", R.layout.activity_bind_account_guide);
      sKeys.put("layout/module_account_acitivity_register_new_auth_0", R.layout.module_account_acitivity_register_new_auth);
      sKeys.put("layout/module_account_acitivity_second_verify_0", R.layout.module_account_acitivity_second_verify);
    }
  }
}
