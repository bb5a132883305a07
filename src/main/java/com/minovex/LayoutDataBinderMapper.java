/*
 * Turns an inflated layout's view into its binding object for 21 app layouts. A static table maps
 * each R.layout id to a local index from 1 to 21. getDataBinder switches on that index, then
 * compares the view's tag with fixed strings to pick the binding class for the variant the tag
 * names, such as a w600dp or v21 layout. getLayoutId runs the other way, from tag to R.layout id,
 * and convertBrIdToString names binding variables by id; both read tables in nested classes.
 * collectDependencies chains in the base-adapters mapper from the data binding library.
 */
package com.minovex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.minovex.binding.AchieveDetailAltBinding;
import com.minovex.binding.AchieveDetailBinding;
import com.minovex.binding.AchieveEmptyListBinding;
import com.minovex.binding.AchieveItemBinding;
import com.minovex.binding.AchieveListBinding;
import com.minovex.binding.AchievementBinding;
import com.minovex.binding.CenterTitleBinding;
import com.minovex.binding.ErrorBindingImpl;
import com.minovex.binding.FbHintDialogBinding;
import com.minovex.binding.HintBindingImpl;
import com.minovex.binding.IconTextsBinding;
import com.minovex.binding.ImageCardBindingImpl;
import com.minovex.binding.ItemAchieveCardBinding;
import com.minovex.binding.ItemFooterBinding;
import com.minovex.binding.ItemRvTestBinding;
import com.minovex.binding.LoadingGifBinding;
import com.minovex.binding.LockableCardBindingImpl;
import com.minovex.binding.MainBinding;
import com.minovex.binding.RecyclerWithTitleBinding;
import com.minovex.binding.SettingsBinding;
import com.minovex.binding.SettingsBinding2;
import com.minovex.binding.ShareDialogAltBinding;
import com.minovex.binding.ShareDialogBinding;
import com.minovex.binding.SurpriseListAltBindingImpl;
import com.minovex.binding.SurpriseListBindingImpl;
import com.minovex.binding.WebPageBinding;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends DataBinderMapper  {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as not one of these layouts. Each value must stay unique, since the switch
   * uses them as case labels and equal labels do not compile.
   */
  final static int LAYOUT_ACTIVITYACHIEVE = 1;

  final static int LAYOUT_ACTIVITYMAIN = 2;

  final static int LAYOUT_ACTIVITYSETTING = 3;

  final static int LAYOUT_ACTIVITYSKINLIST = 4;

  final static int LAYOUT_ACTIVITYSKINSETTING = 5;

  final static int LAYOUT_ACTIVITYWEBVIEW = 6;

  final static int LAYOUT_COMMONTITLE = 7;

  final static int LAYOUT_DIALOGACHIEVE = 8;

  final static int LAYOUT_DIALOGFACEBOOKHINTS = 9;

  final static int LAYOUT_ITEMACHIEVECARD = 10;

  final static int LAYOUT_ITEMFOOTER = 11;

  final static int LAYOUT_ITEMRVTEST = 12;

  final static int LAYOUT_ITEMSELF = 13;

  final static int LAYOUT_ITEMTHEMEDETAILLIST = 14;

  final static int LAYOUT_LAYOUTDAILY2 = 15;

  final static int LAYOUT_LAYOUTFBHINTSCOLLECTED = 16;

  final static int LAYOUT_LAYOUTFBHINTSERROR = 17;

  final static int LAYOUT_LAYOUTFBHINTSLOADING = 18;

  final static int LAYOUT_LAYOUTSELF = 19;

  final static int LAYOUT_LAYOUTSHAREACHIEVE = 20;

  /**
   * LAYOUT_NOTIFY is the highest index, 21, which is also the number of entries in layoutIds.
   */
  final static int LAYOUT_NOTIFY = 21;

  /**
   * 21 is only the starting capacity and matches the 21 put calls below; adding a layout without
   * raising it still works, as the array grows.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(21);

  static {
    // Keys are R.layout resource ids and values are the local indices. A layout left out of this
    // table is never bound by this mapper, even if the switch has a case for it.
    layoutIds.put(R.layout.activity_achieve, LAYOUT_ACTIVITYACHIEVE);
    layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIds.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    layoutIds.put(R.layout.activity_skin_list, LAYOUT_ACTIVITYSKINLIST);
    layoutIds.put(R.layout.activity_skin_setting, LAYOUT_ACTIVITYSKINSETTING);
    layoutIds.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    layoutIds.put(R.layout.common_title, LAYOUT_COMMONTITLE);
    layoutIds.put(R.layout.dialog_achieve, LAYOUT_DIALOGACHIEVE);
    layoutIds.put(R.layout.dialog_facebook_hints, LAYOUT_DIALOGFACEBOOKHINTS);
    layoutIds.put(R.layout.item_achieve_card, LAYOUT_ITEMACHIEVECARD);
    layoutIds.put(R.layout.item_footer, LAYOUT_ITEMFOOTER);
    layoutIds.put(R.layout.item_rv_test, LAYOUT_ITEMRVTEST);
    layoutIds.put(R.layout.item_self, LAYOUT_ITEMSELF);
    layoutIds.put(R.layout.item_theme_detail_list, LAYOUT_ITEMTHEMEDETAILLIST);
    layoutIds.put(R.layout.layout_daily2, LAYOUT_LAYOUTDAILY2);
    layoutIds.put(R.layout.layout_fb_hints_collected, LAYOUT_LAYOUTFBHINTSCOLLECTED);
    layoutIds.put(R.layout.layout_fb_hints_error, LAYOUT_LAYOUTFBHINTSERROR);
    layoutIds.put(R.layout.layout_fb_hints_loading, LAYOUT_LAYOUTFBHINTSLOADING);
    layoutIds.put(R.layout.layout_self, LAYOUT_LAYOUTSELF);
    layoutIds.put(R.layout.layout_share_achieve, LAYOUT_LAYOUTSHAREACHIEVE);
    layoutIds.put(R.layout.notify, LAYOUT_NOTIFY);
  }

  /**
   * The component and view go unchanged to whichever binding constructor is chosen; the layout id
   * only selects the case.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id reads as 0, skips the switch and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    // Only values 1 to 21 are ever stored, so a positive value always hits one of the cases.
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be one of these layouts, so untagged views
      // of other layouts still get null.
      final Object tag = view.getTag();
      if(tag == null) {
        // For a registered layout a missing tag is an error, not a null result.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACHIEVE: {
          // Each tag string equals at most one branch, so the order of the w600dp and default
          // checks does not change the result; activity_setting below tests them the other way
          // round.
          if ("layout-w600dp/activity_achieve_0".equals(tag)) {
            return new AchieveDetailAltBinding(component, view);
          }
          if ("layout/activity_achieve_0".equals(tag)) {
            return new AchieveDetailBinding(component, view);
          }
          // Any other tag, e.g. layout/activity_achieve_1, throws with the received tag in the
          // message instead of returning null.
          throw new IllegalArgumentException("The tag for activity_achieve is invalid. Received: " + tag);
        }
        // Single-variant layouts accept one exact tag and throw on anything else.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new MainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new SettingsBinding(component, view);
          }
          if ("layout-w600dp/activity_setting_0".equals(tag)) {
            return new SettingsBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSKINLIST: {
          if ("layout/activity_skin_list_0".equals(tag)) {
            return new RecyclerWithTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_skin_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSKINSETTING: {
          if ("layout/activity_skin_setting_0".equals(tag)) {
            return new IconTextsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_skin_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new WebPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONTITLE: {
          if ("layout/common_title_0".equals(tag)) {
            return new CenterTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for common_title is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGACHIEVE: {
          if ("layout/dialog_achieve_0".equals(tag)) {
            return new AchievementBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_achieve is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFACEBOOKHINTS: {
          if ("layout/dialog_facebook_hints_0".equals(tag)) {
            return new FbHintDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_facebook_hints is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACHIEVECARD: {
          if ("layout/item_achieve_card_0".equals(tag)) {
            return new ItemAchieveCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_achieve_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOOTER: {
          if ("layout/item_footer_0".equals(tag)) {
            return new ItemFooterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRVTEST: {
          if ("layout/item_rv_test_0".equals(tag)) {
            return new ItemRvTestBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_rv_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSELF: {
          if ("layout/item_self_0".equals(tag)) {
            return new ImageCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_self is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTHEMEDETAILLIST: {
          if ("layout/item_theme_detail_list_0".equals(tag)) {
            return new LockableCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_theme_detail_list is invalid. Received: " + tag);
        }
        // layout_daily2, layout_self and notify also accept two tags each, and each tag yields its
        // own binding class.
        case  LAYOUT_LAYOUTDAILY2: {
          if ("layout-w600dp/layout_daily2_0".equals(tag)) {
            return new SurpriseListAltBindingImpl(component, view);
          }
          if ("layout/layout_daily2_0".equals(tag)) {
            return new SurpriseListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_daily2 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFBHINTSCOLLECTED: {
          if ("layout/layout_fb_hints_collected_0".equals(tag)) {
            return new HintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fb_hints_collected is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFBHINTSERROR: {
          if ("layout/layout_fb_hints_error_0".equals(tag)) {
            return new ErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fb_hints_error is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFBHINTSLOADING: {
          if ("layout/layout_fb_hints_loading_0".equals(tag)) {
            return new LoadingGifBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fb_hints_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSELF: {
          if ("layout/layout_self_0".equals(tag)) {
            return new AchieveEmptyListBinding(component, view);
          }
          if ("layout-w600dp/layout_self_0".equals(tag)) {
            return new AchieveListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_self is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSHAREACHIEVE: {
          if ("layout/layout_share_achieve_0".equals(tag)) {
            return new AchieveItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_share_achieve is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTIFY: {
          if ("layout-v21/notify_0".equals(tag)) {
            return new ShareDialogAltBinding(component, view);
          }
          if ("layout/notify_0".equals(tag)) {
            return new ShareDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for notify is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unregistered ids, because every case from 1 to 21 either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For a registered layout only the first view's tag is checked, and an untagged first view
    // throws. Otherwise this overload returns null for every layout id, as it has no switch.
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
    // Null gives 0 at once; 0 also means an unknown tag, so callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // The first read of InnerLayoutIdLookup.sKeys triggers that class's static initializer, so its
    // map is built on the first getLayoutId call rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the stored id; e.g. both layout/layout_self_0 and layout-w600dp/layout_self_0 return
    // R.layout.layout_self.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Reads InnerBrLookup the same way getLayoutId reads its table, building the table on first use.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 and 1 are stored, so e.g. 1 gives item and any other id gives null from
    // SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new base-adapters mapper instance is created on every call.
    result.add(new DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes keep each table from being built until a lookup first touches it.
   */
  private static class InnerBrLookup {
    /**
     * 3 is just the starting capacity; two entries are stored.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Capacity 26 rounds up to a 32-slot table with a resize threshold of 24 at the default 0.75
     * load factor, so the 25th of the 26 entries below makes the map resize once.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(26);

    static {
      // Variant tags of one layout share an R.layout id, so this reverse map loses which variant a
      // tag named; only getDataBinder tells them apart.
      sKeys.put("layout-w600dp/activity_achieve_0", R.layout.activity_achieve);
      sKeys.put("layout/activity_achieve_0", R.layout.activity_achieve);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout-w600dp/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_skin_list_0", R.layout.activity_skin_list);
      sKeys.put("layout/activity_skin_setting_0", R.layout.activity_skin_setting);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/common_title_0", R.layout.common_title);
      sKeys.put("layout/dialog_achieve_0", R.layout.dialog_achieve);
      sKeys.put("layout/dialog_facebook_hints_0", R.layout.dialog_facebook_hints);
      sKeys.put("layout/item_achieve_card_0", R.layout.item_achieve_card);
      sKeys.put("layout/item_footer_0", R.layout.item_footer);
      sKeys.put("layout/item_rv_test_0", R.layout.item_rv_test);
      sKeys.put("layout/item_self_0", R.layout.item_self);
      sKeys.put("layout/item_theme_detail_list_0", R.layout.item_theme_detail_list);
      sKeys.put("layout-w600dp/layout_daily2_0", R.layout.layout_daily2);
      sKeys.put("layout/layout_daily2_0", R.layout.layout_daily2);
      sKeys.put("layout/layout_fb_hints_collected_0", R.layout.layout_fb_hints_collected);
      sKeys.put("layout/layout_fb_hints_error_0", R.layout.layout_fb_hints_error);
      sKeys.put("layout/layout_fb_hints_loading_0", R.layout.layout_fb_hints_loading);
      sKeys.put("layout/layout_self_0", R.layout.layout_self);
      sKeys.put("layout-w600dp/layout_self_0", R.layout.layout_self);
      sKeys.put("layout/layout_share_achieve_0", R.layout.layout_share_achieve);
      sKeys.put("layout-v21/notify_0", R.layout.notify);
      sKeys.put("layout/notify_0", R.layout.notify);
    }
  }
}
