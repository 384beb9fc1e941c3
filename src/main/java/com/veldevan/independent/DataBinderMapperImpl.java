/*
 * Resolves this module's nine data-binding layouts to their binding classes.
 * INTERNAL_LAYOUT_ID_LOOKUP turns a layout resource id into a local index from 1 to 9;
 * getDataBinder switches on that index and checks the root view's tag string before building the
 * binding, while getLayoutId goes the other way, from tag string to resource id.
 * collectDependencies names three further mappers, so layouts outside this table can be resolved
 * by them. convertBrIdToString turns binding variable ids into names through a small lazily loaded
 * table.
 */
package com.veldevan.independent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.independent.databinding.ActivityCommShareMiListBindingImpl;
import com.veldevan.independent.databinding.ActivityDeviceShareConfirmMiBindingImpl;
import com.veldevan.independent.databinding.ActivityFaqBindingImpl;
import com.veldevan.independent.databinding.ActivityFeedbackBindingImpl;
import com.veldevan.independent.databinding.ActivityNewCommShareMiBindingImpl;
import com.veldevan.independent.databinding.ActivityShareChildrenMiListBindingImpl;
import com.veldevan.independent.databinding.ActivityShareDeviceListManagerBindingImpl;
import com.veldevan.independent.databinding.ActivityShareDeviceManagerBindingImpl;
import com.veldevan.independent.databinding.FragmentShareBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can mean
   * only "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYCOMMSHAREMILIST = 1;

  private static final int LAYOUT_ACTIVITYDEVICESHARECONFIRMMI = 2;

  private static final int LAYOUT_ACTIVITYFAQ = 3;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 4;

  private static final int LAYOUT_ACTIVITYNEWCOMMSHAREMI = 5;

  private static final int LAYOUT_ACTIVITYSHARECHILDRENMILIST = 6;

  private static final int LAYOUT_ACTIVITYSHAREDEVICELISTMANAGER = 7;

  private static final int LAYOUT_ACTIVITYSHAREDEVICEMANAGER = 8;

  private static final int LAYOUT_FRAGMENTSHARE = 9;

  /**
   * Sized for exactly the nine layouts registered in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comm_share_mi_list, LAYOUT_ACTIVITYCOMMSHAREMILIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_share_confirm_mi, LAYOUT_ACTIVITYDEVICESHARECONFIRMMI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_faq, LAYOUT_ACTIVITYFAQ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_comm_share_mi, LAYOUT_ACTIVITYNEWCOMMSHAREMI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_children_mi_list, LAYOUT_ACTIVITYSHARECHILDRENMILIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_device_list_manager, LAYOUT_ACTIVITYSHAREDEVICELISTMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_device_manager, LAYOUT_ACTIVITYSHAREDEVICEMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_share, LAYOUT_FRAGMENTSHARE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    result.add(new com.xiaomi.common.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, the resource id of activity_faq gives 3 and reaches the activity_faq case; an
    // id not in the table gives 0 and falls straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag is rejected with an exception rather than
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCOMMSHAREMILIST: {
          // The tag must equal this exact string; a tag belonging to any other layout throws
          // IllegalArgumentException naming the received tag, so a view cannot be bound with the
          // wrong binding class.
          if ("layout/activity_comm_share_mi_list_0".equals(tag)) {
            return new ActivityCommShareMiListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comm_share_mi_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICESHARECONFIRMMI: {
          if ("layout/activity_device_share_confirm_mi_0".equals(tag)) {
            return new ActivityDeviceShareConfirmMiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_share_confirm_mi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAQ: {
          if ("layout/activity_faq_0".equals(tag)) {
            return new ActivityFaqBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_faq is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWCOMMSHAREMI: {
          if ("layout/activity_new_comm_share_mi_0".equals(tag)) {
            return new ActivityNewCommShareMiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_comm_share_mi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHARECHILDRENMILIST: {
          if ("layout/activity_share_children_mi_list_0".equals(tag)) {
            return new ActivityShareChildrenMiListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_children_mi_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREDEVICELISTMANAGER: {
          if ("layout/activity_share_device_list_manager_0".equals(tag)) {
            return new ActivityShareDeviceListManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_device_list_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREDEVICEMANAGER: {
          if ("layout/activity_share_device_manager_0".equals(tag)) {
            return new ActivityShareDeviceManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_device_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHARE: {
          if ("layout/fragment_share_0".equals(tag)) {
            return new FragmentShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_share is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table; null means no binding is produced here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // A HashMap miss gives null, which is turned into 0 so callers never receive a null Integer.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never out of
    // bounds.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a missing tag still throws for a known layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check every path ends in the null return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an absent key; only id 0 is registered, so any other id,
    // including 1, gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Kept in a nested class so the table is built only on the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Loaded on the first getLayoutId call with a non-null tag; its nine entries mirror the tags
   * checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_comm_share_mi_list_0", R.layout.activity_comm_share_mi_list);
      sKeys.put("layout/activity_device_share_confirm_mi_0", R.layout.activity_device_share_confirm_mi);
      sKeys.put("layout/activity_faq_0", R.layout.activity_faq);
      sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
      sKeys.put("layout/activity_new_comm_share_mi_0", R.layout.activity_new_comm_share_mi);
      sKeys.put("layout/activity_share_children_mi_list_0", R.layout.activity_share_children_mi_list);
      sKeys.put("layout/activity_share_device_list_manager_0", R.layout.activity_share_device_list_manager);
      sKeys.put("layout/activity_share_device_manager_0", R.layout.activity_share_device_manager);
      sKeys.put("layout/fragment_share_0", R.layout.fragment_share);
    }
  }
}
