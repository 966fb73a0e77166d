/*
 * Adapts a selection group to any choice objects. setChoices builds one SelectableLabel per choice
 * with its toString text, plus one shared label that shows the current text, and hands both to
 * setItems. The constructor takes the base class's selection listener, maps the clicked label back
 * to its choice by index and forwards that choice to the ListListener; calling
 * setSelectionListener again would replace that mapping. buttons and choices are parallel arrays.
 */
package se.nornevan.software.trafficbuilder.widget.selection;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Type-specified item list.
 * Extends the selection list to provide a simple,
 * naive option choice.
 * 
 * @param <T> the choice object
 */
public class ItemList<T> extends SelectionGroup<SelectableLabel> {

    /** callbacks for the choice selection */
    public static abstract class ListListener<T> {
        /**
         * Called if the option was selected.
         * @param selected the selected object
         */
        public abstract void onChoice(T selected);
    }

    /**
     * Invoked when the user selects one of the choices.
     */
    private ListListener<T> choiceListener2;
    /** our choices */
    private T[] choices;
    /** the buttons of the choices */
    private SelectableLabel[] buttons;
    /** the label showing the current choice */
    private SelectableLabel noneButton;

    /**
     * Create an empty item list.
     */
    public ItemList(int size) {
        super(size);
        setSelectionListener(new SelectionListener<SelectableLabel>() {

            @Override
            public void onSelect(SelectableLabel button) {
                if (choiceListener2 != null) {
                    // Labels are matched by identity, and buttons[i] is the label built from
                    // choices[i]; a label with no match sends nothing.
                    for (int i = 0; i < buttons.length; i++) {
                        if (buttons[i] == button) {
                            choiceListener2.onChoice(choices[i]);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Set possible choices
     * @param choices new choices
     */
    public void setChoices(T[] choices) {
        this.choices = choices;

        // one label per choice; a separate label shows the current choice
        buttons = new SelectableLabel[choices.length];
        for (int i = 0; i < choices.length; i++) {
            buttons[i] = createButton(choices[i]);
        }

        // The shared label is built once, on the first call, and reused by later setChoices calls,
        // so it keeps the getWidth() from that first call.
        if (noneButton == null) {
            noneButton = createButton(null);
            noneButton.fitToWidth(getWidth() - 10 - scrollPane.getWidth());
        }
        setItems(buttons, noneButton);
    }

    /**
     * Return the label to use for the passed choice.
     * May be <code>null</code>.
     * @param choice the choice to represent
     * @return label or 'none'
     */
    public String labelFor(T choice) {
        // A null choice shows "NA"; the shared label is built this way.
        return choice == null ? "NA" : choice.toString();
    }

    /**
     * Create a new button for this choice.
     * May be <code>null</code>.
     *
     * @param choice the choice to be represented
     * @return
     */
    public SelectableLabel createButton(T choice) {
        SelectableLabel button = new SelectableLabel(labelFor(choice), Assets.getInstance().listStyle);
        button.setAlignment(1);
        button.setSize(getWidth(), button.getHeight()+ 30);
        button.fitToWidth(button.getWidth()- 10);
        return button;
    }

    /**
     * Select the label that represents the given choice.
     * @param choice choice that should be made default
     */
    public void select2(T choice) {
        // Matching uses ==, so an equal but distinct object is not found and leaves the selection
        // unchanged; calling this before setChoices fails on the null array. Only the flags and
        // the shown text change, and the ListListener is not called.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == choice) {
                select(buttons[i]);
                break;
            }
        }
    }

    /**
     * Set the listener for a choice made in this list.
     * @param listener the choice listener
     */
    public void setChoiceListener(ListListener<T> listener) {
        this.choiceListener2 = listener;
    }



}
