/*
 * Draws a tinted shrub in two passes and keeps its tint variant across copies and saves. The
 * overlay pass adds a shadow whose horizontal offset grows with the lighting's shadow length. The
 * base pass draws the variant's texture in the variant's colour. The variant is saved by id under
 * key "v", and reading state looks that id up again in GameData's tints before recomputing the
 * bounds.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Shrub extends OverlayBase {

    /**
     * Starts as the first entry of GameData's tints and is replaced only through setVariant,
     * readState or copyFrom, each of which goes through an id lookup in that same list.
     */
    private Variant mVariant;

    public Shrub(LightType world) {
        super(world);
        mVariant = GameData.getInstance().tints[0];
        setLayer(6);
    }

    @Override
    public void drawSelection(DrawContext dc) {
        if (dc.shadowsEnabled()) {
            dc.useShadowColor();

            dc.beginSprites();

            final float distance = 4f;
            float xoffs = dc.getRenderContext().getShadowLength() * distance;
            // With a shadow length of 0.5, xoffs is 2, so the arguments are x = x + 2, y = y
            // - 4, width -2 and height 8: the x offset and the negative width cancel, and the
            // height is centred on y.
            dc.getBatch().draw(Assets.getInstance().shrubShadow, x + xoffs, y - distance, -xoffs, distance*2f);
        }
    }

    @Override
    public void drawBack(DrawContext dc) {
        dc.beginSprites();
        dc.setColor(mVariant.color);

        // The offsets of 4 and 8 are fixed, so every variant is placed the same way whatever its
        // texture size.
        dc.getBatch().draw(mVariant.texture, x - 4f, y - 8f);
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        float height = 10f;
        float width = 20f;

        // Gives a 40 by 20 box centred on the position, set after the base class has updated its
        // own bounds.
        mBoundingBox.set(x - width, y - height, width*2f, height*2f);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    public void setVariant(int id) {
        mVariant = Units.findById(GameData.getInstance().tints, id);
    }

    public int getVariantId() {
        return mVariant.getId();
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);
        data.put("v", Integer.valueOf(mVariant.getId()));
    }

    @Override
    public void load(DataReader<Integer> is, DataWriter state) {
        super.load(is, state);

        // When "v" is absent, the current variant's id is used, so state saved without the key
        // keeps the default tint.
        int varid = state.getInt("v", mVariant.getId());
        mVariant = Units.findById(GameData.getInstance().tints, varid);

        updateBounds();
    }

    @Override
    public void onCreated(OverlayBase source) {
        super.onCreated(source);

        if (source instanceof Shrub) {
            // Copies through the id rather than the object, so the lookup in the tint list decides
            // which Variant instance is used.
            setVariant(((Shrub) source).getVariantId());
        }
    }

    public static class Variant implements se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable {
        private final int variantId;
        private final com.badlogic.gdx.graphics.g2d.TextureRegion texture;
        private final com.badlogic.gdx.graphics.Color color;
        private final com.badlogic.gdx.scenes.scene2d.ui.Image sprite;

        public Variant(int variantId, com.badlogic.gdx.graphics.g2d.TextureRegion texture, com.badlogic.gdx.graphics.Color color) {
            this.variantId = variantId;
            this.texture = texture;
            this.color = color;
            // The sprite is built once here and only returned by getSprite; drawBase reads the
            // texture and color fields instead.
            this.sprite = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.texture);
            this.sprite.setScale(2f);
        }

        @Override public int getId() {
            return variantId;
        }

        public com.badlogic.gdx.scenes.scene2d.ui.Image getSprite() {
            return sprite;
        }

        public com.badlogic.gdx.graphics.Color getColor() {
            return color;
        }
    }
}
