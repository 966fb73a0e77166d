/*
 * Declares getPanel(), which returns a ScreenStage, alongside layoutChildren().
 */
package se.nornevan.software.trafficbuilder.widget;

public interface HasStage
{
    public ScreenStage getPanel();

    public void layoutChildren();
}
