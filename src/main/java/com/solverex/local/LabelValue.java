package com.solverex.local;

/**
 * A label with its value, such as a contact's name and phone number.
 */
public class LabelValue {
    private String label;
    private String value;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
