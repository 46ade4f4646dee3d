/*
 * Mutable holder for one on/off flag, which starts unchecked.
 */
package com.belteza.timelock.base;

public class ToggleState {

    private boolean checked = false;

    public void setChecked(boolean b) {
        checked = b;
    }

    public boolean isChecked() {
        return checked;
    }

}
