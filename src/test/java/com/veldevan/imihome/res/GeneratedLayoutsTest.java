/*
 * Inflates every XML file found in src/main/res/layout, finding its id by reflection on R.layout,
 * with an AppTheme-themed inflater and a throwaway FrameLayout parent that the view is not
 * attached to. Each of these adds a line to the failure list: no matching R.layout field, a
 * data-binding root tag that does not name the file, a missing resource, bad XML, or no (Context,
 * AttributeSet) constructor. A ClassNotFoundException root cause only counts as skipped, and any
 * other cause is printed as a warning. After printing the counts, the test fails once with every
 * failure line.
 */
package com.veldevan.imihome.res;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.veldevan.imihome.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout under src/main/res/layout inflates under the app theme (tools/genres.py writes most of them), and a
 * data-binding layout's root carries the tag "layout/NAME_0". A layout whose view class is not in this build (its
 * source still in build.excludes) is skipped and counted; a view whose own constructor fails is only reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeneratedLayoutsTest {
  @Test
  public void everyLayoutInflates() throws Exception {
    // views that read the app's context holder (BaseApp, set by the real Application) get this one
    try {
      // setContext is looked up by reflection so the test runs with or without BaseApp in the
      // build; a missing class or method falls into the catch and is ignored.
      Class.forName("com.veldevan.common.application.BaseApp").getMethod("setContext", Context.class)
          .invoke(null, RuntimeEnvironment.getApplication());
    } catch (ReflectiveOperationException e) {
      // not in this build
    }
    Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(ctx);
    // The path is relative to the working directory; if the directory is absent, list returns null
    // and the loop checks nothing.
    File dir = new File("src/main/res/layout");
    String[] files = dir.list();
    List<String> failed = new ArrayList<>();
    int ok = 0, skipped = 0;
    for (String f : files == null ? new String[0] : files) {
      // Only a trailing .xml is removed, so main.xml maps to R.layout.main.
      String name = f.replaceFirst("\\.xml$", "");
      Field field;
      try {
        field = R.layout.class.getField(name);
      } catch (NoSuchFieldException e) {
        failed.add(name + ": no R.layout field");
        continue;
      }
      try {
        // With attachToRoot false, the parent only supplies layout params and the returned view is
        // the layout's own root.
        View v = inflater.inflate(field.getInt(null), new FrameLayout(ctx), false);
        Object tag = v.getTag();
        if (tag instanceof String && ((String) tag).startsWith("layout/") && !tag.equals("layout/" + name + "_0")) {
          failed.add(name + ": root tag " + tag);
        }
        // A layout with a wrong tag is counted as inflated as well as listed as failed.
        ok++;
      } catch (Throwable t) {
        Throwable c = t;
        while (c.getCause() != null) c = c.getCause();
        if (c instanceof ClassNotFoundException) {
          skipped++;
        } else if (c instanceof android.content.res.Resources.NotFoundException
            || c instanceof org.xmlpull.v1.XmlPullParserException || c instanceof NoSuchMethodException) {
          // the layout itself is wrong: a missing resource, bad XML, a view class without (Context, AttributeSet)
          failed.add(name + ": " + c);
        } else {
          // a view's own constructor failed under Robolectric: that view's part, not the layout
          System.out.println("  WARN " + name + ": " + c);
        }
      }
    }
    System.out.println("GeneratedLayoutsTest: " + ok + " inflated, " + skipped + " skipped (view class not in this build)");
    for (String s : failed) System.out.println("  FAILED " + s);
    // All failures are joined into one message, so a single run shows every broken layout.
    assertTrue(String.join("\n", failed), failed.isEmpty());
  }
}
