/*
 * Shows the news tab. It loads entries off the main thread through NewsLoadTask, fills a
 * NewsAdapter, and switches between a progress bar, the list and a try-again overlay. A load needs
 * both a created view and the primary flag from onResult, and whichever of onResult and
 * onViewCreated comes second starts it. Results replace the list only when their source string
 * differs from the one shown, and a non-empty source is saved through NewsEtagChecker. Tapping an
 * entry logs it and shares its link through FacebookShare, at most once per second.
 */
package com.minovex.business.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.NewsEtagChecker;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.FacebookShare;
import com.tapgames.coloringtap.R;

import java.util.List;

public class NewsFragment extends BaseFragment implements BooleanCallback {

    private NewsViews views;

    private NewsAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Last value received from onResult; onViewCreated reads it to decide whether to load at once.
     */
    private boolean isPrimary;
    private boolean viewCreated;
    /**
     * Set when a load starts for the current view, so onViewCreated does not start a second one;
     * cleared in onDestroyView.
     */
    private boolean loadRequested;
    private NewsLoadTask loadTask;
    /**
     * Source of the list currently shown; null means nothing is shown, so the next non-empty
     * result is always applied.
     */
    private String lastSource;
    /**
     * Built lazily by showErrorView and reused while the same root layout is alive.
     */
    private View tryAgainView;

    /**
     * Starts at 0, so the first click always passes the one-second check.
     */
    private long lastClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refresh() {
        views.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResult(boolean isPrimary) {
        Logger.log("NewsFragment", "onSetPrimary " + isPrimary);
        this.isPrimary = isPrimary;

        // The flag is stored before this check, so a later onViewCreated still sees the latest
        // value.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (viewCreated && views != null && views.rootLayout != null) {
            views.recyclerView.setVisibility(isPrimary ? View.VISIBLE : View.GONE);
        }

        if (isPrimary) {
            PbnAnalyze.NewsScreen.logShow();
            ((MainActivity) getActivity()).selectTabWithState(2, false);
        }

        // Unlike onViewCreated, this path starts a load every time the fragment becomes primary;
        // loadNews ignores the call while a task is still running.
        if (isPrimary && viewCreated) {
            loadRequested = true;
            loadNews();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.layout_news, container, false);
        views = new NewsViews(contentView);
        return views.contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NewsAdapter() {
            @Override
            protected void onItemClick(int position, NewsBean bean) {
                onNewsClick(position, bean);
            }
        };

        layoutManager = new LinearLayoutManager(getContext());
        views.recyclerView.setLayoutManager(layoutManager);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.setAdapter(adapter);

        viewCreated = true;
        // Covers the case where onResult(true) arrived before the view existed and so could not
        // load then.
        if (!loadRequested && isPrimary) {
            loadRequested = true;
            loadNews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // The next view loads again into an adapter that starts empty, and the overlay belongs to
        // the old root.
        loadRequested = false;
        lastSource = null;
        tryAgainView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void onNewsClick(int position, NewsBean bean) {
        // Ignore repeated clicks within one second
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }

        lastClickTime = now;

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        PbnAnalyze.NewsScreen.clickNews(bean.getId());
        FacebookShare.shareWithFallback(activity, bean.getLink(), bean.getFallbackLink());
    }

    private void loadNews() {
        // Only a RUNNING task blocks a new load; a PENDING or FINISHED task is dropped and
        // replaced.
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            } else {
                loadTask = null;
            }
        }

        showLoading(isAdapterEmpty());
        // The empty category goes to the repository, and the result comes back on the main thread
        // to onNewsLoaded.
        loadTask = new NewsLoadTask("", this::onNewsLoaded);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isAdapterEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    private void onNewsLoaded(List<NewsBean> result, String source) {
        showLoading(false);
        // A failed or empty load clears the list and resets lastSource, so the next successful
        // load is always applied.
        if (result == null || result.size() == 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            showErrorView(true);
            lastSource = null;
        } else {
            // Only refresh the list when the source changed
            if (lastSource == null || !lastSource.equals(source)) {
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
                lastSource = source;
            }
            // The overlay is hidden even when the list was left unchanged, for example when a
            // retry returns the same source as the one shown.
            showErrorView(false);
        }

        // A null source from a failed task is not saved.
        if (TextUtils.isEmpty(source)) {
            return;
        }

        NewsEtagChecker.saveEtag(source);
    }

    private void showErrorView(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (show) {
            // Built once: a full-size frame with the try-again view centered inside it at full
            // width and wrap height (-1 is MATCH_PARENT, -2 WRAP_CONTENT).
            if (tryAgainView == null) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                View loadTryAgainView = LayoutInflater.from(getContext()).
                        inflate(R.layout.view_try_again, views.rootLayout, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(loadTryAgainView, layoutParams);
                tryAgainView = frameLayout;
            }

            // The typeface and click listener are set only while attaching, so an overlay that is
            // already attached is left as it is.
            if (tryAgainView.getParent() == null && views.rootLayout != null) {
                TextView tv_retry_tips = tryAgainView.findViewById(R.id.tv_retry_tips);
                applyTypeface(tv_retry_tips);
                View tv_btn_tryAgain = tryAgainView.findViewById(R.id.btn_try_again);
                tv_btn_tryAgain.setOnClickListener(v -> onRetryClick(v));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                views.rootLayout.addView(tryAgainView, params);
            }
            // This runs after showLoading(false) in onNewsLoaded, so the list stays hidden behind
            // the overlay.
            if (views.recyclerView != null) {
                views.recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (tryAgainView != null && tryAgainView.getParent() != null && views.rootLayout != null) {
                views.rootLayout.removeView(tryAgainView);
            }

            if (views.recyclerView != null) {
                views.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRetryClick(View v) {
        retry();
    }

    private void retry() {
        showErrorView(false);
        loadNews();
    }

    /**
     * Both branches overwrite the list's visibility, which is why onNewsLoaded calls this before
     * showErrorView.
     */
    private void showLoading(boolean showLoading) {
        if (showLoading) {
            views.progressBar.setVisibility(View.VISIBLE);
            views.recyclerView.setVisibility(View.GONE);
        } else {
            views.progressBar.setVisibility(View.GONE);
            views.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
