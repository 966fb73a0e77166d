/*
 * A placed object that shows the state of the signals around it (a signal control cabinet and
 * the like). The signal editor calls refresh after it changed priorities, so the object shows
 * them again.
 */
package se.nornevan.software.trafficbuilder.world.item.control;

public interface ControlBlock {

    void refresh();
}
