/*
 * Copies a title, progress and visibility onto a CardStyle, with the title going into fallbackUrl.
 */
package com.minovex.business.self.mywork;

import android.view.View;

class ItemInfo {
        String title;
        int progress;
        int visibility = View.GONE;

        public void applyTo(MyWorksAdapter.CardStyle info) {
            info.fallbackUrl = title;
            info.progress = progress;
            info.visibility = visibility;
        }
    }
