// Shared helper of the ad SDK stand-ins in stubs/ (MoPub, AdMob, AdColony, Pangle, 233 Meta),
// none of which any registry serves. It is no SDK itself: it shows an ad as a plain view with a
// word on it and keeps a log of what the stand-ins did, for tests.
package com.minovex.stubads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlainAds {

    /** What a full-screen ad reports while it is on screen. */
    public interface Events {
        void onShown();

        void onClicked();

        void onRewarded();

        void onClosed();
    }

    /** One line per ad event, e.g. "MoPub rewarded shown unit1". Tests read and clear it. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Runnable> OPEN = new ArrayList<>();
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static boolean tracking;

    private PlainAds() {
    }

    public static void log(String line) {
        LOG.add(line);
    }

    /** Remembers an Activity, or for an Application follows its resumed activity from now on. */
    public static synchronized void track(Context context) {
        if (context instanceof Activity) {
            current = new WeakReference<>((Activity) context);
            return;
        }
        Context app = context == null ? null : context.getApplicationContext();
        if (!tracking && app instanceof Application) {
            tracking = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    current = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    current = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (current.get() == activity) {
                        current = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    public static Activity currentActivity() {
        Activity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /** Runs the action on the main thread after the current message, as an SDK callback would. */
    public static void post(Runnable action) {
        MAIN.post(action);
    }

    /** A grey box with the word on it. */
    public static TextView makeView(Context context, String word) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight(50);
        return view;
    }

    /**
     * Covers the activity with the word. A tap on the word reports a click; the "Close" label (or
     * closeAll) closes it, reporting the reward first when rewarded is true. Without an activity
     * the ad is shown, rewarded and closed at once, with no view.
     */
    public static void showFullScreen(final Activity activity, final String word, final boolean rewarded, final Events events) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showFullScreen(activity, word, rewarded, events);
                }
            });
            return;
        }
        log(word + " shown");
        if (activity == null || activity.getWindow() == null) {
            events.onShown();
            if (rewarded) {
                log(word + " rewarded");
                events.onRewarded();
            }
            log(word + " closed");
            events.onClosed();
            return;
        }
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setClickable(true);
        TextView body = makeView(activity, word);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(word + " clicked");
                events.onClicked();
            }
        });
        overlay.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setPadding(24, 24, 24, 24);
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final Runnable closer = new Runnable() {
            boolean done;

            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                synchronized (OPEN) {
                    OPEN.remove(this);
                }
                ViewGroup parent = (ViewGroup) overlay.getParent();
                if (parent != null) {
                    parent.removeView(overlay);
                }
                if (rewarded) {
                    log(word + " rewarded");
                    events.onRewarded();
                }
                log(word + " closed");
                events.onClosed();
            }
        };
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closer.run();
            }
        });
        synchronized (OPEN) {
            OPEN.add(closer);
        }
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        events.onShown();
    }

    /** Closes every full-screen ad still on screen, as a tap on its "Close" label does. */
    public static void closeAll() {
        List<Runnable> open;
        synchronized (OPEN) {
            open = new ArrayList<>(OPEN);
        }
        for (Runnable closer : open) {
            closer.run();
        }
    }
}
