/*
 * A BlopPanel preset with LightType's logic types and the localized "im_logic" label; all of its
 * behavior comes from BlopPanel.
 */
package se.nornevan.software.trafficbuilder.editor.toolbar;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;

public class LogicBlopPanel extends BlopPanel {


    public LogicBlopPanel(final GameContext gameContext) {
        super(LightType.getLogicTypes(), Strings.get("im_logic"), gameContext);
    }

}
