/*
 * Base DialogFragment that inflates a data-binding layout chosen by the subclass into a
 * BaseScaleDialog, and keeps the binding and a CompositeDisposable for subclasses. While it exists
 * it is registered for activity lifecycle callbacks, and it dismisses itself when its host
 * activity saves state. Every show variant adds the fragment with commitAllowingStateLoss.
 * onDestroy unregisters the callbacks and disposes all subscriptions.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.App;
import com.tapgames.coloringtap.R;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseBindingDialog<T extends ViewDataBinding> extends DialogFragment implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until onCreateDialog runs, so subclasses may use it only from later callbacks.
     */
    protected T binding;
    protected CompositeDisposable disposables = new CompositeDisposable();

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new BaseScaleDialog(getActivity(), R.style.ColorImgPrepareDialog);
        // The content frame is passed as parent only so the root gets layout params; attach is
        // false, and setContentView reuses those params.
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                getLayoutId(),
                (ViewGroup) mDialog.findViewById(android.R.id.content),
                false);
        mDialog.setContentView(binding.getRoot(),binding.getRoot().getLayoutParams());

        App.getInstance().registerActivityLifecycleCallbacks(this);
        return mDialog;
    }


    protected abstract int getLayoutId();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    /**
     * This does not run the transaction at once; it takes the same asynchronous commit path as
     * show.
     */
    @Override
    public void showNow(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public void onDestroy() {
        App.getInstance().unregisterActivityLifecycleCallbacks(this);
        // After dispose, the composite also disposes anything added later, so subclass work
        // started after this point is cancelled at once.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only the host activity's save triggers a dismissal, and dismissAllowingStateLoss keeps
        // it from failing after state has been saved.
        if (getActivity() == activity){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
