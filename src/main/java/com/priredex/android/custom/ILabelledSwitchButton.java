package com.priredex.android.custom;

/**
 * A button with a label that is switched on and off, e.g. the upvote button.
 */
public interface ILabelledSwitchButton {

    void setLabel(String text);

    String getLabelString();

    boolean isActive();

    /**
     * Switches only the on state; the label is set separately through setLabel.
     */
    void setActive(boolean active);
}
