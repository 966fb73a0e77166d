/*
 * Gives MapList a distinct type, looked up via getPanel(InfoPanel.class).
 */
package se.nornevan.software.trafficbuilder.panels;

import se.nornevan.software.trafficbuilder.mapdialogs.MapList;

public class InfoPanel extends MapList {}
