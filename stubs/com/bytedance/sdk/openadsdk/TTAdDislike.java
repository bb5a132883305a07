// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): the "dislike" menu of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
