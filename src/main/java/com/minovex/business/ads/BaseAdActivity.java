/*
 * Activity base that passes false to AdManager.showAds on resume and true on pause.
 */
package com.minovex.business.ads;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseAdActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showAds(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.showAds(this, true);
    }
}
