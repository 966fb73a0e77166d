/*
 * Sets up a sign post on the shared wiresGroup drawing code, passing one shadow sprite and one
 * body sprite for both sides. The overlay pass draws the ground piece and, only when shadows are
 * on, the shadow; the base pass draws the upright.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Sign extends wiresGroup {

    public Sign(LightType world) {
        super(
                world,
                Assets.getInstance().signBase,
                Assets.getInstance().signShadow, Assets.getInstance().signShadow,
                Assets.getInstance().signBody, Assets.getInstance().signBody, 8f, 5f, 2f, com.badlogic.gdx.graphics.Color.WHITE);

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

    /** One sign face (GameData.signs), found by its number. */
    public static class Type implements se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable {
        private final int id;
        private final com.badlogic.gdx.graphics.g2d.TextureRegion icon;

        public Type(int id, com.badlogic.gdx.graphics.g2d.TextureRegion icon) {
            this.id = id;
            this.icon = icon;
        }

        @Override
        public int getId() {
            return id;
        }

        public com.badlogic.gdx.graphics.g2d.TextureRegion getIcon() {
            return icon;
        }
    }
}
