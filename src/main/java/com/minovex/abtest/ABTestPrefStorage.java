/*
 * Keeps A/B identifiers in the private "ab_test_pref" preferences file; both getters return -1
 * when a key is missing. Only user_group_id is written here, asynchronously through apply, while
 * user_tag is only read.
 */
package com.minovex.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ABTestPrefStorage {

    public int getGroupId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE);
        return preferences.getInt("user_group_id", -1);
    }

    public void saveGroupId(Context context, int userTag) {
        Log.w("ABTestPrefStorage", "setUserTag " + userTag);
        context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE).edit().putInt("user_group_id", userTag).apply();
    }

    public int getUserTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE);
        return preferences.getInt("user_tag", -1);
    }
}
