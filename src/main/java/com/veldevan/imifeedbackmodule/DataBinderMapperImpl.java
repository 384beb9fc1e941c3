/*
 * Resolves this module's four data binding layouts to their binding classes in both directions. A
 * layout resource id plus the inflated root view gives a new binding, and a root tag string gives
 * back the layout id. Lookups go through a local ordinal first, so the switch works on small fixed
 * numbers rather than resource ids. For layouts it does not know it returns null or 0, and
 * collectDependencies names the library mappers that are asked as well.
 */
package com.veldevan.imifeedbackmodule;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imifeedbackmodule.databinding.ActivityFaqFeedbackBindingImpl;
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackDetailBindingImpl;
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackEditBindingImpl;
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackRecordListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's data binding layouts to their binding classes (what the data binding
 * compiler writes for a module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Ordinals start at 1 because SparseIntArray.get returns 0 for a missing key, which is how
   * getDataBinder tells a foreign layout from one of these four.
   */
  private static final int LAYOUT_ACTIVITYFAQFEEDBACK = 1;

  private static final int LAYOUT_ACTIVITYFEEDBACKDETAIL = 2;

  private static final int LAYOUT_ACTIVITYFEEDBACKEDIT = 3;

  private static final int LAYOUT_ACTIVITYFEEDBACKRECORDLIST = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imifeedbackmodule.R.layout.activity_faq_feedback, LAYOUT_ACTIVITYFAQFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imifeedbackmodule.R.layout.activity_feedback_detail, LAYOUT_ACTIVITYFEEDBACKDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imifeedbackmodule.R.layout.activity_feedback_edit, LAYOUT_ACTIVITYFEEDBACKEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imifeedbackmodule.R.layout.activity_feedback_record_list, LAYOUT_ACTIVITYFEEDBACKRECORDLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id from another module gives 0 here, skips the whole block and ends in
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root inflated from one of these layouts carries its tag, such as
      // layout/activity_feedback_edit_0; a view without a tag cannot be matched to a layout
      // variant.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFAQFEEDBACK: {
          // The tag, not the layout id alone, picks the binding class; a view with the right id
          // but a different tag is refused with IllegalArgumentException rather than bound to the
          // wrong class.
          if ("layout/activity_faq_feedback_0".equals(tag)) {
            return new ActivityFaqFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_faq_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACKDETAIL: {
          if ("layout/activity_feedback_detail_0".equals(tag)) {
            return new ActivityFeedbackDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACKEDIT: {
          if ("layout/activity_feedback_edit_0".equals(tag)) {
            return new ActivityFeedbackEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACKRECORDLIST: {
          if ("layout/activity_feedback_record_list_0".equals(tag)) {
            return new ActivityFeedbackRecordListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback_record_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no case here, so even a known layout with a tagged first view ends in null; only
      // the missing-tag check has any effect.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of the tag check in getDataBinder: it maps a tag to a layout resource
    // id, with 0 for a null or unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name; SparseArray.get gives null for any other id.
    String tmpVal = InnerBrLookup.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These mappers are consulted for layouts and ids this one does not know; the list is built
    // anew on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.independent.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(1);

    static {
      brNames.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(4);

    static {
      layoutIdMap.put("layout/activity_faq_feedback_0", com.veldevan.imifeedbackmodule.R.layout.activity_faq_feedback);
      layoutIdMap.put("layout/activity_feedback_detail_0", com.veldevan.imifeedbackmodule.R.layout.activity_feedback_detail);
      layoutIdMap.put("layout/activity_feedback_edit_0", com.veldevan.imifeedbackmodule.R.layout.activity_feedback_edit);
      layoutIdMap.put("layout/activity_feedback_record_list_0", com.veldevan.imifeedbackmodule.R.layout.activity_feedback_record_list);
    }
  }
}
