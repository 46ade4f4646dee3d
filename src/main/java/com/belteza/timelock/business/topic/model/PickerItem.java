package com.belteza.timelock.business.topic.model;

/**
 * One row of PickerScrollView: the label shown and the value stored.
 */
public class PickerItem {
    private String label;
    private String value;

    public PickerItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
