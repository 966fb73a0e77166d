package se.nornevan.software.trafficbuilder.signals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a;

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

    public void draw(a batch, float x, float y)
    {
	// === Draw lights
	batch.a(red != 0 ? RoadSegmentState.RED : Color.b);
	// Any nonzero value draws the lamp in its own color; the three lamps are stacked 17 apart
	// (offsets 3, 20, 37) so the housing lines up over them.
	batch.a(Assets.get().baseTexture, x + 3, y + 3, 16, 16);

	batch.a(yellow != 0 ? RoadSegmentState.YELLOW : Color.b);
	batch.a(Assets.get().baseTexture, x + 3, y + 20, 16, 16);

	batch.a(green != 0 ? RoadSegmentState.GREEN : Color.b);
	batch.a(Assets.get().baseTexture, x + 3, y + 37, 16, 16);

	// === Draw housing
	batch.a(Color.f);
	batch.a(Assets.get().housingTexture, x, y);

	// === Draw the selection for lights
	if(red == 2)
	{
	    batch.a(RoadSegmentState.RED);
	    batch.a(Assets.get().selectionTexture, x - 7, y - 7);
	}
	if(yellow == 2)
	{
	    batch.a(RoadSegmentState.YELLOW);
	    batch.a(Assets.get().selectionTexture, x - 7, y + 10);
	}
	if(green == 2)
	{
	    batch.a(RoadSegmentState.GREEN);
	    batch.a(Assets.get().selectionTexture, x - 7, y + 27);
	}
    }
}
