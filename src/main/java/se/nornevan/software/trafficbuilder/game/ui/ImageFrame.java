/*
 * Popup holding one image that is stretched over the whole popup each time it is resized.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.game.widget.popup.Popup;

public class ImageFrame extends Popup {
    private final Image image;

    public ImageFrame() {
        setClip( false );

        image = new Image();
        addActor( image );
    }

    @Override public void resize(float x, float y, float zoom) {
        super.resize(x, y, zoom);

        // The popup takes the full x by y size, and the image follows it from the origin.
        setSize(x, y);
        image.setPosition(0.0f, 0.0f);
        image.setSize(getWidth(), getHeight());
    }
}
