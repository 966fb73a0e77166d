/*
 * Draws a pole on the shared wiresGroup code, with separate left and right shadow and body sprites
 * and a fixed tint constant. The overlay pass draws the ground piece plus the shadow when shadows
 * are enabled, and the base pass draws the upright; it keeps no state of its own.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Pole extends wiresGroup {

    public Pole(LightType world) {
        super(
                world,
                Assets.getInstance().poleBase,
                Assets.getInstance().poleShadowLeft, Assets.getInstance().poleShadowRight,
                Assets.getInstance().poleBodyLeft, Assets.getInstance().poleBodyRight, 3f, 30f, 9f, com.badlogic.gdx.graphics.Color.WHITE);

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
