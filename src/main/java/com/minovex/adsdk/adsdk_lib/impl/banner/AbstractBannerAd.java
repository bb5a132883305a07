/*
 * Base class for banner ads: subclasses create the platform view and react to lifecycle hooks,
 * while this class places the view on screen. The view goes either into a container view or, when
 * no container is found, into a PopupWindow pinned to the bottom of the activity window. Loading,
 * showing and hiding are posted through MainThreadRunner, and listener callbacks are delivered the
 * same way. The expected order is loadAd, then show, then hide or destroy. The destroyed flag
 * blocks show after destroy until loadAd runs again.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.minovex.adsdk.adsdk_lib.AdResources;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;

public abstract class AbstractBannerAd {

    /**
     * Set by createView on each load; may be null when creation fails.
     */
    protected View adView;
    /**
     * True while the banner is placed on screen; it suppresses onAdLoaded callbacks and gates
     * popup refreshes.
     */
    private boolean visible;
    /**
     * Where the banner was last placed; null means popup mode, and removeFromWindow clears it.
     */
    private ViewGroup container;
    private BaseBanner config;
    private int displayMode = 1;
    private BannerAdListener adListener;
    /**
     * Set by destroy and cleared after each loadAd, so a destroyed banner can be loaded again.
     */
    private boolean destroyed;

    private Context context;
    /**
     * May return null; that is only treated as an error when hasFallbackView is false.
     */
    protected abstract View createView(Context context, String placementId, BaseBanner config);

    protected abstract void onViewAttached(View view);

    protected abstract void onViewShown(View view);

    protected abstract void onViewHidden(View view);

    protected abstract void onViewDisplayed(View view);

    protected abstract void onViewDestroyed(View view);

    /**
     * When true, a null adView is accepted without logging, and showAd still calls onViewShown
     * with null.
     */
    protected boolean hasFallbackView() {
        return false;
    }

    public AbstractBannerAd(Context context, BaseBanner config) {
        this.context = context;
        this.config = config;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final String placementId) {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                // destroyed is cleared after the view is built, so a show posted before this runs
                // still sees the old flag.
                loadView(placementId, config);
                destroyed = false;
            }
        });
    }

    private void loadView(String placementId, BaseBanner config) {
        adView = createView(context, placementId, config);
        if (this.adView == null) {
            if (hasFallbackView() == false) {
                AdLog.log("create adView Error!");
            }
        }
        // Runs even when adView is null, so onViewAttached must accept null.
        attachView();
    }

    protected void attachView() {
        onViewAttached(adView);
    }

    protected void onAdLoaded() {
        // Not sent while the banner is visible, so a reload of a banner already on screen does not
        // notify the listener again.
        if (visible == false) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            });
        }
    }

    protected void onAdError(String message, int code) {
        if (adListener != null) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    // Checked again when the task runs, because the listener may be replaced with
                    // null between posting and running.
                    if (adListener != null) {
                        adListener.onAdError(message, code);
                    }
                }
            });

        }
    }

    protected void onAdShown() {
        if (adListener != null) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (adListener != null) {
                        adListener.onAdShown();
                    }
                }
            });
        }
    }

    protected void onAdClicked() {
        if (adListener != null) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            });
        }
    }

    protected void onAdClosed() {
        if (adListener != null) {
            MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
        }
    }

    private PopupWindow popupWindow;
    private View.OnLayoutChangeListener layoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Built once and reused until removeFromWindow drops it or the ad view changes. Height comes
     * from the config, and width matches the parent.
     */
    private void setupPopup(final Activity activity) {
        if (popupWindow != null && popupWindow.getContentView() != adView) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (popupWindow == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (visible) {
                        refreshPopup(activity);
                    }
                }
            };

            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    System.out.println("[dxy]mViewTreeLayoutChangeListener.................");
                }
            };

            int height = config.getHeightPixels();
            popupWindow = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Copies the activity's system UI visibility flags to the popup content, so showing
            // the popup keeps the activity's fullscreen or immersive state.
            int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            popupWindow.getContentView().setSystemUiVisibility(visibility);

            // A sub-panel window is drawn over its attached window and that window's ordinary
            // panels.
            PopupWindowHelper.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }
    }

    private boolean showPopupWindow(Activity activity) {
        try {
            // Showing on a destroyed activity's window fails, so it returns early. Other
            // exceptions are printed, and both report that nothing is shown.
            if (activity.isDestroyed() == true) {
                return false;
            }

            // The decor root view anchors the popup; Gravity.BOTTOM with zero offsets puts it
            // flush against the bottom edge.
            View parentView = activity.getWindow().getDecorView().getRootView();
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only notifies the subclass; placing the view on screen is done by show.
     */
    public void showAd() {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if (adView != null || hasFallbackView()) {
                    onViewShown(adView);
                }
            }
        });
    }

    public void show(final Activity activity, ViewGroup container1) {
        // Needs at least an activity or a container, otherwise there is nowhere to place the
        // banner.
        if (container1 == null && activity == null) {
            return;
        }

        if (activity != null) {
            // When an activity is given, its adBanner view replaces the passed container; if the
            // layout has no such view the result is null, which selects popup mode.
            container1 = activity.findViewById(AdResources.AdIds.adBanner);
        }

        final ViewGroup container = container1;
        if (this.config == null) {
            // Falls back to a default configuration, taking its context from the container when
            // there is one, else from the activity.
            this.config = new BaseBanner.DefaultBanner(container != null ? container.getContext() : activity);
        }
        this.container = container;

        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                // Checked when the task runs, so a show posted just before destroy does nothing.
                if (destroyed == true) {
                    return;
                }

                // With no loaded view nothing is shown and visible stays unchanged.
                if (adView != null) {
                    visible = true;
                    if (AbstractBannerAd.this.container == null) {
                        // Popup mode needs a live activity window to anchor to.
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        setupPopup(activity);
                        adView.setVisibility(View.VISIBLE);
                        popupWindow.setTouchable(true);
                        // update applies the touchable change to a popup that is already showing.
                        popupWindow.update();
                        if (popupWindow.isShowing() == false) {
                            if (showPopupWindow(activity) == false) {
                                // A failed showAtLocation resets visible, so layout refreshes and
                                // the load gate act as if the banner is hidden.
                                visible = false;
                                return;
                            }
                        }
                    } else {
                        // Clears the container and detaches the view from any earlier parent,
                        // because adding a view that already has a parent throws
                        // IllegalStateException.
                        AbstractBannerAd.this.container.removeAllViews();
                        if (AbstractBannerAd.this.adView.getParent() != null) {
                            ((ViewGroup) AbstractBannerAd.this.adView.getParent()).removeView(adView);
                        }
                        AbstractBannerAd.this.container.setVisibility(View.VISIBLE);
                        AbstractBannerAd.this.adView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = AbstractBannerAd.this.container.getLayoutParams();
                        // A MATCH_PARENT (-1) height becomes WRAP_CONTENT (-2), so the container
                        // shrinks to the banner instead of filling its parent.
                        if (layoutParams.height == -1) {
                            layoutParams.height = -2;
                        }
                        AbstractBannerAd.this.container.setLayoutParams(layoutParams);
                        AbstractBannerAd.this.container.addView(adView);
                    }
                    // Called in both modes once the view is placed.
                    onViewDisplayed(adView);
                }
            }
        });
    }

    public void hide() {
        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                // Cleared first so the layout listener stops refreshing the popup.
                visible = false;
                removeFromWindow();
                if (adView != null) {
                    onViewHidden(adView);
                }
            }
        });
    }

    /**
     * Hides the view, takes it out of the popup, dismisses and forgets the popup, and hides and
     * forgets the container, so the next show builds its placement from scratch. Exceptions are
     * printed and swallowed.
     */
    private void removeFromWindow() {
        try {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            if (popupWindow != null) {
                ViewParent parent = adView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }

                popupWindow.setTouchable(false);
                popupWindow.dismiss();
                popupWindow = null;
            }

            if (container != null) {
                container.setVisibility(View.GONE);
                container = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread rather than being posted. A second call does nothing.
     * onViewDestroyed runs only if a view was loaded.
     */
    public void destroy() {
        if (destroyed == false) {
            destroyed = true;
            if (adView != null) {
                removeFromWindow();
                onViewDestroyed(adView);
            }

            adView = null;
        }
    }

    /**
     * Only fires the subclass hooks; it changes neither the visible flag nor where the view is
     * placed.
     */
    public void setAdVisible(Activity activity, boolean visible) {
        if (adView != null) {
            if (visible == true) {
                onViewDisplayed(adView);
            } else {
                onViewHidden(adView);
            }
        }

    }

    /**
     * Calls showAtLocation again on a popup that is already showing, to re-pin it to the bottom
     * after a layout change; exceptions are printed.
     */
    private void refreshPopup(Activity activity) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                View parentView = activity.getWindow().getDecorView().getRootView();
                popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
