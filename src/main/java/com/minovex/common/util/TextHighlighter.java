/*
 * Colors each run of digits in a text with a ForegroundColorSpan and puts the result into the
 * TextView.
 */
package com.minovex.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextHighlighter {
    // Colors every run of digits in the text; '.' inside a run and a trailing '%' are included.
    public static void highlightDigits(TextView textView, String text, int color) {
        SpannableString spannableString = new SpannableString(text);

        int len = text.length();
        int firstDigitPos = -1;
        int lastDigitPos = -1;
        // Trace for "Up 12.5% now": letters and spaces reset the run, and '1' opens it at 3. Then
        // '.' is skipped and '5' and '%' move the end to 7, so the next space colors 3 up to 8.
        for(int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if(c >= '0' && c <= '9'){
                if(firstDigitPos == -1){
                    firstDigitPos = i;
                }
            }else if(c == '%'){
                // A '%' with no open run is skipped and resets nothing.
                if(firstDigitPos < 0){
                    continue;
                }
            }else if(c == '.'){
                // skip
                continue;
            }else{
                // Any other character ends the current run, colors it if one is open, and clears
                // both positions.
                if (firstDigitPos >= 0 && lastDigitPos >= 0 && firstDigitPos <= lastDigitPos) {
                    spannableString.setSpan(new ForegroundColorSpan(color), firstDigitPos, lastDigitPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                firstDigitPos = -1;
                lastDigitPos = -1;
                continue;
            }
            lastDigitPos = i;
        }
        // Colors a run that reaches the end of the text, since no closing character triggered it
        // inside the loop.
        if (firstDigitPos >= 0 && lastDigitPos >= 0 && firstDigitPos <= lastDigitPos) {
            spannableString.setSpan(new ForegroundColorSpan(color), firstDigitPos, lastDigitPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
    }
}
