/*
 * Maps this module's layout resources to generated binding classes for the data-binding runtime. A
 * layout resource id is first turned into a small local id, and the inflated root view's tag is
 * checked against the layout's tag string before the matching binding is built.
 * collectDependencies names the mappers of other modules, which handle layouts this one returns
 * null for. Two holder classes keep the id-to-name and tag-to-layout tables; by Java class-init
 * rules each is filled on its first use.
 */
package com.veldevan.personal;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.databinding.ActivityAboutBindingImpl;
import com.veldevan.personal.databinding.ActivityLicenseBindingImpl;
import com.veldevan.personal.databinding.ActivityMySettingBindingImpl;
import com.veldevan.personal.databinding.ActivityRecallAgreeBindingImpl;
import com.veldevan.personal.databinding.ActivityRecallFinalBindingImpl;
import com.veldevan.personal.databinding.ActivityServerCodeChooseBindingImpl;
import com.veldevan.personal.databinding.ActivitySettingConfigBindingImpl;
import com.veldevan.personal.databinding.ActivityUpgradleBindingImpl;
import com.veldevan.personal.databinding.ActivityUserinfoManagerBindingImpl;
import com.veldevan.personal.databinding.FragmentMyBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYLICENSE = 2;

  private static final int LAYOUT_ACTIVITYMYSETTING = 3;

  private static final int LAYOUT_ACTIVITYRECALLAGREE = 4;

  private static final int LAYOUT_ACTIVITYRECALLFINAL = 5;

  private static final int LAYOUT_ACTIVITYSERVERCODECHOOSE = 6;

  private static final int LAYOUT_ACTIVITYSETTINGCONFIG = 7;

  private static final int LAYOUT_ACTIVITYUPGRADLE = 8;

  private static final int LAYOUT_ACTIVITYUSERINFOMANAGER = 9;

  private static final int LAYOUT_FRAGMENTMY = 10;

  /**
   * The capacity of 10 matches the ten layouts put below; more layouts still work, since the array
   * grows.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_license, LAYOUT_ACTIVITYLICENSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_setting, LAYOUT_ACTIVITYMYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recall_agree, LAYOUT_ACTIVITYRECALLAGREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recall_final, LAYOUT_ACTIVITYRECALLFINAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_server_code_choose, LAYOUT_ACTIVITYSERVERCODECHOOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_config, LAYOUT_ACTIVITYSETTINGCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upgradle, LAYOUT_ACTIVITYUPGRADLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_userinfo_manager, LAYOUT_ACTIVITYUSERINFOMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my, LAYOUT_FRAGMENTMY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.google.DataBinderMapperImpl());
    result.add(new com.veldevan.imifeedbackmodule.DataBinderMapperImpl());
    result.add(new com.veldevan.independent.DataBinderMapperImpl());
    result.add(new com.veldevan.iot.login.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    result.add(new com.xiaomi.common.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id other than 0 or 1.
    return InnerBrLookup.brNameById.get(id);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.fragment_my gives 10, and the root's tag must then equal
    // "layout/fragment_my_0" to build a FragmentMyBindingImpl. An unknown layout gives 0, skips
    // the switch and returns null, leaving the layout to another mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is set on the root of the inflated layout; without it the view cannot be matched,
      // so a missing tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          // Only an exact string match is accepted; a tag from another layout throws
          // IllegalArgumentException rather than falling through to return null.
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLICENSE: {
          if ("layout/activity_license_0".equals(tag)) {
            return new ActivityLicenseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_license is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYSETTING: {
          if ("layout/activity_my_setting_0".equals(tag)) {
            return new ActivityMySettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECALLAGREE: {
          if ("layout/activity_recall_agree_0".equals(tag)) {
            return new ActivityRecallAgreeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_recall_agree is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECALLFINAL: {
          if ("layout/activity_recall_final_0".equals(tag)) {
            return new ActivityRecallFinalBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_recall_final is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVERCODECHOOSE: {
          if ("layout/activity_server_code_choose_0".equals(tag)) {
            return new ActivityServerCodeChooseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_server_code_choose is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGCONFIG: {
          if ("layout/activity_setting_config_0".equals(tag)) {
            return new ActivitySettingConfigBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPGRADLE: {
          if ("layout/activity_upgradle_0".equals(tag)) {
            return new ActivityUpgradleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_upgradle is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERINFOMANAGER: {
          if ("layout/activity_userinfo_manager_0".equals(tag)) {
            return new ActivityUserinfoManagerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_userinfo_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMY: {
          if ("layout/fragment_my_0".equals(tag)) {
            return new FragmentMyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets the same result as an unknown tag: 0.
    if (tag == null) {
      return 0;
    }
    // The null check is needed because unboxing a missing value would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.layoutIdByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so even a known layout with a tagged first view returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    /**
     * Ids must match BR: 0 is "_all" and 1 is "viewModel".
     */
    static final SparseArray<String> brNameById = new SparseArray<String>(2);

    static {
      brNameById.put(0, "_all");
      brNameById.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag checks in getDataBinder: it maps each tag string to its layout
     * resource id.
     */
    static final HashMap<String, Integer> layoutIdByName = new HashMap<String, Integer>(10);

    static {
      layoutIdByName.put("layout/activity_about_0", R.layout.activity_about);
      layoutIdByName.put("layout/activity_license_0", R.layout.activity_license);
      layoutIdByName.put("layout/activity_my_setting_0", R.layout.activity_my_setting);
      layoutIdByName.put("layout/activity_recall_agree_0", R.layout.activity_recall_agree);
      layoutIdByName.put("layout/activity_recall_final_0", R.layout.activity_recall_final);
      layoutIdByName.put("layout/activity_server_code_choose_0", R.layout.activity_server_code_choose);
      layoutIdByName.put("layout/activity_setting_config_0", R.layout.activity_setting_config);
      layoutIdByName.put("layout/activity_upgradle_0", R.layout.activity_upgradle);
      layoutIdByName.put("layout/activity_userinfo_manager_0", R.layout.activity_userinfo_manager);
      layoutIdByName.put("layout/fragment_my_0", R.layout.fragment_my);
    }
  }
}
