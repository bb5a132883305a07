package com.minovex.business.shop;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minovex.business.pay.ShopActivity;

public class ShopNavigator {
    public static void bindShop(Fragment fragment, View root) {
    }

    /**
     * The fragment must be attached; otherwise getContext() is null and startActivity throws
     * IllegalStateException.
     */
    public static void openShop(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), ShopActivity.class);
        fragment.startActivity(intent);
    }

    public static void attachShop(FragmentManager fm, int container, int coloringSubType) {
    }
}
