/*
 * A map marker that handles a tap on itself: the stage hands it the tap's world point and treats
 * the tap as used, instead of selecting the marker.
 */
package se.nornevan.software.trafficbuilder.model.map.objects;

public interface TouchMarker {

    /** Called with the tapped point in world units. */
    void onTouch(float x, float y);
}
