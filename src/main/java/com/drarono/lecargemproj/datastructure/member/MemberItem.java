/*
 * Base for member list entries. Each entry carries an ITEM_TYPE set through the protected setter,
 * which subclasses and this package can reach. It is Serializable, so entries can be written with
 * Java serialization.
 */
package com.drarono.lecargemproj.datastructure.member;

import com.baoyz.pg.Parcelable;

import java.io.Serializable;

@Parcelable
public abstract class MemberItem implements Serializable {
    private ITEM_TYPE itemType;

    public ITEM_TYPE getItemType() {
        return itemType;
    }

    protected void setItemType(ITEM_TYPE itemType) {
        this.itemType = itemType;
    }

    public enum ITEM_TYPE {
        MEMBER,
        ADD,
        KICK,
        FILL;
    }
}
