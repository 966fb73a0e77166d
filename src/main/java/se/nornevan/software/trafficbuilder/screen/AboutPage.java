/*
 * Builds a static about screen entirely in its constructor. It adds a title, then three sections
 * of localized text from Strings, separated by spacers and separators. Link rows open a URL
 * through the account manager's view when clicked. The layout is computed once at the end of
 * construction, and act re-centres the content on every update.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class AboutPage extends BaseScreen {

    public AboutPage() {
        super(true);

        setWidth(400.0F);
        
        addTextItem (Strings.get("mm_about"), new Actor[0]);
        
        addDefaultSpacer();
        addCheckItem (Strings.get("about_about"), Assets.getInstance().textStyle);
        
        addLink(Strings.get("about_about_libgdx_lbl"), Strings.get("about_about_libgdx"));
        addLink(Strings.get("about_about_website_lbl"), Strings.get("about_about_website"));
        
        addDefaultSpacer();
        addSeparator();
        addDefaultSpacer();
        
        addHeader (Strings.get("about_music"));
        
        addCheckItem (Strings.get("about_music_list"), Assets.getInstance().textStyle);
        
        addLink (Strings.get("about_music_website_lbl"), Strings.get("about_music_website"));
        addLink (Strings.get("about_music_license_lbl"), Strings.get("about_music_license"));
        
        addDefaultSpacer();
        addSeparator();
        addDefaultSpacer();
        
        addHeader (Strings.get("about_translations"));
        addCheckItem (Strings.get("about_translations_list"), Assets.getInstance().textStyle);
        
        // Called once every row has been added.
        refreshLayout();
    }
    
    /**
     * Adds a centered row with the given text in the header style. The label's size is adjusted
     * from its own current value before the row is added.
     */
    private void addHeader (String text) {
    	Label label = new Label (text, Assets.getInstance().headerStyle);
        label.setAlignment(1);
        label.setHeight(label.getHeight() + 10.0F);
        addCenteredRow(label);
    }
    
    /**
     * url is final because the anonymous click handler captures it. A click opens the URL string,
     * not the label text. The row is sized to the screen's getWidth() minus 8 by 30.
     */
    private void addLink (String text, final String url) {
        MenuButton link = new MenuButton(text, Assets.getInstance().textStyle);
        link.setSize (getWidth() - 8.0F, 30.0F);
        link.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) 
            {
                AccountManager.getInstance().getView().openUrl(url);
            }
        });

        addCenteredRow(link);	
    }
    
	@Override
	public void resize(float delta, float bottomHeight, float topHeight) {
		super.resize(delta, bottomHeight, topHeight);
		// Runs after the base act, so the centring sees the state that act has just updated.
		centerOn (delta, bottomHeight, topHeight);
	}

}
