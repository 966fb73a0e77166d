/*
 * Shows the popup of at most one ButtonSelector of a panel at a time. The popup and a
 * screen-sized transparent backdrop are added to the owning panel; a touch on the backdrop, a
 * second click on the selector's face or opening another selector closes it. The owner passes its
 * screen size on every resize (updatePosition), which sizes the backdrop and keeps the popup
 * beside the owner and inside the screen.
 */
package se.nornevan.software.trafficbuilder.ui.widget.select;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SelectionHandler {

    /** gap between the owner and the popup */
    private static final float GAP = 5;

    private final Group owner;
    private final Image backdrop = new Image();
    private ButtonSelector<?> openSelector;
    private float screenWidth, screenHeight;

    public SelectionHandler(Group owner) {
        this.owner = owner;
        backdrop.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setOpenSelector(null);
                return true;
            }
        });
    }

    /** Show the popup of this selector, closing any other; null closes the open one. */
    public void setOpenSelector(ButtonSelector<?> selector) {
        if (openSelector != null) {
            owner.removeActor(backdrop);
            owner.removeActor(openSelector.getPanel());
            openSelector = null;
        }
        if (selector != null) {
            openSelector = selector;
            owner.addActor(backdrop);
            owner.addActor(selector.getPanel());
            place();
        }
    }

    public ButtonSelector<?> getOpenSelector() {
        return openSelector;
    }

    /** Open the selector's popup, or close it when it is the one open. */
    void toggle(ButtonSelector<?> selector) {
        setOpenSelector(openSelector == selector ? null : selector);
    }

    /** Close the popup if it is this selector's. */
    void close(ButtonSelector<?> selector) {
        if (openSelector == selector) setOpenSelector(null);
    }

    /**
     * The owner was resized.
     * @param width screen width in UI units
     * @param height screen height in UI units
     * @param scale UI scale (not needed here)
     */
    public void updatePosition(float width, float height, float scale) {
        screenWidth = width;
        screenHeight = height;
        place();
    }

    private void place() {
        // the backdrop covers the whole screen, in owner coordinates
        backdrop.setBounds(-owner.getX(), -owner.getY(), screenWidth, screenHeight);
        if (openSelector == null) return;

        ButtonSelector.Panel panel = openSelector.getPanel();
        Vector2 face = openSelector.localToAscendantCoordinates(owner, new Vector2(0, openSelector.getHeight()));

        // beside the owner, on the side with more room
        float x;
        if (owner.getX() + owner.getWidth() / 2 > screenWidth / 2) {
            x = owner.getX() - GAP - panel.getWidth();
        } else {
            x = owner.getX() + owner.getWidth() + GAP;
        }
        // top aligned with the selector's face
        float y = owner.getY() + face.y - panel.getHeight();

        x = clamp(x, screenWidth - panel.getWidth());
        y = clamp(y, screenHeight - panel.getHeight());
        panel.setPosition((int) (x - owner.getX()), (int) (y - owner.getY()));
    }

    private static float clamp(float v, float max) {
        if (v > max) v = max;
        if (v < 0) v = 0;
        return v;
    }
}
