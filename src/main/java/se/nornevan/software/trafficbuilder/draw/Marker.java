/*
 * An editable map point that is its own Vector2 position: the base draws a square marker, a
 * highlight and a link line, and matchesFilter decides visibility from canCollideWith and
 * getCollisionMask.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public abstract class Marker extends Vector2 {

    private static final long serialVersionUID = 8667784048647948097L;
    public abstract void updateBounds();

    public void drawShadow(DrawContext gc) {
        // Shrinks as zoom grows, capped at 20: zoom 0.5 gives 32, capped to 20, and zoom 2 gives
        // 8.
        float width = Math.min(16 / gc.getZoom(), 20);
        gc.getBatch().setColor(0.2f, 0.2f, 0.2f, 0.5f);
        gc.getBatch().draw(Assets.getInstance().pixel, x - (width / 2f),
                y - (width / 2f), width, width);
    }

    public void drawHighlight(DrawContext gc) {
        float width = Math.min(16 / gc.getZoom(), 20) * gc.getPulse();
        gc.getBatch().draw(Assets.getInstance().pixel, x - (width / 2f),
                y - (width / 2f), width, width);
    }

    public void drawLink(Batch b, Marker end) {

        MeshBuilder.drawLine(b, x, y, end.x, end.y, 20
                , Assets.getInstance().pixel);
    }

    public int getCollisionMask() {

        // Every bit is set but the one worth 4, so a viewport level of exactly 4 fails
        // matchesFilter.
        return 0xfffffffb;
    }

    public void translate(float x, float y) {
        this.x += x;
        this.y += y;
    }

    public boolean matchesFilter(MapRenderer.Viewport viewport) {

        // A hidden viewport skips canCollideWith; the level must then share a bit with the mask.
        boolean ret = !viewport.isVisible() || canCollideWith(viewport.getCurrentLevel());

        if (ret) {
            int collisionLevel = getCollisionMask();
            ret = (viewport.getLevel() & collisionLevel) != 0;
        }

        return ret;
    }

    public boolean canCollideWith(int level) {
        return true;
    }

    public boolean isMoveable() {
        return false;
    }

    /**
     * Identity, unlike Vector2's value comparison, so two markers at one spot stay distinct.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

}
