/*
 * Decides whether a tap on the hint button goes ahead. ColorDrawTipsController blocks the tap
 * whenever the activity's isNotBusy() returns true.
 */
package com.minovex.business.color.draw;

public final class ColorDrawTipClickInterceptor implements ColorDrawTipsController.TipClickInterceptor {
   private final ColorDrawActivity activity;

   public ColorDrawTipClickInterceptor(ColorDrawActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean interceptTipClick() {
      return this.activity.isNotBusy();
   }
}
