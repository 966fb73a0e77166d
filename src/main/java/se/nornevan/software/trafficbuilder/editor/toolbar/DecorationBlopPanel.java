/*
 * A BlopPanel preset with LightType's decoration types and the localized "im_decoration" label;
 * all of its behavior comes from BlopPanel.
 */
package se.nornevan.software.trafficbuilder.editor.toolbar;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;

public class DecorationBlopPanel extends BlopPanel {

    public DecorationBlopPanel(final GameContext gameContext) {
        super(LightType.getDecorationTypes(), Strings.get("im_decoration"), gameContext);
    }

}
