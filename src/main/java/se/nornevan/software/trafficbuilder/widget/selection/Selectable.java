package se.nornevan.software.trafficbuilder.widget.selection;

/**
 * Internal marker interface for labels that can be selected, or deselected.
 * For applying a text to a new text label and highlighting it with, e.g., a background.
 */
public interface Selectable {
    /**
     * Copy text from the given source label.
     */
    void copyTextFrom(Selectable source);
    /**
     * Set this to be a "selected" label by having an active background.
     */
    void setSelected(boolean selected);
}
