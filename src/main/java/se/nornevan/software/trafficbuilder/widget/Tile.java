/*
 * Spins the Assets spinnerRegion: act(float) adds the passed float times speed to an angle that
 * starts at 45, and draw(Batch, float) passes that angle, together with halfSize taken from
 * getWidth(), to the batch.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Tile extends Actor
{
	private final int speed;
	private float angle;
	
	public Tile(float t, int sp)
	{
		setSize(t, t);
		this.speed = sp;
		angle = 45;
	}

    @Override
    public void act(float of)
    {
        super.act(of);
        // The angle is never wrapped, so it keeps growing; e.g. speed 90 and of 0.5 add 45.
        angle += (of * speed);
    }

    @Override
    public void draw(Batch spriteBatch, float v) {
        float halfSize = getWidth() / 2f;
        
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(
                Assets.getInstance().spinnerRegion,
                getX(), getY(),
                halfSize, halfSize,
                getWidth(), getHeight(),
                1, 1,
                angle);
    }
}
