/*
 * Maps layout resource ids to generated data-binding classes for the one layout this module binds,
 * layout_mock_payment_activity. getLayoutId turns a root view's tag string into a layout resource
 * id. getDataBinder maps that resource id to a local constant through the internal lookup, then
 * checks the view's tag before building the binding. collectDependencies adds the base adapters
 * mapper so its bindings can also be reached, and the BR lookup turns binding variable ids back
 * into names.
 */
package com.daltemex.sdk.upi;

import androidx.databinding.DataBindingComponent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.daltemex.sdk.upi.databinding.LayoutMockPaymentActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local index used only inside this mapper. SparseIntArray.get returns 0 for a missing key, so
   * indexes start at 1 and 0 keeps meaning "not one of ours".
   */
  private static final int LAYOUT_LAYOUTMOCKPAYMENTACTIVITY = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_mock_payment_activity, LAYOUT_LAYOUTMOCKPAYMENTACTIVITY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localizedId) {
    return InnerBrLookup.sKeys.get(localizedId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Any layout id not registered in the static block yields 0, skips the whole branch and
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTMOCKPAYMENTACTIVITY: {
          // The tag must equal the exact string stored in InnerLayoutIdLookup; a mismatched tag
          // throws instead of returning null.
          if("layout/layout_mock_payment_activity_0".equals(tag)) {
            return new LayoutMockPaymentActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_mock_payment_activity is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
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
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag maps to 0, the same value that getDataBinder treats as an unregistered
    // layout.
    return tmpVal == null ? 0 : tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 names the "_all" entry and id 1 the "data" variable; convertBrIdToString returns null
      // for any other id.
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/layout_mock_payment_activity_0", R.layout.layout_mock_payment_activity);
    }

    private InnerLayoutIdLookup() {
    }
  }
}
