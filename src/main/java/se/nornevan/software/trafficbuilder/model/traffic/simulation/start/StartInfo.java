/*
 * Start record of a road node: what the simulation was told about the node when it was started.
 * The node only holds it (getStartInfo/setStartInfo); it carries no data of its own yet.
 */
package se.nornevan.software.trafficbuilder.model.traffic.simulation.start;

public class StartInfo {
}
