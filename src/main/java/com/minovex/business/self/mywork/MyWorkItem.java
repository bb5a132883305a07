/*
 * Pairs a work's name with its replaceable database entity and a highlighted flag, which the
 * loader and the adapter set.
 */
package com.minovex.business.self.mywork;

import com.minovex.data.db.entities.MyWorkEntity;

public class MyWorkItem {

    public final String workName;

    private MyWorkEntity entity;


    public MyWorkEntity getEntity() {
        return entity;
    }

    public void setEntity(MyWorkEntity entity) {
        this.entity = entity;
    }


    public boolean highlighted;


    public MyWorkItem(String workName, MyWorkEntity entity) {
        this.workName = workName;
        this.entity = entity;
    }

}
