/*
 * Marks a view that shows and steers the map (the map viewport and the screens built on it).
 * It declares nothing: code that needs the view's operations uses the viewport class itself.
 */
package se.nornevan.software.trafficbuilder.game.widget;

public interface MapControl {
}
