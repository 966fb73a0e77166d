/*
 * Checks that RectTransform bodies overlap only when their positions and rotation make them meet,
 * and that EmptyTransform and CompositeTransform combine with it in collision tests.
 */
package se.nornevan.software.trafficbuilder.engine.draw.transform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.nornevan.software.trafficbuilder.game.geom.transform.CompositeTransform;
import se.nornevan.software.trafficbuilder.game.graphics.transform.EmptyTransform;

public class RectTransformTest {

    @Test
    public void carsOverlapOnlyWhenTheirTurnedBodiesMeet() {
        RectTransform a = new RectTransform(0, 0, 40, 20, 10, 10);
        RectTransform b = new RectTransform(0, 0, 40, 20, 10, 10);
        b.setX(45);
        b.setY(0);
        // a reaches from x -10 to 30; b, placed at 45, from 35 to 75.
        assertFalse(a.intersects(b));
        b.setX(35);
        // At x 35, b reaches from 25 to 65 and overlaps a's end at 30 by 5.
        assertTrue(a.intersects(b));

        // Side by side 25 apart do not touch; turned a quarter turn clockwise, a reaches 30
        // towards b and does.
        b.setX(0);
        b.setY(-25);
        assertFalse(a.intersects(b));
        a.setRotation((float) (Math.PI / 2));
        assertTrue(a.intersects(b));
    }

    @Test
    public void theEmptyShapeTouchesNothingAndAGroupTouchesWhatAnyPartTouches() {
        RectTransform car = new RectTransform(0, 0, 40, 20, 10, 10);
        RectTransform trailer = new RectTransform(-50, 0, 40, 20, 10, 10);
        assertFalse(EmptyTransform.getInstance().intersects(car));
        assertFalse(car.intersects(EmptyTransform.getInstance()));
        // A group of the empty shape and the car touches exactly what the car alone touches.
        assertTrue(new CompositeTransform(EmptyTransform.getInstance(), car).intersects(trailer) == car.intersects(trailer));
        RectTransform hitsTrailer = new RectTransform(-50, 0, 10, 10, 5, 5);
        // The small shape reaches from -55 to -45, inside the trailer's -60 to -20 and clear of
        // the car's -10 to 30, so the group touches it only through the trailer.
        assertTrue(new CompositeTransform(car, trailer).intersects(hitsTrailer));
    }
}
