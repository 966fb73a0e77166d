/*
 * Draws a lantern on the shared wiresGroup code, passing the mirrored lantern shadow for both
 * sides and one body sprite for both; the integer 13 is widened to float. The overlay pass draws
 * the ground piece plus the shadow when shadows are on, and the base pass draws the upright.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Lantern extends wiresGroup {

    public Lantern(LightType world) {
        super(
                world,
                Assets.getInstance().lanternBase,
                Assets.mirrored(Assets.getInstance().lanternShadow), Assets.mirrored(Assets.getInstance().lanternShadow),
                Assets.getInstance().lanternBody, Assets.getInstance().lanternBody, 7f, 13, 1f, com.badlogic.gdx.graphics.Color.WHITE);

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
