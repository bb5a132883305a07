// Stand-in for the androidx data-binding runtime (not served by the registry): wraps a ViewStub of
// a binding layout. When the stub inflates, the inflated layout is bound and its binding is kept.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub mViewStub;
    private ViewDataBinding mViewDataBinding;
    private ViewDataBinding mContainingBinding;

    private final ViewStub.OnInflateListener mProxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            DataBindingComponent component =
                    mContainingBinding == null ? null : mContainingBinding.mBindingComponent;
            mViewDataBinding = DataBindingUtil.bind(component, inflated, stub.getLayoutResource());
            // The stub is gone from the hierarchy once it has inflated.
            mViewStub = null;
            if (mContainingBinding != null) {
                mContainingBinding.invalidateAll();
                mContainingBinding.forceExecuteBindings();
            }
        }
    };

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(mProxyListener);
    }

    /** The binding that holds this proxy; its component is used for the inflated layout. */
    public void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    /** The stub, or null once it has been inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }

    /** The binding of the inflated layout, or null before inflation (or if it is not a binding layout). */
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }
}
