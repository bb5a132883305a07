package com.minovex.business.color.draw;

import com.royhook.ossdk.ad.ad.YDad;

public final class _$$Lambda$ColorDrawActivity$VhBCiY3_V0oqJjV_uJ7llxn0XVk implements ColorDrawTipsController.TipClickInterceptor {
   private final ColorDrawActivity activity;

   public _$$Lambda$ColorDrawActivity$VhBCiY3_V0oqJjV_uJ7llxn0XVk(ColorDrawActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean interceptTipClick() {
      return this.activity.isNotBusy();
   }
}
