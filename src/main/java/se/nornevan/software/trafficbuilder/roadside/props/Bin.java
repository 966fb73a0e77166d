/*
 * Draws a bin on the shared wiresGroup code with its own left and right sprites, the same three
 * numbers as Bollard and Crate, and a fixed tint. The overlay pass draws ground then the optional
 * shadow, and the base pass draws the upright.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Bin extends wiresGroup {

    public Bin(LightType world) {
        super(
                world,
                Assets.getInstance().binBase,
                Assets.getInstance().binShadowLeft, Assets.getInstance().binShadowRight,
                Assets.getInstance().binBodyLeft, Assets.getInstance().binBodyRight, 7f, 11f, 11f, com.badlogic.gdx.graphics.Color.WHITE);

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
