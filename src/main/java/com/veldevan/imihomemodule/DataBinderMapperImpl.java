/*
 * Resolves this module's one data binding layout, activity_multi_screen, to
 * ActivityMultiScreenBindingImpl, and lists the mappers of the modules it depends on.
 * getDataBinder turns the global layout id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP
 * and checks the root view's tag before building a binding. getLayoutId and convertBrIdToString
 * read static tables in nested holder classes.
 */
package com.veldevan.imihomemodule;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihomemodule.databinding.ActivityMultiScreenBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's data binding layouts to their binding classes (what the data binding
 * compiler writes for a module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMULTISCREEN = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.veldevan.imihomemodule.R.layout.activity_multi_screen, LAYOUT_ACTIVITYMULTISCREEN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown id, so a layout from outside this module yields
    // null instead of an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMULTISCREEN: {
          // The root tag must equal the key stored in layoutIdMap; any other tag throws, with the
          // received tag in the message.
          if ("layout/activity_multi_screen_0".equals(tag)) {
            return new ActivityMultiScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_multi_screen is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here binds from several root views, so a known id still returns null once the
      // tag check passes.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same value getDataBinder treats as not found.
    Integer tmpVal = InnerLayoutIdLookup.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name; any other id returns null.
    String tmpVal = InnerBrLookup.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veldevan.independent.DataBinderMapperImpl());
    result.add(new com.veldevan.kt.DataBinderMapperImpl());
    result.add(new com.xiaomi.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping the tables in nested classes means each one is built when its class is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(1);

    static {
      brNames.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(1);

    static {
      layoutIdMap.put("layout/activity_multi_screen_0", com.veldevan.imihomemodule.R.layout.activity_multi_screen);
    }
  }
}
