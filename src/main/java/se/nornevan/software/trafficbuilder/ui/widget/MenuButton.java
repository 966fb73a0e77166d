/*
 * A full-width menu row button: a background across the row, an optional icon at the left edge
 * and a one-line text after it that shrinks to fit. The background takes the pressed colour while
 * the row is held, checked or active; a disabled row greys its icon and text and takes no input.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class MenuButton extends ToolItem {
    private static final float PADDING = 10;

    private final Image background;
    private final Image icon;
    private final TextLabel label;

    public MenuButton(TextureRegion icon, String text) {
        this(icon, text, Assets.getInstance().labelStyle);
    }

    public MenuButton(String text) {
        this(null, text, Assets.getInstance().labelStyle);
    }

    public MenuButton(String text, Label.LabelStyle style) {
        this(null, text, style);
    }

    private MenuButton(TextureRegion icon, String text, Label.LabelStyle style) {
        background = new Image(Assets.getInstance().fillDrawable);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        this.icon = icon == null ? null : new Image(icon);
        if (this.icon != null) {
            this.icon.setTouchable(Touchable.disabled);
            addActor(this.icon);
        }

        label = new TextLabel(text == null ? "" : text, style);
        label.setAlignment(icon == null ? Align.center : Align.left);
        label.setTouchable(Touchable.disabled);
        addActor(label);

        setSize(200, 50);
        startLayout();
        applyNormalColor();
    }

    @Override
    public void layoutChildren() {
        background.setSize(getWidth(), getHeight());
        float x = PADDING;
        if (icon != null) {
            icon.setPosition(x, (int) ((getHeight() - icon.getHeight()) / 2));
            x += icon.getWidth() + PADDING;
        }
        label.setPosition(x, 0);
        label.setHeight(getHeight());
        label.fitToWidth(Math.max(1, getWidth() - x - PADDING));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Color tint = enabled ? Color.WHITE : Assets.DISABLED_COLOR;
        label.setColor(tint);
        if (icon != null) icon.setColor(tint);
    }

    @Override
    protected void applyPressedColor() {
        if (background != null) background.setColor(Assets.pressedColor);
    }

    @Override
    protected void applyNormalColor() {
        if (background != null) background.setColor(Assets.normalColor);
    }
}
