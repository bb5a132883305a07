// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): constants.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;
}
