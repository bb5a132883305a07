/*
 * Lays out a string into lines that fit a pixel width and a height limit, then draws those lines
 * on a canvas. measureHeight must run first: it fills the shared lineStarts and lineEnds arrays,
 * lineCount, textHeight and the truncated flag, and drawLines only reads that state. Drawing
 * before any measure draws nothing, because textHeight is still 0. When measuring stops early,
 * drawLines ends the last stored line with "..." in place of its final three characters.
 */
package com.minovex.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 计算文字排版、画文字应该用的工具类
 */
public class MultiLineText {
    /**
     * Capacity of lineStarts and lineEnds, which are sized from it at construction; measureHeight
     * sets truncated and stops once this many lines are stored.
     */
    private static int maxLines = 256;
    private Paint.FontMetricsInt fontMetrics = null;
    private Paint paint = null;
    /**
     * Index of the first character of each measured line in text; only the first lineCount entries
     * are valid.
     */
    private int[] lineStarts = new int[maxLines];
    /**
     * Exclusive end index of each line, already excluding a trailing newline or space.
     */
    private int[] lineEnds = new int[maxLines];
    /**
     * Static, so it is shared by every instance; only drawLines adds it, so the height returned by
     * measureHeight does not include it.
     */
    public static int lineSpacingExtra = 0;
    private int lineCount = 0;
    private int textHeight = 0;
    private Rect textBounds = new Rect();
    private String text = null;
    /**
     * Set when text was left over because maxHeight or maxLines was reached.
     */
    private boolean truncated = false;

    public MultiLineText(Paint paint) {
        fontMetrics = paint.getFontMetricsInt();
        this.paint = paint;
    }

    /**
     * 用某个paint 在某个宽度，最多画到某个高度的情况下，算出可以最多画出来是什么文字，画出来后总高度是多少
     */
    public int measureHeight(String text, int width, int maxHeight) {
        lineCount = 0;
        textHeight = 0;
        this.text = text;
        truncated = false;
        paint.getTextBounds("i", 0, 1, textBounds);
        // First guess at characters per line, from the width of "i"; for example width 300 with a
        // 6 px "i" gives 50, and the loop below shrinks end until the run fits.
        int approxCharCount = width / textBounds.width();
        int length = text.length();
        if (length > 0) {
            // Ascent is negative, so this is the full glyph height; leading is added between lines
            // separately.
            int lineHeight = -fontMetrics.ascent + fontMetrics.descent;
            int start = 0;
            int end;
            if (approxCharCount > length) {
                end = length;
            } else {
                end = approxCharCount;
            }

            while (true) {
                if (start < length) {
                    char startChar = text.charAt(start);
                    // Leading whitespace is skipped, so no line starts with it; if start reaches
                    // length, the checks below end the loop.
                    if (startChar == '\n' || startChar == '\r' || startChar == '\t' || startChar == ' ') {
                        ++start;
                        continue;
                    }
                }

                // tail holds the previous end, so the loop stops if a backtrack fails to move end
                // lower, such as a break point whose +1 gives back the same end.
                int tail = end + 1; // give tail a little room
                while (end < tail && end > start) {
                    int breakPoint = text.indexOf("\n", start);
                    paint.getTextBounds(text, start, end, textBounds);
                    // Accept the run only if no newline falls inside [start, end) and it fits the
                    // width.
                    if ((breakPoint < start || breakPoint >= end) && textBounds.width() <= width) {
                        break;
                    }
                    // backtrack to the line break, or else to the last space or '-' char
                    int last = end - 1;
                    if (breakPoint < start || breakPoint > last) {
                        int newlineIndex = breakPoint;
                        breakPoint = text.lastIndexOf(" ", last);
                        int dashIndex = text.lastIndexOf("-", last);
                        // The dash wins when no space lies after start or the dash comes later
                        // than the space; otherwise the newline index is the fallback.
                        if (breakPoint <= start || (dashIndex >= start && breakPoint <= dashIndex)) {
                            breakPoint = dashIndex > start ? dashIndex : newlineIndex;
                        }
                    }

                    if (breakPoint >= start && breakPoint <= last) {
                        char ch = text.charAt(last);
                        if (ch != '\n' && ch != ' ') {
                            // The break character stays on this line unless the character at last
                            // is a newline or space, in which case end stops at breakPoint itself.
                            ++breakPoint;
                        }

                        tail = end;
                        end = breakPoint;
                        continue;
                    }

                    // no break point found, drop one char
                    tail = end;
                    // No break point found, so a word wider than the width is split one character
                    // at a time.
                    end = last;
                }

                // Nothing fits, or only whitespace remained.
                if (start >= end) {
                    break;
                }

                boolean newline = false;
                if (end < length) {
                    char endChar = text.charAt(end - 1);
                    // A line ending in a newline or space gets that character trimmed from its
                    // stored end below; the final line of the text is never trimmed.
                    newline = endChar == '\n' || endChar == ' ';
                }

                // Checked without leading. For example, with lineHeight 20, leading 0 and
                // maxHeight 50, two lines give 40, and a third would give 60, which is over the
                // limit and so truncates.
                if (textHeight + lineHeight > maxHeight) {
                    truncated = true;
                    break;
                }

                if (lineCount >= maxLines) {
                    truncated = true;
                    break;
                }

                lineStarts[lineCount] = start;
                lineEnds[lineCount] = end - (newline ? 1 : 0);
                ++lineCount;

                // Leading goes only between lines, not above the first.
                if (textHeight > 0) {
                    textHeight += fontMetrics.leading;
                }
                textHeight += lineHeight;

                if (end >= length) {
                    break;
                }

                start = end;
                // The next line starts where this one ended and is first tried against the whole
                // rest of the text.
                end = length;
            }
        }
        return textHeight;
    }

    /**
     *  画出已经计算好了的最后的几行文字
     */
    public void drawLines(Canvas canvas, int left, int top) {
        // Nothing was measured, or the text was empty.
        if (textHeight == 0) {
            return;
        }

        int y = top;
        // Each line moves y by ascent, descent, leading and lineSpacingExtra.
        int belowBaseline = fontMetrics.descent + fontMetrics.leading;
        for (int i=0,last=lineCount - 1; i<=last; ++i) {
            int lineY = y + -fontMetrics.ascent;
            String lineText;
            // For example, "hello" as the last line of truncated text draws as "he..."; a line of
            // three or fewer characters is drawn unchanged.
            if (!truncated || i != last || (lineEnds[i] - lineStarts[i]) <= 3) {
                lineText = text.substring(lineStarts[i], lineEnds[i]);
            } else {
                lineText = text.substring(lineStarts[i], lineEnds[i] - 3).concat("...");
            }
            canvas.drawText(lineText, left, lineY, paint);
            y = lineY + belowBaseline + lineSpacingExtra;
        }
    }
}
