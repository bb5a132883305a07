/*
 * Gives one process-wide entry point that pairs the current activity with its FreeHintViewModel
 * and a lazily built FreeHintDialog. init must run before start and again whenever the screen
 * changes. show opens the dialog and re-posts the status, and playAnimation forwards collected
 * hints to the dialog if one exists.
 */
package com.minovex.business.freeHint.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.minovex.analyze.PbnAnalyze;

public class FreeHintManager {
    private FreeHintViewModel viewModel;
    private FreeHintDialog dialog;
    private FragmentActivity activity;

    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads.
     */
    private static volatile FreeHintManager instance;

    public static FreeHintManager getInstance() {
        if (instance == null) {
            synchronized (FreeHintManager.class) {
                if (instance == null) {
                    instance = new FreeHintManager();
                }
            }
        }
        return instance;
    }

    public void init(FragmentActivity activity) {
        if (viewModel != null && this.activity == activity) {
            return;
        }
        // first call, or a new screen: its own view model and dialog
        this.activity = activity;
        dialog = null;
        // ViewModelProvider scopes the view model to the activity, so repeated inits for one
        // activity share it.
        viewModel = new ViewModelProvider(activity).get(FreeHintViewModel.class);
    }

    public void start() {
        viewModel.fetchPlan();
    }

    public void refreshStatus() {
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = new FreeHintDialog(activity, viewModel);
            PbnAnalyze.FreeHint.logActFirstOpen();
        }
        dialog.show();
        // Refreshing after show() posts the status while the dialog is showing; values posted
        // earlier are dropped by showState.
        viewModel.refresh();
    }

    public void playAnimation(int count) {
        if (dialog != null) {
            dialog.playAnimation(count);
        }
    }
}
