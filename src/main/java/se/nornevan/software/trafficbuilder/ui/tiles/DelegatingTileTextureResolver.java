/*
 * Forwards resolve to a replaceable resolver and returns null while none is set, the same result
 * TileTextureSet gives when all three flags are false.
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DelegatingTileTextureResolver implements TileTextureResolver {
    private TileTextureResolver delegate;


    public void setDelegate(TileTextureResolver delegate) {
        this.delegate = delegate;
    }


    @Override
    public TextureRegion resolve(boolean left, boolean center, boolean right) {
        if (delegate != null) {
            return delegate.resolve(left, center, right);
        }

        return null;
    }
}
