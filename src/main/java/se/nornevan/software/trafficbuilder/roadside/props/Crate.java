/*
 * Draws a crate on the shared wiresGroup code with its own left and right shadow and body sprites,
 * the same three numbers as Bollard and Bin, and a fixed tint. The overlay pass draws the ground
 * piece and, when shadows are on, the shadow; the base pass draws the upright.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Crate extends wiresGroup {

    public Crate(LightType world) {
        super(
                world,
                Assets.getInstance().crateBase,
                Assets.getInstance().crateShadowLeft, Assets.getInstance().crateShadowRight,
                Assets.getInstance().crateBodyLeft, Assets.getInstance().crateBodyRight, 7f, 11f, 11f, com.badlogic.gdx.graphics.Color.WHITE);

        setLayer(6);
    }

    @Override
    public void drawOverlay(DrawContext dc) {
        drawGround(dc);

        if (dc.shadowsEnabled()) {
            drawShadow(dc, false);
        }
    }

    @Override
    public void drawBase(DrawContext dc) {
        drawUpright(dc);
    }
}
