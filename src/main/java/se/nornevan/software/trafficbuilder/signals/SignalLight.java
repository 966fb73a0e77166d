/*
 * Draws one traffic light with three lamps stacked bottom to top as red, yellow and green. Each
 * lamp is lit in its color when its value is nonzero and black otherwise. The housing is drawn
 * next, then a colored selection frame around any lamp whose value is 2.
 */
package se.nornevan.software.trafficbuilder.signals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class SignalLight {
    private final int red, yellow, green;


    public SignalLight(int red, int yellow, int green)
    {
	this.red = red;
	this.yellow = yellow;
	this.green = green;
    }

    public void draw(Batch batch, float x, float y)
    {
	// === Draw lights
	batch.setColor(red != 0 ? RoadSegmentState.RED : Color.BLACK);
	batch.draw(Assets.getInstance().baseTexture, x + 3, y + 3, 16, 16);

	batch.setColor(yellow != 0 ? RoadSegmentState.YELLOW : Color.BLACK);
	batch.draw(Assets.getInstance().baseTexture, x + 3, y + 20, 16, 16);

	batch.setColor(green != 0 ? RoadSegmentState.GREEN : Color.BLACK);
	batch.draw(Assets.getInstance().baseTexture, x + 3, y + 37, 16, 16);

	// === Draw housing
	batch.setColor(Color.DARK_GRAY);
	// The housing is drawn after the lamps, so it lands on top of them.
	batch.draw(Assets.getInstance().housingTexture, x, y);

	// === Draw the selection for lights
	if(red == 2)
	{
	    batch.setColor(RoadSegmentState.RED);
	    // Each frame sits 10 below its lamp, so lamps at 3, 20 and 37 get frames at -7, 10 and 27.
	    batch.draw(Assets.getInstance().selectionTexture, x - 7, y - 7);
	}
	if(yellow == 2)
	{
	    batch.setColor(RoadSegmentState.YELLOW);
	    batch.draw(Assets.getInstance().selectionTexture, x - 7, y + 10);
	}
	if(green == 2)
	{
	    batch.setColor(RoadSegmentState.GREEN);
	    batch.draw(Assets.getInstance().selectionTexture, x - 7, y + 27);
	}
    }
}
