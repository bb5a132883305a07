/*
 * Builds the consent title as styled text. The whole string is black, and the first occurrence of
 * the privacy-policy phrase and of the terms-of-use phrase is underlined, pink and clickable with
 * its own listener. A phrase missing from the title gets no link, and any miss is reported once
 * with both phrases. Taps reach the spans only if the TextView uses LinkMovementMethod, which the
 * consent screen sets.
 */
package com.minovex.business.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.minovex.crash.CrashReporter;
import com.tapgames.coloringtap.R;

import java.util.Locale;

public class GdprTextFactory {
    public static CharSequence buildLinkedText(Context context, View.OnClickListener privacyListener, View.OnClickListener termsListener) {
        Resources res = context.getResources();
        String info = res.getString(R.string.pbn_gdpr_title);
        String privacyPolicy = res.getString(R.string.pbn_gdpr_privacy_policy);
        String termsOfUse = res.getString(R.string.pbn_gdpr_terms_of_use);

        SpannableStringBuilder result = new SpannableStringBuilder(info);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(res.getColor(R.color.colorBlack));
        result.setSpan(foregroundSpan, 0, info.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int privacyStart = info.indexOf(privacyPolicy);
        if (privacyStart != -1) {
            // Span bounds include the start and exclude the end: for a title "Read our Privacy
            // Policy" and the phrase "Privacy Policy", start is 9 and end is 23.
            applyLink(result, privacyStart, privacyStart + privacyPolicy.length(), res.getColor(R.color.colorPink), privacyListener);
        }

        int termsStart = info.indexOf(termsOfUse);
        if (termsStart != -1) {
            applyLink(result, termsStart, termsStart + termsOfUse.length(), res.getColor(R.color.colorPink), termsListener);
        }

        // Reports whenever either phrase is absent, even if the other link was applied; the
        // message carries the default locale's country code.
        if (privacyStart == -1 || termsStart == -1) {
            CrashReporter.reportError("gdpr error, lan = "
                    + Locale.getDefault().getCountry()
                    + ", privacyPolicy = "
                    + privacyPolicy
                    + ", termsOfUse = "
                    + termsOfUse, false, true);
        }

        return result;
    }

    private static void applyLink(SpannableStringBuilder builder, int start, int end,
                                  final int color, final View.OnClickListener listener) {
        builder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor must be set before super, because ClickableSpan.updateDrawState copies
                // it into the text color and turns on underlining.
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        };

        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
