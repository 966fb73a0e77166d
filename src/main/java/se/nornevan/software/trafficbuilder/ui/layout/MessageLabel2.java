/*
 * A list entry holding one text widget with the given style inside a content ButtonGroup. setText
 * rebuilds the group so getHeight follows the new text.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

public class MessageLabel2 extends ListItem {
    private final ButtonGroup group;
    private final com.badlogic.gdx.f.a.a.d field;

    MessageLabel2(final BaseScreen list, final String s, final com.badlogic.gdx.f.a.a.c.a style) {
        super(list);

        group = new ButtonGroup(this.list);

        this.field = new com.badlogic.gdx.f.a.a.d(s, style);
        field.a(5, 0);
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

    public com.badlogic.gdx.f.a.a.d getField() {
        return field;
    }

    /**
     * field.d is applied both before and after a(text), and 10 is added to B() through e.
     * replaceItems then reruns row layout and relayouts the whole screen on every text change.
     */
    public void setText(String text) {
        field.c(true);
        field.d((int)list.k() - 10);
        field.a(text);
        field.d((int)list.k() - 10);
        field.e(field.B() + 10);

        group.replaceItems(field);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        group.setVisible(visible);
    }
}
