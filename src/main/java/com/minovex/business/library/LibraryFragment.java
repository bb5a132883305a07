/*
 * Builds and runs the library tab: a pager of category gallery pages with a bonus page inserted, a
 * banner carousel, and a free-hints button. Categories arrive through the CategoryRepository
 * callbacks and are turned into pager items by setupCategories, which also sets dataLoaded.
 * Banners start as local defaults and are replaced when BannerLoader reports results. The
 * visibleToUser flag (set by onResult) and the fragment's resumed state together decide when the
 * analytics timers run, when the preview controller's pendingRunnable may fire, and when
 * PackRepository changes are followed. Listeners and loaders set up in bindViews and onViewCreated
 * are released in onDestroyView and onDestroy.
 */
package com.minovex.business.library;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.FirstUserTracker;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.daily.util.DateChangeWatcher;
import com.minovex.business.shop.ShopNavigator;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.freeHint.FreeHintController;
import com.minovex.business.freeHint.HintListener;
import com.minovex.business.freeHint.HintListenerHub;
import com.minovex.business.library.banner.BannerFactory;
import com.minovex.business.library.banner.BannerHolder;
import com.minovex.business.library.banner.BannerList;
import com.minovex.business.library.banner.BannerPagerAdapter;
import com.minovex.business.library.banner.LibraryBanner;
import com.minovex.business.library.banner.LibraryBannerGlideImageLoader;
import com.minovex.business.library.banner.bean.BannerBean;
import com.minovex.business.library.banner.bean.DailyHintWaitBannerBean;
import com.minovex.business.library.banner.bean.DailyHintsBannerBean;
import com.minovex.business.library.banner.bean.DataBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.business.library.bonus.BonusFragment;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.business.self.mywork.LoadWorksTask;
import com.minovex.business.self.mywork.MyWorkItem;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.CountdownFormatter;
import com.minovex.common.util.FacebookShare;
import com.minovex.common.util.GooglePlayUtils;
import com.minovex.common.util.Result;
import com.minovex.common.util.TextureSizes;
import com.minovex.crash.CrashReporter;
import com.minovex.data.banner.BannerData;
import com.minovex.data.banner.BannerItem;
import com.minovex.data.banner.BannerLink;
import com.minovex.data.banner.BannerLoader;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.pack.PackRepository;
import com.minovex.data.pack.PictureHolder;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.ui.dialog.ErrorToast;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tapgames.coloringtap.R;

import com.debug.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Library tab of the main screen. It hosts one gallery page per visible category plus a banner
 * carousel and a free-hints button. It is told through onResult when it becomes the primary tab,
 * through the loader callbacks when banners and categories arrive, and through onBannerClick when a
 * banner is tapped.
 */
public class LibraryFragment extends MainTabFragment implements BooleanCallback, BannerLoader.BannerLoadCallback, CategoryRepository.CategoryListener, com.youth.banner.listener.OnBannerListener<com.youth.banner.loader.BannerViewHolder> {
    private AppBarLayout appBar;
    private CoordinatorLayout rootLayout;
    private LibraryBanner libraryBanner;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Backs pagerAdapter. setupCategories clears and refills it in place and then calls
     * notifyDataSetChanged, so the adapter object never changes.
     */
    private FragmentPagerItems pagerItems;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;
    /**
     * Holds one entry per pager page, in the same order as pagerItems. Each entry is the category
     * tag (not the shown name), plus "bonus" at index 3. It is used only as an analytics label for
     * a page.
     */
    private List<String> tabTitles;
    /**
     * Holds one category id per pager page, in the same order as pagerItems, with "bonus" at index
     * 3. It stays null until the first non-empty setupCategories. selectCategoryById and
     * jumpToCategory search it to turn an id into a page index.
     */
    private List<String> tabKeys;
    /**
     * True while onResult last reported this tab as primary. runPendingRunnable and the
     * data-change subscription need it together with isResumed().
     */
    private boolean visibleToUser;

    /**
     * Created lazily by ensureThemeLoader on the first non-empty PackRepository update. It is kept
     * until the view is destroyed.
     */
    private LibraryPreviewController themeLoader;
    /**
     * Created only when loadLastDrawn finds the saved work whose id was stored under
     * "last_img_draw_change_id".
     */
    private ContinueDrawController worksPromptHelper;

    private View progressBar;
    private BannerLoader bannerLoader;
    private BannerList bannerData;
    private boolean inMultiWindow;
    /**
     * Pairs each start of the show analytics (logShow, startLibLoad, startTimer) with exactly one
     * stop. onResult and onResume start them only when false; onResult(false) and onPause stop
     * them only when true.
     */
    private boolean analyticsStarted;
    /**
     * Makes ensureBannerLoader run once per fragment instance. It is never reset, so a recreated
     * view does not start a second load.
     */
    private boolean bannerInitialized = false;
    private LoadWorksTask historyTask;
    private String lastDrawChangeId;
    private DailyRewardState changeNotifier;
    private Disposable loadSubscription;
    private HintListener hintListener;
    /**
     * A callback handed back by the preview controller. It is held here until the fragment is both
     * resumed and visible, then run once and cleared.
     */
    private Runnable pendingRunnable;
    private DateChangeWatcher dailyChangeScheduler;
    private DailyRewardState.ClaimListener changeListener;

    /**
     * Handed to DateChangeWatcher, which runs it when it detects a date change.
     */
    private Runnable dailyChangeRunnable = this::processDailyChange;

    private View retryView;
    private ConstraintLayout freeHintsLayout;
    private TextView freeHintsText;
    private ImageView hintGifView;
    /**
     * Counts taps on the retry button. retryLogged limits the list-start report to the first
     * retry.
     */
    private int retryCount = 0;
    private boolean retryLogged = false;
    /**
     * Index of the tab view currently marked selected, or -1 before any selection, so
     * updateTabSelection knows which view to unselect.
     */
    private int selectedTabIndex = -1;
    /**
     * Time of the last accepted openDirect call, used for the 1500 ms debounce.
     */
    private long lastClickTime;
    /**
     * Set to false just before a programmatic setCurrentItem. onPageSelected reads it to skip
     * user-click analytics and then sets it back to true.
     */
    private boolean fromUser = true;
    /**
     * True once a non-empty category list has been accepted. Later onSuccess/onFailure calls are
     * ignored while it is set, and visibility changes use it to decide whether to follow pack
     * changes.
     */
    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The watcher gets the daily-change runnable and a per-tick time callback. The callback
        // rewrites the gift banner's countdown. bannerData is already set here because bindViews
        // assigns it first.
        dailyChangeScheduler = new DateChangeWatcher(this, dailyChangeRunnable, new DateChangeWatcher.TimeListener() {
            @Override
            public void onTime(int hour, int minutes, int seconds) {
                updateGiftBanner(hour, minutes, seconds);
            }
        });
        // The stored id is removed right after it is read, so a given stored value triggers the
        // continue-drawing lookup at most once, even if the view is recreated.
        lastDrawChangeId = PrefUtils.getString("last_img_draw_change_id", null);
        PrefUtils.remove("last_img_draw_change_id");
        if (!TextUtils.isEmpty(lastDrawChangeId)) {
            // The saved work is looked up only when ColorWorkStore has no info file for that id.
            if (!ColorWorkStore.hasInfoFile(lastDrawChangeId)) {
                loadLastDrawn(lastDrawChangeId);
            }
        }
    }

    /**
     * Finds the GIFT banner in the current banner list. Only when it is a GiftBannerBean is its
     * countdown text replaced and the banner re-bound. For example, 1 h 5 min 9 s is passed to
     * CountdownFormatter and the result is stored as a string. Other banner types are left
     * untouched.
     */
    private void updateGiftBanner(int hour, int minutes, int seconds) {
        LocalBannerBean bannerBean = bannerData.findBanner(LocalBannerBean.BannerType.GIFT);
        if (bannerBean instanceof GiftBannerBean) {
            GiftBannerBean giftBanner = (GiftBannerBean) bannerBean;
            giftBanner.countdown = CountdownFormatter.formatCountdown(hour, minutes, seconds).toString();
            libraryBanner.setBannerData(bannerBean);
        }
    }

    /**
     * Called with true when this tab becomes primary and false when it stops being primary. On
     * true it starts analytics (if resumed), runs any pending preview action, follows pack changes
     * once data exists, and shows the continue-drawing prompt. On false it stops analytics and
     * hides both popups. It also registers or unregisters the date watcher to match.
     */
    @Override
    public void onResult(boolean result) {
        Logger.info("LibraryFragment", "onSetPrimary " + result);
        if (result) {

            // Analytics start here only if the fragment is already resumed. Otherwise onResume
            // starts them, because visibleToUser will be true by then.
            if (isResumed()) {
                if (!analyticsStarted) {
                    PbnAnalyze.Library2.logShow();
                    ShowRateAnalyze.startLibLoad();
                    FirstUserTracker.startTimer();
                    analyticsStarted = true;
                }
            }

            // Must be set before runPendingRunnable, which returns early while visibleToUser is
            // false.
            visibleToUser = true;
            if (dataLoaded) {
                runPendingRunnable();
                // The subscription is posted to the handler rather than made inline.
                // subscribeDataChanges disposes any earlier subscription, so repeated calls leave
                // only one active.
                handler.post(this::subscribeDataChanges);
            }
            if (worksPromptHelper != null) {
                worksPromptHelper.setAutoShow(true);
                worksPromptHelper.showContinueDrawDefault();
            }
        } else {
            if (analyticsStarted) {
                ShowRateAnalyze.stopLibLoad();
                FirstUserTracker.pauseTimer();
                analyticsStarted = false;
            }

            if (themeLoader != null) {
                themeLoader.hidePopup();
            }
            if (worksPromptHelper != null) {
                worksPromptHelper.dismissPopup();
            }
        }

        if (result) {
            if (dailyChangeScheduler != null) {
                // The watcher first checks for a date change and pushes the current time before
                // registering for further ticks. onResume uses the same order.
                dailyChangeScheduler.checkDateChanged();
                dailyChangeScheduler.notifyTime();
                dailyChangeScheduler.register();
            }
        } else {
            if (dailyChangeScheduler != null) {
                dailyChangeScheduler.unregister();
            }
        }

        // Covers the false case. The true case was already set above so the pending action could
        // run.
        visibleToUser = result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is stopped in onPause and restarted here.
        if (libraryBanner != null) {
            libraryBanner.startAutoPlay();
        }
        if (visibleToUser) {
            if (!analyticsStarted) {
                PbnAnalyze.Library2.logShow();
                ShowRateAnalyze.startLibLoad();
                FirstUserTracker.startTimer();
                analyticsStarted = true;
            }
        }

        // Same gate as in onResult: both the data and the visible state are required before the
        // pending preview action runs and pack changes are followed.
        if (dataLoaded && visibleToUser) {
            runPendingRunnable();
            subscribeDataChanges();
        }

        // This registration happens even when the tab is not primary. It is undone by onPause or
        // by onResult(false).
        if (dailyChangeScheduler != null) {
            dailyChangeScheduler.checkDateChanged();
            dailyChangeScheduler.notifyTime();
            dailyChangeScheduler.register();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: stops banner autoplay, closes the analytics period if one is open, and
        // unregisters the date watcher.
        if (libraryBanner != null) {
            libraryBanner.stopAutoPlay();
        }
        if (analyticsStarted) {
            ShowRateAnalyze.stopLibLoad();
            FirstUserTracker.pauseTimer();
            analyticsStarted = false;
        }
        if (dailyChangeScheduler != null) {
            dailyChangeScheduler.unregister();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases everything tied to the view: the banner load, the carousel, the pack
        // subscription, the preview load and the continue-drawing prompt.
        if (bannerLoader != null) {
            bannerLoader.cancel();
        }
        if (libraryBanner != null) {
            libraryBanner.releaseBanner();
        }
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }

        if (themeLoader != null) {
            themeLoader.cancelLoad();
        }
        if (worksPromptHelper != null) {
            worksPromptHelper.release();
        }

        // Detaching from the category repository and the hint hub keeps their later callbacks from
        // reaching views that no longer exist. The hint listener removed here is the one added in
        // bindViews.
        CategoryRepository.getInstance().removeListener(this);
        CategoryRepository.getInstance().cancelRequests();
        HintListenerHub.getInstance().getListeners().remove(hintListener);

        if (dailyChangeScheduler != null) {
            dailyChangeScheduler.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the daily claim listener from changeNotifier if one was added. The watcher is
        // stopped a second time, and the last-work task is cancelled with interruption.
        toggleDailyListener(false);
        if (dailyChangeScheduler != null) {
            dailyChangeScheduler.stop();
        }
        if (historyTask != null) {
            historyTask.cancel(true);
        }
    }


    private void loadLastDrawn(String drawId) {
        // Any running lookup is cancelled before a new one starts, so only the latest callback can
        // create the prompt.
        if (historyTask != null) {
            historyTask.cancel(true);
        }
        // The callback scans the loaded works for the first one whose workName equals drawId. It
        // creates the continue-drawing controller for that item and loads its thumbnail. With no
        // match, nothing happens.
        historyTask = new LoadWorksTask(new Consumer<LoadWorksTask.WorksResult>() {
            @Override
            public void accept(LoadWorksTask.WorksResult result) {
                for (MyWorkItem item : result.works) {
                    if (TextUtils.equals(item.workName, drawId)) {
                        ensureWorksHelper(item);
                        worksPromptHelper.loadThumbnail(drawId);
                        break;
                    }
                }
            }
        });
        // Runs on the shared AsyncTask thread pool instead of the default serial executor.
        historyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        super.clearPendingAction(entity);
        // After the base handling, the show is recorded as coming from a banner. An ActionEntity
        // with the current time, the image id and type 4 is stored. subscribe() is called with no
        // observers, so nothing here waits for the insert.
        ShowRateAnalyze.beginShow(entity.getId(), ShowRateAnalyze.ShowFrom.BANNER, null);
        ActionEntity actionEntity = new ActionEntity();
        actionEntity.setTime(System.currentTimeMillis());
        actionEntity.setImgId(entity.getId());
        actionEntity.setType(4);
        ColorImageRepo.getInstance().insertClassify(actionEntity).subscribe();
    }


    public void selectTab(int index) {
        if (viewPager != null) {
            // Marks the coming page change as programmatic, so onPageSelected skips the user-click
            // analytics.
            fromUser = false;
            viewPager.setCurrentItem(index);
        }

    }

    /**
     * Finds cateId in tabKeys. Because tabKeys is built in step with the pager, its index is the
     * page position. For example, with tabKeys [a, b, c, bonus, d], "d" gives index 4; the
     * matching tabTitles entry is logged as the shown category and page 4 is selected. An unknown
     * id changes nothing.
     */
    public void selectCategoryById(String cateId, int tab) {
        if (viewPager != null && tabKeys != null) {
            int index = 0;
            for (String key : tabKeys) {
                if (key.equals(cateId)) {
                    fromUser = false;
                    ShowRateAnalyze.setShowCategory(tab, tabTitles.get(index));
                    viewPager.setCurrentItem(index);
                    break;
                }
                index++;
            }

        }
    }


    /**
     * Binds the views and builds an empty pager. It wires the page, tab and hint listeners, hides
     * the content behind the progress bar, then starts the category load and the banner setup.
     */
    private void bindViews(View view) {
        appBar = view.findViewById(R.id.appbar);
        rootLayout = (CoordinatorLayout) view.findViewById(R.id.rootLayout);
        libraryBanner = (LibraryBanner) view.findViewById(R.id.bannerLayout);
        progressBar = view.findViewById(R.id.progressBar);
        freeHintsLayout = view.findViewById(R.id.get_free_hints);
        freeHintsText = view.findViewById(R.id.tv_free_hints);
        hintGifView = view.findViewById(R.id.iv_gif_free_hints);
        hintGifView.setImageDrawable(getResources().getDrawable(R.drawable.img_hint_collect_gif));

        pagerItems = FragmentPagerItems.with(getContext()).create();
        tabTitles = new ArrayList<>();
        // The pager adapter wraps pagerItems, which is still empty here. setupCategories fills it
        // later.
        pagerAdapter = new BannerPagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tableLayout);

        ShopNavigator.bindShop(this, view);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // fromUser is read here for the analytics and then set back to true at the end, so
                // the next change counts as a user change unless another programmatic call clears
                // it first.
                ShowRateAnalyze.clearShowCategoryIf(fromUser);
                ErrorToast.dismissInstance();
                CrashReporter.addLibraryEvent();
                if (fromUser) {
                    PbnAnalyze.Library2.clickCustom(tabTitles.get(position));
                }
                // Moves the selected state between the custom tab views, which carry ids of
                // position + 3000.
                updateTabSelection(position);
                fromUser = true;
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping the tab that is already current refreshes that page and expands the app bar
        // instead of switching.
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                if (position == viewPager.getCurrentItem()) {
                    refresh();
                }
            }
        });
        // The listener is kept in hintListener so onDestroyView can remove it from the hub. Each
        // callback first checks that the fragment is attached and its activity is still alive.
        HintListenerHub.getInstance().addListener(hintListener = new HintListener() {
            @Override
            public void onHintCount(int hintCount) {
                if (!isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                // Updates the variant-C banner text by count: 1 and 3 turn the plan text on with
                // an empty string; 2, 4, 6 and 8 turn it off with null. Any other count leaves the
                // banner as it is.
                switch (hintCount) {
                    case 1:
                    case 3:
                        updateDailyHintsText(true, "");
                        break;
                    case 2:
                    case 4:
                        updateDailyHintsText(false, null);
                        break;
                    case 6:
                    case 8:
                        updateDailyHintsText(false, null);
                        break;
                    default:
                }


                boolean isCnServer = "cn".equals("gp");
                if (isCnServer) {
                    return;
                }

                // The show event is logged each time the button changes from hidden to visible.
                // Later callbacks while it stays visible do not log again.
                if (freeHintsLayout.getVisibility() != View.VISIBLE) {
                    PbnAnalyze.LibraryScreen.logDailyHintsShow();
                    freeHintsLayout.setVisibility(View.VISIBLE);
                }
                // Picks the button image and text by count. 1 shows the text without changing it
                // and 3 hides it. 4 shows the congratulation string and 8 hides the text. 2 and 6
                // load the image as an animated GifDrawable, and 2 also shows the free-hints
                // string. Other counts leave the button as it is.
                switch (hintCount) {
                    case 1:
                        hintGifView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                        freeHintsText.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        freeHintsText.setVisibility(View.GONE);
                        hintGifView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                        break;
                    case 4:
                    case 8:

                        hintGifView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                        if (4 == hintCount) {
                            freeHintsText.setVisibility(View.VISIBLE);
                            freeHintsText.setText(R.string.pbn_main_banner_btn_congratas);
                        } else {
                            freeHintsText.setVisibility(View.GONE);
                        }

                        break;
                    case 2:
                    case 6:
                        try {
                            // The GifDrawable constructor can throw IOException. When it does, the
                            // earlier image stays and only the text is updated.
                            GifDrawable drawable = new GifDrawable(getActivity().getResources(), R.drawable.img_hint_collect_gif);
                            hintGifView.setImageDrawable(drawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (hintCount == 2) {
                            freeHintsText.setVisibility(View.VISIBLE);
                            freeHintsText.setText(R.string.pbn_main_banner_btn_free_hints);
                        } else {
                            freeHintsText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlanChanged(String plan) {

                if (freeHintsText.getVisibility() != View.VISIBLE) {
                    freeHintsText.setVisibility(View.VISIBLE);
                }
                freeHintsText.setText(plan);
                updateDailyHintsText(true, plan);
            }

            @Override
            public void onHintStatus(int totalHints) {
                updateDailyHintsCount(totalHints);
            }
        });
        FreeHintController.getInstance(getActivity()).start();

        freeHintsLayout.setOnClickListener(this::onFreeHintsClick);
        // Content stays hidden behind the progress bar until setupCategories calls
        // showLoading(false).
        viewPager.setVisibility(View.INVISIBLE);
        appBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        // The listener is added before the load starts, so results reach onSuccess/onFailure even
        // if they are delivered during loadCategories itself.
        CategoryRepository.getInstance().addListener(this);
        CategoryRepository.getInstance().loadCategories(3, false);
        // The default banner list is what onLocalLoaded shows when no banner data is available.
        bannerData = BannerFactory.createDefaultBanners();
        setupBannerMode();

        // changeNotifier must exist before toggleDailyListener(true), which adds the listener to
        // it.
        changeNotifier = new DailyRewardState();

        toggleDailyListener(true);


    }

    private void onFreeHintsClick(View view) {
        PbnAnalyze.LibraryScreen.logDailyHintsClick();
        FreeHintController.getInstance(getActivity()).openPlan();
    }

    /**
     * Asks the pager's adapter for the fragment at tabIndex and refreshes it only if it is a
     * BaseFragment. A null adapter or another page type is skipped.
     */
    private void refreshTabFragment(int tabIndex) {
        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter adapter = (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) viewPager.getAdapter();
        if (adapter != null) {
            Fragment fragment = adapter.getPage(tabIndex);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).refresh();
            }
        }
    }

    /**
     * Only acts when the "getdailyhints" A/B value is "c" (the default is "a"). It updates the
     * DAILYHINTS_C banner's showPlan flag and plan text, then re-binds it. The found bean is cast
     * to DailyHintWaitBannerBean.
     */
    private void updateDailyHintsText(boolean value, String str) {
        boolean isC = "c".equals(ABTestManager.getInstance().getString("getdailyhints", "a"));
        if (isC && bannerData != null) {
            LocalBannerBean dailyHintsBean = bannerData.findBanner(LocalBannerBean.BannerType.DAILYHINTS_C);
            if (dailyHintsBean != null) {
                DailyHintWaitBannerBean dailyHintWaitBannerBean = (DailyHintWaitBannerBean) dailyHintsBean;
                dailyHintWaitBannerBean.showPlan = value;
                dailyHintWaitBannerBean.planText = str;
                libraryBanner.setBannerData(dailyHintsBean);
            }
        }
    }

    /**
     * Only acts when the "getdailyhints" A/B value is "b". The DAILYHINTS_B banner is re-bound
     * only when the count differs. For example, if it stores 2, a total of 2 does nothing, while a
     * total of 3 stores 3 and re-binds.
     */
    private void updateDailyHintsCount(int totalHints) {
        boolean isB = "b".equals(ABTestManager.getInstance().getString("getdailyhints", "a"));
        if (isB) {
            LocalBannerBean dailyHintsBean = bannerData.findBanner(LocalBannerBean.BannerType.DAILYHINTS_B);

            if (dailyHintsBean != null) {
                DailyHintsBannerBean dailyHintsBannerBean = (DailyHintsBannerBean)dailyHintsBean;
                if (dailyHintsBannerBean.hintCount!=totalHints){
                    dailyHintsBannerBean.hintCount = totalHints;
                    libraryBanner.setBannerData(dailyHintsBean);
                }
            }
        }
    }

    /**
     * Tab views are found by id position + 3000, the id given in createTabView. For example,
     * moving from page 1 to page 4 selects the view with id 3004 and unselects 3001. The new
     * position is then remembered as selectedTabIndex.
     */
    private void updateTabSelection(int position) {
        LibraryTabLayoutItem selectedItem = tabLayout.findViewById(position + 3000);
        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }
        if (selectedTabIndex != -1) {
            LibraryTabLayoutItem unSelectItem = tabLayout.findViewById(selectedTabIndex + 3000);
            if (unSelectItem != null) {
                unSelectItem.setSelected(false);
            }
        }

        selectedTabIndex = position;

    }

    /**
     * On API 24 and above, multi-window mode hides the carousel and skips the banner load.
     * Full-screen mode starts the loader, shows the carousel and expands the app bar. Below API 24
     * the loader starts without touching visibility. A null activity leaves the banners unloaded.
     */
    private void setupBannerMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            inMultiWindow = activity.isInMultiWindowMode();
            if (inMultiWindow) {
                libraryBanner.setVisibility(View.GONE);

            } else {

                ensureBannerLoader();
                libraryBanner.setVisibility(View.VISIBLE);
                appBar.setExpanded(true, true);
            }
        } else {
            inMultiWindow = false;
            ensureBannerLoader();
        }


    }

    private void subscribeDataChanges() {
        // Only one pack-change subscription exists at a time. The old one is disposed before the
        // new one is made, and onDestroyView disposes the last one.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        loadSubscription = PackRepository.getInstance().observeChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onDataUpdate)
                .subscribe();
    }

    /**
     * Result.NONE emissions are ignored. Other emissions re-read the current pictures, and a
     * non-empty list is passed to the preview controller.
     */
    private void onDataUpdate(Result r) throws Exception {
        if (r == Result.NONE) {
            return;
        }
        List<PictureHolder> holders = PackRepository.getInstance().getPictures();
        if (!holders.isEmpty()) {
            refreshThemeList(holders);
        }
    }

    private void refreshThemeList(List<PictureHolder> holders) {
        ensureThemeLoader();
        // The controller gives back a runnable instead of acting at once. setPendingRunnable
        // stores it and runs it only when the tab is resumed and visible.
        themeLoader.loadPreview(holders, runnable -> {

            setPendingRunnable(runnable);
        });


    }

    private void setPendingRunnable(Runnable runnable) {
        // A new runnable replaces one that has not run yet, so at most the latest one ever runs.
        pendingRunnable = runnable;
        runPendingRunnable();
    }

    /**
     * Runs the stored action only when it exists, the fragment is resumed and the tab is visible.
     * Otherwise it is kept for the next onResume or onResult(true). It is cleared after running,
     * so it runs once.
     */
    private void runPendingRunnable() {
        if (pendingRunnable == null) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!visibleToUser) {
            return;
        }

        pendingRunnable.run();
        pendingRunnable = null;
    }

    /**
     * Created once, with the root layout and the shared handler. Its callback opens JigsawActivity
     * while a context is still attached. A null activity leaves it uncreated.
     */
    private void ensureThemeLoader() {
        if (themeLoader != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        themeLoader = new LibraryPreviewController(activity, rootLayout, handler,
                () -> {
            openJigsaw();
        });

    }

    private void openJigsaw() {
        if (getContext() != null) {
            JigsawActivity.start(getContext());
        }
    }

    /**
     * Created once, for the work found by loadLastDrawn. Its auto-show flag starts as the current
     * visibility, and onResult(true) later sets it to true.
     */
    private void ensureWorksHelper(MyWorkItem item) {
        if (worksPromptHelper != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        worksPromptHelper = new ContinueDrawController(activity, rootLayout, handler, item, new ContinueDrawController.ContinueDrawListener() {
        });
        worksPromptHelper.setAutoShow(visibleToUser);
    }


    /**
     * One-shot: the flag is set before anything else, so later calls return at once. The load is
     * posted with zero delay, so it starts on a later handler turn, after bindViews has finished.
     */
    private void ensureBannerLoader() {
        if (bannerInitialized) {
            return;
        }

        bannerInitialized = true;
        bannerLoader = new BannerLoader(getActivity(), handler);
        handler.postDelayed(this::startBannerLoad, 0);
    }

    /**
     * Run by the date watcher when the date changes. It only writes a log line.
     */
    private void processDailyChange() {
        Log.i("cml", "processDailyChange");
    }


    /**
     * This fragment is the callback, so results come back through onLocalLoaded and
     * onRemoteLoaded.
     */
    private void startBannerLoad() {
        bannerLoader.load(this);
    }

    /**
     * Shows or hides the retry panel. It does nothing when the fragment is detached or has no
     * activity. The panel is inflated once and reused. It is added centered into the root layout
     * when shown and removed from it when hidden, and the app bar and pager are switched the
     * opposite way.
     */
    private void showRetryView(boolean visible) {
        Logger.debug("LibraryFragment", "showRetryView " + visible);
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (visible) {
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, rootLayout, false);
            }
            if (retryView.getParent() == null) {
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = 0;
                rootLayout.addView(retryView, layoutParams);
                // The typeface and the click listener are set only when the panel is newly added.
                // A panel that is already attached keeps its earlier setup.
                applyTypeface((TextView) retryView.findViewById(R.id.tv_retry_tips));
                retryView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClick);
            }
            appBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        } else {
            if (retryView != null && retryView.getParent() != null) {
                rootLayout.removeView(retryView);
            }
            appBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }

    }

    private void onRetryClick(View v) {
        performRetry();
    }

    /**
     * Each tap counts a retry. After the increment retryCount is at least 1, so the list-start
     * report is sent on the first retry and retryLogged blocks it afterwards. Outstanding category
     * requests are cancelled before the reload, so an older response cannot take the place of the
     * new one.
     */
    private void performRetry() {
        retryCount++;
        Logger.debug("LibraryFragment", "performRetry");
        if (!retryLogged && retryCount >= 1) {
            ListRequestAnalyze.reportListStart();
            retryLogged = true;
        }
        showRetryView(false);
        showLoading(true);
        boolean noCache;
        // When diagnosis is not wanted, the reload skips the cache and diagnosis is switched off.
        // Otherwise the cache may be used.
        if (!ListRequestAnalyze.shouldDiagnose()) {
            noCache = true;
            ListRequestAnalyze.disabled = true;
        } else {
            noCache = false;
        }
        CategoryRepository.getInstance().cancelRequests();
        CategoryRepository.getInstance().loadCategories(3, noCache);
    }

    /**
     * Switches between the progress bar and the content. Showing one hides the other two views.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            viewPager.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the category list into pager pages. A null or empty list clears dataLoaded and shows
     * the retry panel. Otherwise the pages, titles and keys are rebuilt in parallel, skipping
     * hidden categories. The bonus page is inserted at index 3, then the tabs are rebuilt and
     * bound.
     */
    private void setupCategories(List<CategoryEntity> list) {
        showLoading(false);
        if (list == null || list.isEmpty()) {
            dataLoaded = false;
            showLoading(false);
            showRetryView(true);
            return;
        }
        dataLoaded = true;
        showLoading(false);
        showRetryView(false);
        pagerItems.clear();
        tabTitles.clear();
        if (tabKeys == null) {
            tabKeys = new ArrayList<>();
        } else {
            tabKeys.clear();
        }

        int position = 0;
        for (CategoryEntity category : list) {
            if (category.isHidden()) {
                continue;
            }
            Bundle args = new Bundle();
            args.putParcelable("data", category);
            // "index" is the category's place among visible categories before the bonus insert. So
            // pages after the bonus have an index one less than their pager position; for example,
            // the fourth visible category has index 3 but ends up at position 4.
            args.putInt("index", position);
            pagerItems.add(FragmentPagerItem.of(category.getName(), LibraryGalleryFragment.class, args));
            tabTitles.add(category.getTag());
            tabKeys.add(category.getId());
            position++;
        }

        // add the bonus tab at position 3
        if (pagerItems.size() >= 3) {
            String bonusTitle = getResources().getString(R.string.pbn_title_cate_bonus);
            pagerItems.add(3, FragmentPagerItem.of(bonusTitle, BonusFragment.class));
            tabTitles.add(3, "bonus");
            tabKeys.add(3, "bonus");
        }

        pagerItems.size();

        // Each tab view gets id position + 3000 so updateTabSelection can find it later. The tab
        // whose title equals the theme title string also gets a flower icon.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LibraryTabLayoutItem view = (LibraryTabLayoutItem) LayoutInflater.from(getContext()).inflate(R.layout.item_indicator_view, null);
                view.setId(position + 3000);
                CharSequence pageTitle = adapter.getPageTitle(position);
                view.setText(pageTitle);
                if (getResources().getString(R.string.pbn_theme_title).equals(pageTitle)) {
                    view.setDrawableLeft(R.drawable.icon_flower);
                }
                return view;
            }
        });

        // The adapter is notified before setViewPager, so the tab strip is built from the refilled
        // page list.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(viewPager);
        // When any page exists, a pending "bonus" deep link may select page 3. When every category
        // was hidden, only the selection state for position 0 is set.
        if (pagerItems.size() > 0) {
            this.selectBonusTab();
        } else {
            this.updateTabSelection(0);
        }


    }

    /**
     * Registering creates and adds the claim listener only if none exists. Unregistering removes
     * it from changeNotifier. Each claim change re-binds the gift banner.
     */
    private void toggleDailyListener(boolean register) {
        if (register) {
            if (changeListener == null) {
                changeListener = new DailyRewardState.ClaimListener() {
                    @Override
                    public void changed(boolean claimed) {
                        refreshGiftBanner(claimed);
                    }
                };
                changeNotifier.addListener(changeListener);
            }
        } else if (changeListener != null) {
            changeNotifier.removeListener(changeListener);
        }
    }

    private void refreshGiftBanner(boolean claimed) {
        // Re-binds the current GIFT banner bean from bannerData. The claimed argument is not read
        // here.
        if (bannerData != null) {
            libraryBanner.setBannerData(bannerData.findBanner(LocalBannerBean.BannerType.GIFT));
        }
    }

    private void selectBonusTab() {
        // Only when DeeplinkManager holds a "bonus" match is page 3, where setupCategories puts
        // the bonus page, selected on the next handler turn.
        if (DeeplinkManager.getInstance().peekIfMatch("bonus") != null) {
            this.handler.post(this::selectThirdTab);
        }
    }

    private void selectThirdTab() {
        this.selectTab(3);
    }

    @Override
    public void onSuccess(List<CategoryEntity> list, Throwable e) {
        if (dataLoaded) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        dataLoaded = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setupCategories(list);
        } else {
            handler.post(() -> setupCategories(list));
        }
        // Categories that arrive after onResume/onResult: the pack changes are followed from now,
        // as those would have done with the data already there.
        handler.post(() -> {
            if (isResumed() && visibleToUser) {
                subscribeDataChanges();
            }
        });

    }

    @Override
    public void onFailure(List<CategoryEntity> list, Throwable e) {
        // Ignored once data has been accepted or when the fragment is detached. The list is still
        // passed on: setupCategories shows the retry panel for a null or empty list, but builds
        // pages if a failure still carries categories.
        if (dataLoaded) {
            return;
        }
        if (isDetached()) {
            return;
        }


        if (Looper.myLooper() == Looper.getMainLooper()) {
            setupCategories(list);
        } else {
            handler.post(() -> setupCategories(list));
        }
    }


    /**
     * Does nothing if the activity is finishing or destroyed. Local banners act by kind: the
     * Facebook banner shares a post, the gift banner asks MainActivity for reward 1 and broadcasts
     * "slide_to_top", the daily-hints banners open the hint plan, and the purchase banner opens
     * the shop. Data banners log their id and follow their link.
     */
    public void onBannerClick(Activity activity, int position, BannerBean banner, BannerHolder holder) {
        if (activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        if (banner instanceof LocalBannerBean) {
            LocalBannerBean localBannerBean = (LocalBannerBean) banner;
            boolean isCn = "gp".equals("cn");
            if (isCn && localBannerBean.type == LocalBannerBean.BannerType.TIKTOK) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Tiktok);
                App.getInstance().getBusinessManager().launch(getActivity(), 0);
                return;
            }
            if (localBannerBean.isFacebook()) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Facebook);
                FacebookShare.shareDefaultPost(activity);
            } else if (localBannerBean.isGift()) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Daily);
                // getActivity() is cast to MainActivity, so this branch requires that host.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) {
                    return;
                }
                mainActivity.onRewardRequest(1);
                Intent refreshIntent = new Intent();
                refreshIntent.setAction("slide_to_top");
                LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(refreshIntent);

            } else if (localBannerBean.isDailyHints()) {
                // position is zero-based, so the logged banner number is one-based; the first
                // banner logs 1. Variant B logs the static event and any other daily-hints type
                // logs the random one.
                PbnAnalyze.LibraryScreen.logBanner(position + 1);
                if(localBannerBean.type.equals(LocalBannerBean.BannerType.DAILYHINTS_B)){
                    PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.DailyHint_STATIC);
                }else {
                    PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.DailyHint_RANDOM);
                }

                FreeHintController.getInstance(getActivity()).openPlan();

            } else if (localBannerBean.isPurchase()) {
                ShopNavigator.openShop(this);
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.PURCHASE);
            }
        } else if (banner instanceof DataBannerBean) {
            DataBannerBean netData = (DataBannerBean) banner;
            PbnAnalyze.Library2.clickPicBanner(netData.data.getId());
            handleBannerLink(holder, netData.data);

        }
    }

    /**
     * Dispatches on the link type. Category, works, daily and image links act on this tab or on
     * the host activity; a third-party URL opens externally and purchase opens the shop. Home only
     * logs, and any other type does nothing.
     */
    private void handleBannerLink(BannerHolder holder, BannerItem bannerItem) {
        BannerLink link = bannerItem.getBannerLink();
        BannerLink.Type type = link.type;
        if (type.equals(BannerLink.Type.Category)) {//开启分类
            jumpToCategory(link.value);
        } else if (type.equals(BannerLink.Type.Home)) {//首页不操作
            jumpToHome();
        } else if (type.equals(BannerLink.Type.ImageDetail)) {
            jumpToImageDetail(link.value, bannerItem.getExtra());
        } else if (type.equals(BannerLink.Type.MyWorks)) {
            jumpToWorks();
        } else if (type.equals(BannerLink.Type.ThirdUrl)) {
            jumpToThirdUrl(link.value);
        } else if (type.equals(BannerLink.Type.Daily)) {
            jumpToDaily();
        } else if (BannerLink.Type.PURCHASE == type) {
            ShopNavigator.openShop(this);
        }
    }

    /**
     * A null or empty id, missing tabs or an unknown id do nothing. Otherwise the first matching
     * index is selected on a later handler turn. For example, tabKeys [x, y, z, bonus, w] and "w"
     * select page 4.
     */
    private void jumpToCategory(String category) {
        Logger.debug("LibraryFragment", "urlBannerJumpCategory " + category);
        if (category == null || category.equals("")) return;
        if (tabKeys == null || tabKeys.isEmpty()) {
            return;
        }
        int c = -1;
        for (int i = 0; i < tabKeys.size(); i++) {
            if (tabKeys.get(i).equals(category)) {
                c = i;
                break;
            }
        }

        if (c == -1) {
            return;
        }
        int target = c;
        handler.post(() -> selectTab(target));
    }

    private void jumpToHome() {
        Logger.debug("LibraryFragment", "urlBannerJumpHome");
    }

    /**
     * The banner's extra JSON is parsed into an ImgEntity. A parse exception aborts the jump. On
     * success the image opens with its thumbnail as the transition id and click type "banner",
     * passing through the openDirect debounce. imgKey is only logged.
     */
    private void jumpToImageDetail(String imgKey, String jsonEntity) {
        Logger.debug("LibraryFragment", "urlBannerJumpImgDetail " + imgKey);
        ImgEntity entity = null;
        try {
            entity = GsonUtil.fromJson(jsonEntity, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        openDirect(0, entity, null, entity.getThumbnail(), "banner");
    }

    private void jumpToWorks() {
        Logger.debug("LibraryFragment", "urlBannerJumpWorks");
        // The activity is captured now, and the request for its page 3 runs on the next handler
        // turn.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            handler.post(() -> openWorksTab(activity));
        }
    }

    /**
     * Because this method is static, the posted lambda holds only the activity, not the fragment.
     */
    private static void openWorksTab(MainActivity activity) {
        activity.onRewardRequest(3);
    }

    /**
     * Same pattern as jumpToWorks, but it requests page 1 of the host activity.
     */
    private void jumpToDaily() {
        Logger.debug("LibraryFragment", "urlBannerJumpDaily");
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            handler.post(() -> openDailyTab(activity));
        }
    }

    private static void openDailyTab(MainActivity activity) {
        activity.onRewardRequest(1);
    }

    private void jumpToThirdUrl(String url) {
        Logger.debug("LibraryFragment", "urlBannerJumpThirdUrl " + url);
        GooglePlayUtils.openUrl(getActivity(), url);
    }

    @Override
    protected void openDirect(int position, ImgEntity imgEntity, ImageView thumb, Object transitionId, String clickType) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - this.lastClickTime < 1500) {
            return;
        }
        this.lastClickTime = clickTime;
        super.openDirect(position, imgEntity, thumb, transitionId, clickType);
    }

    @Override
    protected int getThumbSize() {
        return TextureSizes.pickSize(500);
    }


    @Override
    public void refresh() {
        appBar.setExpanded(true, true);
        int currPos = viewPager.getCurrentItem();
        refreshTabFragment(currPos);

    }

    @Override
    protected String getSourceTag(String path) {
        return null;
    }

    @Override
    protected void releaseResources() {
        pagerAdapter = null;
    }


    @Override
    public void onLocalLoaded(BannerData bannerData) {

        if (bannerData == null || bannerData.isEmpty()) {
            libraryBanner.showBanners(this.bannerData, new LibraryBannerGlideImageLoader(this), this);
            return;
        }

        BannerList bannerList = BannerFactory.createGiftBanners(bannerData);

        libraryBanner.updateBanners(bannerList, new LibraryBannerGlideImageLoader(this), this);
        this.bannerData = bannerList;
    }

    @Override
    public void onRemoteLoaded(BannerData bannerData) {
        if (bannerData.isEmpty()) {
            return;
        }
        BannerList bannerList = BannerFactory.createGiftBanners(bannerData);

        libraryBanner.updateBanners(bannerList, new LibraryBannerGlideImageLoader(this), this);
        this.bannerData = bannerList;
    }


    @Override
    public void OnBannerClick(com.youth.banner.loader.BannerViewHolder holder, int position) {
        if (getActivity() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BannerBean bannerBean = bannerData.getBanners().get(position);
        if (bannerBean != null) {
            onBannerClick(activity, position, bannerBean, (BannerHolder) holder);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShopNavigator.attachShop(getFragmentManager(), requestCode, resultCode);
    }


}
