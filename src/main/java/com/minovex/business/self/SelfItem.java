/*
 * Pairs a work with its image id and a one-shot pendingOpen flag that bindHolder clears.
 */
package com.minovex.business.self;

import com.minovex.business.self.mywork.MyWorkItem;

public class SelfItem implements Cloneable {
    public final String imageId;
    public final MyWorkItem work;
    public boolean pendingOpen;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyItem();
    }

    SelfItem(String id, MyWorkItem work) {
        this.imageId = id;
        this.work = work;
    }

    /**
     * Wraps the same entity object in a new MyWorkItem. pendingOpen is not carried over, and a
     * null work stays null.
     */
    protected SelfItem copyItem() {
        MyWorkItem newWork = null;
        if (work != null) {
            newWork = new MyWorkItem(imageId, work.getEntity());
        }
        return new SelfItem(imageId, newWork);
    }

}
