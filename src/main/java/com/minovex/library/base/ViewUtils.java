package com.minovex.library.base;

import android.view.View;

import androidx.annotation.IdRes;

public class ViewUtils {

    /**
     * Returns null when root is null or holds no view with this id.
     */
    public static View findView(View root, @IdRes int id) {
        if (root == null) {
            return null;
        }
        return root.findViewById(id);
    }
}
