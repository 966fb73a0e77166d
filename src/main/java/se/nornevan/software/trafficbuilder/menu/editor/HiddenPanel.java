package se.nornevan.software.trafficbuilder.menu.editor;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

/**
 * A panel sized to the layout width and standard size, placed at the origin.
 */
public class HiddenPanel extends BaseScreen {

    public HiddenPanel() {
        setClip(false);
    }
    

    @Override
    public void resize(float w, float standardSize, float p) {
        super.resize(w, standardSize, p);

        // Set after super.layout so these size and position values are the ones that remain.
        setSize(w, standardSize);
        setPosition(0, 0);
    }
}
