/*
 * A mutable holder for one list choice. The no-argument constructor leaves type 0, value null and
 * check false, and the setters change fields in place, so a list can flip check on the same
 * object.
 */
package com.fentaria.view.bean;

/**
 * A checkable choice in a list: its type code, its text and whether it is checked.
 */
public class ItemCheck {

    private int type;
    private String value;
    private boolean check;

    public ItemCheck() {
    }

    public ItemCheck(int type, String value, boolean check) {
        this.type = type;
        this.value = value;
        this.check = check;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. ItemCheck{type=1, value='A', check=true}.
        return "ItemCheck{type=" + type + ", value='" + value + "', check=" + check + '}';
    }
}
