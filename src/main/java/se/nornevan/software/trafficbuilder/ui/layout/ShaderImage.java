/*
 * Draws an image with its own shader program passed to the batch for this draw only, then passes
 * null to the batch again so later actors are drawn without it.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Image with shader applied to it.
 */
public class ShaderImage extends Image {

    private ShaderProgram shader;

    public ShaderImage() {
    }

    public ShaderImage(TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader((ShaderProgram)null);
    }

    public void setShader(ShaderProgram shader) {
        this.shader = shader;
    }
}
