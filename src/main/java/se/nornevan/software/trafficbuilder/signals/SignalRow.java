/*
 * A touchable actor that draws a row of traffic lights side by side, 64 apart and joined by
 * connectors. The row is centered vertically in the actor's height and gets a filled background
 * while selected. Selection state and the index are exposed through the overridden isSelected,
 * setSelected and getIndex, and the lights are drawn in the order given.
 */
package se.nornevan.software.trafficbuilder.signals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widgets.traits.Renderable;
import se.nornevan.software.trafficbuilder.ui.widgets.traits.Selectable;

public class SignalRow extends Actor implements Selectable, Renderable {
    private boolean selected;
    private final SignalLight[] lights;
    private final int index;


    public SignalRow(int index, SignalLight... lights)
    {
	this.selected = false;
	setTouchable(Touchable.enabled);
	this.index = index;
	this.lights = lights;
    }

    @Override
    public boolean isSelected() {
	return selected;
    }


    @Override
    public void setSelected(boolean selected) {
	this.selected = selected;
    }

    @Override
    public int getIndex() {
	return index;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

	if(isSelected())
	{
	    batch.setColor(Assets.selectedColor);
	    batch.draw(Assets.getInstance().baseTexture, getX(), getY(), getWidth(), getHeight());
	}

	// === Draw connectors
	float centerOffset = (getHeight() - 56) / 2.0f;
	// Content is centered by (height - 56) / 2, which is 22 for a height of 100. A connector is
	// drawn only between neighboring lights, so three lights get two, at x offsets 22 and 86.
	for(int i = 0; i < lights.length; i++)
	{
	    float offset = 64 * i;
	    if(i != lights.length - 1)
	    {
		batch.setColor(Color.WHITE);
		batch.draw(Assets.getInstance().connectorTexture, getX() + offset + 22, getY() + centerOffset + 22);
	    }
	}

	// === Draw lights
	for(int i = 0; i < lights.length; i++)
	{
	    lights[i].draw(batch, getX() + 64 * i, getY() + centerOffset);
	}
    }
}
