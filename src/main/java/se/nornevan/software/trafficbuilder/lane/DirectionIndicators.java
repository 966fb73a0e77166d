/*
 * Holds four independent on/off flags and draws one indicator sprite for each flag that is set.
 * All sprites share the same placement, size, scale and rotation, so several can show at once. The
 * setters only ever switch a flag on, and reset clears all four together.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.Batch;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class DirectionIndicators extends TextureRegionDrawable
{
	private boolean front;
	private boolean rear;
	private boolean left;
	private boolean right;
	
	public DirectionIndicators()
	{
		// Starts with every flag off.
		reset();
	}
    
	public void reset()
	{
		front = false;
		rear  = false;
		left  = false;
		right = false;
	}
	
	public void setFront()
	{
		front = true;
	}
	
	public void setRear()
	{
		rear = true;
	}
	
	public void setLeft()
	{
		left = true;
	}
	
	public void setRight()
	{
		right = true;
	}
    
	@Override
	public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
	{
		// Sprites are drawn in the fixed order front, rear, left, right, so later ones land on top
		// where they overlap.
		if (front)
		{
			Assets.getInstance().indicatorFront.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
		if (rear)
		{
			Assets.getInstance().indicatorRear.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
		if (left)
		{
			Assets.getInstance().indicatorLeft.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
		if (right)
		{
			Assets.getInstance().indicatorRight.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}
}
