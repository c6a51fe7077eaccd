/*
 * Member list entry whose item type is chosen by the caller through the constructor.
 */
package com.drarono.lecargemproj.datastructure.member;

public class ButtonItem extends MemberItem {

    public ButtonItem(ITEM_TYPE itemType) {
        setItemType(itemType);
    }
}
