/*
 * Base fragment that gives subclasses a typeface helper, a reference to a host activity and
 * visibility hooks. The host is kept only while attached, and only when the context implements
 * Host. setUserVisibleHint forwards each change to onUserVisible or onUserInvisible, which do
 * nothing unless overridden.
 */
package com.minovex.common.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minovex.App;

public abstract class BaseFragment extends Fragment {

    private Host host;

    /**
     * Leaves the view's current typeface unchanged when the app has none.
     */
    protected void applyTypeface(TextView view) {
        Typeface typeface = App.getInstance().getOldTypeface();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Host) {
            host = (Host) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        // The fragment library destroys and replaces the child fragment manager itself right after
        // onDetach; clearing its field here made that step throw a NullPointerException.
    }

    public abstract void refresh();

    protected void onUserVisible() {

    }

    protected void onUserInvisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so the hook that runs matches the stored
        // value.
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    public interface Host {

    }
}
