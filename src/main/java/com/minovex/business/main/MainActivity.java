package com.minovex.business.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.debug.log.Logger;
import com.minovex.business.ads.AdManager;
import com.minovex.App;
import com.minovex.analyze.AnalyzeTask;
import com.minovex.analyze.MainPicScanTimer;
import com.minovex.binding.MainBinding;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.pay.DailyTipsHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.ui.dialog.ColoringLinkDialog;
import com.minovex.ui.dialog.FacebookHintsDialog;
import com.tapgames.coloringtap.R;

import java.util.List;

/**
 * The main screen: a pager of tabs (library, daily, my works, optionally news) driven by the
 * bottom bar, with the tab list from MainPageTabItems. It opens the dialog a deep link asks for,
 * pops up reached achievements, runs the launch analytics and passes the drawing page's results
 * (request 13) on to its fragments.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    public static final String EXTRA_DEEPLINK = "deeplinkData";
    public static final String EXTRA_TAB = "extraTab";
    public static final String EXTRA_LIBRARY_CATEGORY = "libraryCategory";
    public static final String EXTRA_LIBRARY_CATEGORY_TAB = "libraryCategoryTab";

    /** Request code of the drawing page, started by the tab fragments and the coloring dialog. */
    public static final int REQUEST_COLOR_PAGE = 13;

    /**
     * Codes of onRewardRequest: positions in the full four-tab bar (library, daily, news, my
     * works), looked up by page type in the tabs actually configured.
     */
    private static final MainPageTabItems.MainPageType[] REQUEST_PAGES = {
            MainPageTabItems.MainPageType.PageType_Library,
            MainPageTabItems.MainPageType.PageType_Daily,
            MainPageTabItems.MainPageType.PageType_Activity,
            MainPageTabItems.MainPageType.PagetType_MyWorks
    };

    private static final int CATEGORY_RETRY_MS = 100;
    private static final int CATEGORY_MAX_RETRIES = 50;

    private MainBinding binding;
    private MainPagerAdapter pagerAdapter;
    private Handler handler;
    private int currentIndex = 0;

    private MainPicScanTimer scanTimer;
    private final AnalyzeTask analyzeTask = new AnalyzeTask();

    private ColoringLinkDialog coloringLinkDialog;
    private FacebookHintsDialog hintsDialog;

    private String pendingCategoryId;
    private int pendingCategoryTab;
    private int categoryRetries;

    private boolean exitRequested;

    /**
     * fromNotification goes as an int extra (1 or 0), so AnalyzeTask can tell it from an absent
     * extra (-1).
     */
    public static void start(Context context, boolean fromNotification, DeeplinkData deeplinkData) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification ? 1 : 0);
        if (deeplinkData != null) {
            intent.putExtra(EXTRA_DEEPLINK, deeplinkData);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings the main screen back (clearing the screens above it), shows the library tab and
     * selects the category cateId there; tab is handed to LibraryFragment.selectCategoryById.
     */
    public static void startWithLibraryCategory(Activity activity, String cateId, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        int libraryIndex = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Library);
        intent.putExtra(EXTRA_TAB, Math.max(libraryIndex, 0));
        intent.putExtra(EXTRA_LIBRARY_CATEGORY, cateId);
        intent.putExtra(EXTRA_LIBRARY_CATEGORY_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The scan timer of the hosting MainActivity, or null when the fragment is not hosted there or
     * the scan time was already reported.
     */
    public static MainPicScanTimer getMainManager(Fragment fragment) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).scanTimer;
        }
        return null;
    }

    public static void clearMainManager(Fragment fragment) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).scanTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // BaseActivity ended a launch that did not come through the splash screen.
            return;
        }
        handler = new Handler();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // ads load their groups once the config is in and this activity is set
        AdManager.attachActivity(AdManager.getSdk(), this);

        scanTimer = new MainPicScanTimer();
        scanTimer.startTiming();

        // Read before handleIntent, which removes the deeplink extra once it is handled.
        analyzeTask.readNotificationIntent(this);
        analyzeTask.start(this);

        setupTabs();
        setupWelcome();

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    private void setupTabs() {
        int count = MainPageTabItems.getCount();
        for (int i = 0; i < count; i++) {
            binding.bottomBar.addTab(MainPageTabItems.getTitleRes(i),
                    MainPageTabItems.getCheckedIconRes(i), MainPageTabItems.getNormalIconRes(i));
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // Tabs change through the bottom bar only; the library has its own swipeable pager.
        binding.viewPager.setScrollable(false);
        binding.viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                binding.bottomBar.selectTab(position, false);
            }
        });
        binding.bottomBar.setOnTabSelectedListener(this::onBottomTabSelected);
        currentIndex = binding.viewPager.getCurrentItem();
        binding.bottomBar.selectTab(currentIndex, false);
    }

    private void onBottomTabSelected(int index) {
        if (binding.viewPager.getCurrentItem() != index) {
            binding.viewPager.setCurrentItem(index, false);
        }
        currentIndex = index;
    }

    /**
     * The welcome picture covers the screen until it is tapped, when the guide asks for it.
     */
    private void setupWelcome() {
        if (GuideManager.needShowWelcome()) {
            binding.ivWelcome.setVisibility(View.VISIBLE);
            binding.ivWelcome.setOnClickListener(v -> hideWelcome());
        } else {
            binding.ivWelcome.setVisibility(View.GONE);
        }
    }

    private void hideWelcome() {
        GuideManager.setNeedShowWelcome(false);
        binding.ivWelcome.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (binding != null) {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int tab = intent.getIntExtra(EXTRA_TAB, -1);
        if (tab >= 0 && tab < MainPageTabItems.getCount()) {
            selectTabWithState(tab, false);
        }
        String categoryId = intent.getStringExtra(EXTRA_LIBRARY_CATEGORY);
        if (!TextUtils.isEmpty(categoryId)) {
            pendingCategoryId = categoryId;
            pendingCategoryTab = intent.getIntExtra(EXTRA_LIBRARY_CATEGORY_TAB, -1);
            categoryRetries = 0;
            intent.removeExtra(EXTRA_LIBRARY_CATEGORY);
            handler.post(this::applyPendingCategory);
        }
        DeeplinkData deeplinkData = intent.getParcelableExtra(EXTRA_DEEPLINK);
        if (deeplinkData != null) {
            // Handled once; a recreated activity does not open the dialog again.
            intent.removeExtra(EXTRA_DEEPLINK);
            handleDeeplink(deeplinkData);
        }
    }

    /**
     * The library fragment may not exist yet right after the pager was set up, so this retries
     * for a while.
     */
    private void applyPendingCategory() {
        if (pendingCategoryId == null || isFinishing()) {
            return;
        }
        LibraryFragment library = findFragment(LibraryFragment.class);
        if (library != null && library.getView() != null) {
            library.selectCategoryById(pendingCategoryId, pendingCategoryTab);
            pendingCategoryId = null;
        } else if (categoryRetries++ < CATEGORY_MAX_RETRIES) {
            handler.postDelayed(this::applyPendingCategory, CATEGORY_RETRY_MS);
        } else {
            Logger.d(TAG, "library not ready, category dropped: " + pendingCategoryId);
            pendingCategoryId = null;
        }
    }

    /**
     * "coloring" previews the picture, "hints" opens the hint gift; "bonus" is taken from
     * DeeplinkManager's pending link by the library, which is shown.
     */
    private void handleDeeplink(DeeplinkData data) {
        Logger.d(TAG, "deeplink " + data);
        if (data.type == null) {
            return;
        }
        switch (data.type) {
            case DeeplinkData.TYPE_COLORING:
                if (coloringLinkDialog != null && coloringLinkDialog.isShowing()) {
                    coloringLinkDialog.dismiss();
                }
                coloringLinkDialog = new ColoringLinkDialog(this, data.getId());
                coloringLinkDialog.show();
                break;
            case DeeplinkData.TYPE_HINTS:
                if (hintsDialog != null && hintsDialog.isShowing()) {
                    hintsDialog.dismiss();
                }
                hintsDialog = new FacebookHintsDialog(this, data.getId());
                hintsDialog.show();
                break;
            case DeeplinkData.TYPE_BONUS:
                int library = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Library);
                if (library >= 0) {
                    selectTabWithState(library, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (coloringLinkDialog != null) {
            coloringLinkDialog.resume();
        }
        // Pops up an achievement reached while this screen was away (e.g. on the drawing page).
        new AchievePopupManager(this, getSupportFragmentManager()).checkAchievements();
        // A subscriber's free hints of the day (the helper checks the subscription and the day).
        new DailyTipsHelper(this).tryShowDialog(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (coloringLinkDialog != null) {
            coloringLinkDialog.pause();
        }
    }

    /**
     * The current pager index (MainTabFragment compares it with its own tab index).
     */
    public int isAlive() {
        if (binding == null) {
            return currentIndex;
        }
        return binding.viewPager.getCurrentItem();
    }

    /**
     * Shows the tab at index in both the pager and the bottom bar.
     */
    public void selectTabWithState(int index, boolean smoothScroll) {
        if (binding == null || index < 0 || index >= MainPageTabItems.getCount()) {
            return;
        }
        currentIndex = index;
        binding.bottomBar.selectTab(index, false);
        if (binding.viewPager.getCurrentItem() != index) {
            binding.viewPager.setCurrentItem(index, smoothScroll);
        }
    }

    /**
     * A page asks for another tab: 1 the daily tab, 3 my works (see REQUEST_PAGES). A page the
     * tabs do not include is ignored.
     */
    public void onRewardRequest(int code) {
        if (code < 0 || code >= REQUEST_PAGES.length) {
            return;
        }
        int index = MainPageTabItems.indexOf(REQUEST_PAGES[code]);
        if (index >= 0) {
            selectTabWithState(index, false);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findFragment(Class<T> cls) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Results of the drawing page (request 13) were started from the activity, so they arrive
     * here and go on to every page fragment and to the coloring dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COLOR_PAGE) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (coloringLinkDialog != null) {
            coloringLinkDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back on the main screen leaves the app: with "completeExit" (the default) the process ends
     * once the activity is gone, otherwise the task only moves to the background.
     */
    @Override
    public void onBackPressed() {
        if (binding != null && binding.ivWelcome.getVisibility() == View.VISIBLE) {
            hideWelcome();
            return;
        }
        App app = App.getInstance();
        if (app != null && app.isCompleteExit()) {
            exitRequested = true;
            finish();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        analyzeTask.stop();
        if (coloringLinkDialog != null) {
            coloringLinkDialog.releaseLibrary();
            if (coloringLinkDialog.isShowing()) {
                coloringLinkDialog.dismiss();
            }
        }
        if (hintsDialog != null && hintsDialog.isShowing()) {
            hintsDialog.dismiss();
        }
        super.onDestroy();
        if (exitRequested && isFinishing()) {
            App.getInstance().exitApp();
        }
    }
}
