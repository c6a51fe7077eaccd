/*
 * Holds one member's right, user id, name and icon for the member grid. The constructor fixes the
 * right and marks the item as a MEMBER entry; after that, only the icon, id and name can change.
 */
package com.drarono.lecargemproj.datastructure.member;

/**
 * A channel member in the member grid: the admin or a guest.
 */
public class Member extends MemberItem {
    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; no setter changes it.
     */
    private MEMBER_RIGHT right;
    private String icon;
    private int userId;
    private String name;

    public Member(MEMBER_RIGHT right) {
        this.right = right;
        setItemType(ITEM_TYPE.MEMBER);
    }

    public MEMBER_RIGHT getRight() {
        return right;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public enum MEMBER_RIGHT {
        ADMIN,
        GUEST;
    }
}
