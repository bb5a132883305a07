/*
 * Builds a mailto feedback email with a fixed subject and a diagnostic body, then opens it in
 * whatever mail app handles the intent. sendFeedback calls the two builders itself, so callers
 * pass only a Context.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.minovex.App;
import com.tapgames.coloringtap.R;

import java.util.Locale;

public final class FeedbackHelper {

    private static Intent buildFeedbackIntent() {
        // ACTION_SENDTO with a mailto URI restricts the targets to email clients.
        Uri uri = Uri.fromParts("mailto", "support@mail.example", null);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra(Intent.EXTRA_SUBJECT, "Coloring Tap Android");
        i.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());
        return i;
    }

    private static String buildFeedbackText() {
        // The five leading newlines leave blank space above the localized note and the diagnostic
        // lines for the user to type into. Locale.US keeps the numbers in ASCII digits whatever
        // the device locale.
        String str = "\n\n\n\n\n" + App.getInstance().getString(R.string.pbn_feedback_email_append)
                + "\nAppName:Coloring Tap\nPlatform:Android\n" +

                String.format(Locale.US, "System Version:%d\n", Build.VERSION.SDK_INT)
                + String.format(Locale.US, "AppVersion:%s_r%d\n", "2.3.6", 793);
        return str;
    }

    public static void sendFeedback(Context context) {
        Intent intent = buildFeedbackIntent();
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
