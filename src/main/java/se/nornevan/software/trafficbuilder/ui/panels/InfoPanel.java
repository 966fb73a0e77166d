/*
 * Groups the stage's MainMenu header and BannerPanel body with this screen, and centres the two as
 * one column with the header above the body and a gap of 16. Both actors are looked up on the
 * stage once, at construction. addToStage and removeFromStage add or remove this panel, the header
 * and the body together.
 */
package se.nornevan.software.trafficbuilder.ui.panels;

import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.screen.BannerPanel;
import se.nornevan.software.trafficbuilder.screen.MainMenu;

public class InfoPanel extends BaseScreen {

    private final ScreenStage stage;
    private final MainMenu header;
    private final BannerPanel body;

    public InfoPanel(ScreenStage stage) {
        setClip(false);

        this.stage = stage;
        this.header = this.stage.findActor(MainMenu.class);
        this.body = this.stage.findActor(BannerPanel.class);
    }

    @Override
    public void resize(float dst, float screenWidth, float screenHeight) {
        super.resize(dst, screenWidth, screenHeight);
        setSize(dst, screenWidth);

        // Example: a body 200 high and a header 50 high in a 600-high panel give h = 266, which
        // puts the body at y 167 and the header at 167+200+16 = 383.
        float h = this.body.getHeight() + this.header.getHeight() + 16;
        this.body.alignInWidth((this.getWidth() - body.getWidth()) / 2, (this.getHeight() - h) / 2, dst);
        this.header.alignInWidth((this.getWidth() - header.getWidth()) / 2, this.body.getY() + this.body.getHeight() + 16, dst);
    }

    public void addToStage() {
        this.stage.addWidget(this, false);
        this.stage.addWidget(this.header);
        this.stage.addWidget(this.body);
    }

    public void removeFromStage() {
        this.stage.removeActor(this, false);
        this.stage.removeActor(this.header);
        this.stage.removeActor(this.body);
    }

    public MainMenu getHeader() {
        return header;
    }
}
