/*
 * A small square tool button: a background filling the button, tinted with the normal colour or,
 * while pressed, checked or active, with the active colour, and an icon centred on it. Without
 * colours it uses the standard button colours.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ToolButton extends ToolItem {
    private final Image background;
    private final Image icon;
    private final Color color;
    private final Color activeColor;

    public ToolButton(TextureRegion icon) {
        this(icon, Assets.buttonColor, Assets.buttonPressedColor);
    }

    public ToolButton(TextureRegion icon, Color color, Color activeColor) {
        this.color = color;
        this.activeColor = activeColor;

        background = new Image(Assets.getInstance().fillDrawable);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        this.icon = new Image(icon);
        this.icon.setTouchable(Touchable.disabled);
        addActor(this.icon);

        startLayout();
        applyNormalColor();
    }

    @Override
    public void layoutChildren() {
        background.setSize(getWidth(), getHeight());
        icon.setPosition((int) ((getWidth() - icon.getWidth()) / 2), (int) ((getHeight() - icon.getHeight()) / 2));
    }

    @Override
    protected void applyPressedColor() {
        if (background != null) background.setColor(activeColor);
    }

    @Override
    protected void applyNormalColor() {
        if (background != null) background.setColor(color);
    }
}
