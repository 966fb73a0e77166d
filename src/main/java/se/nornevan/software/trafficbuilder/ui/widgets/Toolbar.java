/*
 * Indicator on top of the game's main stage showing the icon of the chosen placeable object type
 * (LightType). GameView adds it with touches disabled, so it only shows; setLightType changes the
 * type shown, and null shows nothing.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class Toolbar extends BaseGroup {

    private final Image icon = new Image();

    public Toolbar() {
        icon.setVisible(false);
        addActor(icon);
    }

    public void setLightType(final LightType type) {
        if (type == null) {
            icon.setVisible(false);
            return;
        }
        icon.setDrawable(new TextureRegionDrawable(type.getIcon()));
        icon.setSize(icon.getPrefWidth(), icon.getPrefHeight());
        icon.setVisible(true);
        setSize(icon.getWidth(), icon.getHeight());
    }
}
