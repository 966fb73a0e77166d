/*
 * An icon-only button with three faces: the normal icon, the pressed icon while held and the
 * checked icon while checked (the vote and favourite arrows). While held, the face is moved by the
 * press offset so the arrow seems pushed in. The face is centred; a disabled button is faded.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ArrowButton extends ToolItem {
    private static final float DISABLED_ALPHA = 0.4f;

    private final TextureRegion icon;
    private final TextureRegion pressedIcon;
    private final TextureRegion checkedIcon;
    private final float pressOffsetX;
    private final float pressOffsetY;

    public ArrowButton(TextureRegion icon, TextureRegion pressedIcon, TextureRegion checkedIcon) {
        this(icon, pressedIcon, checkedIcon, 0, 0);
    }

    public ArrowButton(TextureRegion icon, TextureRegion pressedIcon, TextureRegion checkedIcon,
            float pressOffsetX, float pressOffsetY) {
        this.icon = icon;
        this.pressedIcon = pressedIcon;
        this.checkedIcon = checkedIcon;
        this.pressOffsetX = pressOffsetX;
        this.pressOffsetY = pressOffsetY;
        setSize(icon.getRegionWidth(), icon.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        TextureRegion face = isChecked() ? checkedIcon : isPressed() ? pressedIcon : icon;
        float x = getX() + (getWidth() - face.getRegionWidth()) / 2;
        float y = getY() + (getHeight() - face.getRegionHeight()) / 2;
        if (isPressed()) {
            x += pressOffsetX;
            y += pressOffsetY;
        }

        Color color = getColor();
        float alpha = color.a * parentAlpha * (isEnabled() ? 1f : DISABLED_ALPHA);
        batch.setColor(color.r, color.g, color.b, alpha);
        batch.draw(face, x, y);
        batch.setColor(Color.WHITE);
    }
}
