/*
 * Shows a countdown challenge header above the gallery grid while the pack repository offers a
 * pack with a banner. Results from the repository's pack stream are delayed, moved to the main
 * thread and have their banner loaded through Glide on an io thread; applyPack then adds or
 * removes the header view and switches the grid's span lookup and spacing to match. A
 * CountDownTimer updates the header text each second and removes the header when the pack ends. A
 * handler-posted task asks the repository to refresh. attach must run before the other calls,
 * because they rely on the fragment, list and adapter it stores, and detach releases the timer,
 * subscriptions and listener.
 */
package com.minovex.business.library.gallery;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.GlideApp;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.common.util.Result;
import com.minovex.common.widget.AttachListenImageView;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.pack.PackListener;
import com.minovex.data.pack.PackRepository;
import com.minovex.restful.bean.pack.Pack;
import com.tapgames.coloringtap.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LibraryChallengeBanner implements PackListener {

    private Handler handler;
    /**
     * Fixed at construction. When false, every non-private method returns at once, so no views,
     * listeners or timers are ever created.
     */
    private final boolean enabled;
    /**
     * Set by scheduleQuickRefresh and not cleared in this class, so only its first call posts the
     * 100 ms task.
     */
    private boolean refreshScheduled;

    private CountDownTimer countDownTimer;
    private Pack pack;
    private LibraryGalleryFragment fragment;
    private RecyclerView recyclerView;
    private View challengeView;
    private FrameLayout challengeContainer;
    private TextView challengeText;
    private AttachListenImageView bannerImage;
    private Disposable loadDisposable;
    private Disposable imageDisposable;

    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter adapter;
    private boolean attached;

    /**
     * The only Runnable posted here. Every post is preceded by removeCallbacks, so at most one
     * refresh is pending at a time.
     */
    private Runnable refreshTask = () -> refreshData();

    LibraryChallengeBanner(int libraryType, CategoryEntity categoryEntity, Handler handler) {
        // For example, library type 0 with the test value "b" enables the banner, while any other
        // type, or the default "a", disables it.
        enabled = libraryType == 0
                && "b".equals(ABTestManager.getInstance().getString("motiv_Jigsaw", "a"));

        this.handler = handler;

        refreshScheduled = false;
    }

    void attach(RecyclerView recyclerView, LibraryGalleryFragment fragment, com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter adapter) {
        if (!enabled) {
            return;
        }
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        // Results reach applyPack, which reads adapter, only after the 500 ms delay and a
        // main-thread hop, so adapter is assigned by then.
        subscribeChallenge();
        this.adapter = adapter;

        PackRepository.getInstance().addListener(this);
    }

    void scheduleRefresh() {
        if (!enabled) {
            return;
        }
        subscribeChallenge();
        // Removing first restarts the 3 s delay instead of queuing a second refresh.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 3000);
    }

    void scheduleQuickRefresh() {
        if (!enabled) {
            return;
        }
        if (!refreshScheduled) {
            refreshScheduled = true;
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 100);
        }
    }

    void cancelTimers() {
        if (!enabled) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacks(refreshTask);
    }

    private static void refreshData() {
        PackRepository.getInstance().refresh();
    }

    private void subscribeChallenge() {
        // Keeps a single pack stream feeding loadPackImage; onPackUpdated resubscribes on each
        // repository change.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        // The main-thread hop is needed because loadPackImage and applyPack touch views.
        loadDisposable = PackRepository.getInstance().observePack()
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::loadPackImage)
                .subscribe();
    }

    private void loadPackImage(Result<Pack> result) {
        // A newer result cancels an image load still in flight, so an older banner cannot
        // overwrite the current one.
        if (imageDisposable != null) {
            imageDisposable.dispose();
        }

        // An empty result skips the image load and goes straight to removing any shown header.
        if (result == Result.NONE) {
            applyPack(result, null);
            return;
        }

        Pack pack = result.value;
        // ignore pack without banner
        if (TextUtils.isEmpty(pack.getBanner())) {
            return;
        }

        String path = pack.getBanner();
        // Glide's submit returns a Future; fromFuture waits on it on the io scheduler, and the
        // drawable arrives on the main thread.
        Observable.fromFuture(GlideApp.with(fragment).load(path)
                .submit()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        imageDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        onDrawableLoaded((Drawable) o);
                    }

                    public void onDrawableLoaded(Drawable drawable) {
                        applyPack(result, drawable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load only logs, and the header keeps its previous state.
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // no-op
                    }
                });
    }

    /**
     * Removes the header on an empty result, or adds or refreshes it for a pack. Every path ends
     * with scheduleTick, which posts a repository refresh 1 s later.
     */
    private void applyPack(Result<Pack> result, Drawable drawable) {
        if (result == Result.NONE) {
            // Nothing is shown yet, so only the refresh is scheduled.
            if (pack == null) {
                scheduleTick();
                return;
            }
            cancelTimers();
            pack = null;

            if (challengeView != null) {
                bannerImage.setAttachListener(null);
                // Spans and spacing go back to the plain grid before the header leaves the
                // adapter.
                setChallengeSpan(false);
                bannerImage.setImageDrawable(null);
                adapter.removeHeaderView(challengeView);
                attached = false;
            }

        } else {
            pack = result.value;
            ensureViews();
            // attached makes this run once per shown banner; the NONE branch and detach reset it.
            if (!attached) {
                bannerImage.setAttachListener(LibraryChallengeBanner::trackShown);
                setChallengeSpan(true);
                // After the page's view was rebuilt, the banner may still sit in the old list.
                if (challengeView.getParent() != null) {
                    ((ViewGroup) challengeView.getParent()).removeView(challengeView);
                }
                adapter.addHeaderView(challengeView);
                attached = true;
            }
            // The drawable and countdown are renewed on every pack result, even when the header
            // was already attached.
            bannerImage.setImageDrawable(drawable);
            startCountdown();
        }
        scheduleTick();
    }

    /**
     * Receives the image view's attach callback; only true logs a show event.
     */
    private static void trackShown(Boolean shown) {
        if (shown) {
            PbnAnalyze.Library2.logMotivJigShow();
        }
    }

    /**
     * With the header, position 0 spans 2 columns and others 1; whenever
     * fragment.runPendingAction() returns true, the last position also spans 2. That method is
     * called on every span query. Example: with 10 items, a header and true, positions 0 and 9
     * span 2 and 1 to 8 span 1; without the header only position 9 would span 2.
     */
    private void setChallengeSpan(boolean challenge) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if (challenge) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (fragment.runPendingAction()) {
                        return adapter.getItemCount() == position + 1 ? 2 : (position != 0 ? 1 : 2);
                    } else {
                        return position != 0 ? 1 : 2;
                    }
                }
            });
            // Replaces the first decoration rather than adding another, so spacing is not applied
            // twice.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new GalleryGridSpacingDecoration(true));

        } else {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (fragment.runPendingAction() && position + 1 == adapter.getItemCount()) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new GalleryGridSpacingDecoration(false));
        }
    }

    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration is in hours and the start time in seconds. For example, start 1,000,000 s and
        // 24 h give an end at 1,000,000,000 + 86,400,000 ms, and diff is that minus the current
        // time.
        long duration = pack.getDuration() * 60 * 60 * 1000L;
        long finishTime = pack.getStartTime() * 1000L;
        long diff = finishTime + duration - System.currentTimeMillis();
        // For an already ended pack no timer starts, and the header is not removed from here.
        if (diff <= 0) {
            return;
        }
        // Ticks every second; onFinish passes 0, which updateCountdown turns into an empty
        // applyPack that removes the header.
        countDownTimer = new CountDownTimer(diff, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCountdown(0);
            }
        };
        countDownTimer.start();
    }

    private boolean hasPack() {
        return pack != null;
    }

    private void ensureViews() {
        if (challengeView == null) {
            // Inflated once without a parent and reused, which is why applyPack detaches it from
            // any old parent before adding it.
            challengeView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_challenge_view, null);
            challengeContainer = challengeView.findViewById(R.id.challenge_container);
            challengeText = challengeView.findViewById(R.id.tv_challenge);
            bannerImage = challengeView.findViewById(R.id.iv_banner);
            challengeContainer.setOnClickListener(v -> onChallengeClick(v));
        }
    }

    private void onChallengeClick(View v) {
        JigsawActivity.start(fragment.getContext());
        PbnAnalyze.Library2.clickMotivJig();
    }

    private void updateCountdown(long l) {
        if (!enabled) {
            return;
        }
        if (!hasPack()) {
            return;
        }
        // Zero means the countdown ended, so the header is removed.
        if (l == 0) {
            applyPack(Result.empty(), null);
            return;
        }
        String value = PackRepository.formatCountdown(l);
        challengeText.setText(value);
    }

    private void scheduleTick() {
        if (!enabled) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Clears attached so the next pack re-adds the header; the header view itself stays in the
     * adapter.
     */
    void detach() {
        if (!enabled) {
            return;
        }
        // Handler callbacks are left as they are here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (imageDisposable != null) {
            imageDisposable.dispose();
        }
        PackRepository.getInstance().removeListener(this);
        attached = false;
        if (bannerImage != null) {
            bannerImage.setAttachListener(null);
        }
    }

    @Override
    public void onPackUpdated(Pack pack) {
        if (!enabled) {
            return;
        }
        // The Pack argument is not used; resubscribing pulls the current pack from the repository
        // stream.
        subscribeChallenge();
    }

}
