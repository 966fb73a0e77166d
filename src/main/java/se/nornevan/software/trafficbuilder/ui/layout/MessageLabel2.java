/*
 * A list entry holding one text widget with the given style inside a content ButtonGroup. setText
 * rebuilds the group so getHeight follows the new text.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

public class MessageLabel2 extends ListItem {
    private final ButtonGroup group;
    private final com.badlogic.gdx.scenes.scene2d.ui.Label field;

    MessageLabel2(final BaseScreen list, final String s, final com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style) {
        super(list);

        group = new ButtonGroup(this.list);

        this.field = new com.badlogic.gdx.scenes.scene2d.ui.Label(s, style);
        field.setPosition(5, 0);
        group.addItem(this.field);

        setText(s);
    }

    @Override
    public float getHeight() {
        return group.getHeight();
    }

    @Override
    public void setY(float y) {
        group.setY(y);
    }

    public com.badlogic.gdx.scenes.scene2d.ui.Label getField() {
        return field;
    }

    /**
     * field.setWidth is applied both before and after setText(text), and 10 is added to
     * getPrefHeight() through setHeight. replaceItems then reruns row layout and relayouts the
     * whole screen on every text change.
     */
    public void setText(String text) {
        field.setWrap(true);
        field.setWidth((int)list.getWidth() - 10);
        field.setText(text);
        field.setWidth((int)list.getWidth() - 10);
        field.setHeight(field.getPrefHeight() + 10);

        group.replaceItems(field);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        group.setVisible(visible);
    }
}
