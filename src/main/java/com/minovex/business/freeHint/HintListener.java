/*
 * Callbacks for hint count, plan type and hint status changes.
 */
package com.minovex.business.freeHint;

public interface HintListener {


    public void onHintCount(int hintCount);

    public void onPlanChanged(String planType);

    public void onHintStatus(int value);


}
