/*
 * Spins the Assets spinnerRegion: a(float) adds the passed float times speed to an angle that
 * starts at 45, and a(a, float) passes that angle, together with halfSize taken from k(), to the
 * batch.
 */
package se.nornevan.software.trafficbuilder.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Tile extends Actor
{
	private final int speed;
	private float angle;
	
	public Tile(float t, int sp)
	{
		c(t, t);
		this.speed = sp;
		angle = 45;
	}

    @Override
    public void a(float of)
    {
        super.a(of);
        // The angle is never wrapped, so it keeps growing; e.g. speed 90 and of 0.5 add 45.
        angle += (of * speed);
    }

    @Override
    public void a(a spriteBatch, float v) {
        float halfSize = k() / 2f;
        
        spriteBatch.a(Color.c);
        spriteBatch.a(
                Assets.get().spinnerRegion,
                i(), j(),
                halfSize, halfSize,
                halfSize, halfSize,
                1, 1,
                angle);
    }
}
