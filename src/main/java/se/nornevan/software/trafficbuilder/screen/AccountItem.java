/*
 * A row widget that shows one account's key. It can also show a line marking it as the device
 * account, and an edit button. Clicks on the full-row select area or on the edit button are passed
 * to the Listener, along with whatever account setAccount stored last. Both clicks do nothing
 * while no listener is set. layoutChildren places the children from the row's size, and
 * highlighting switches the background colour.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class AccountItem extends ToolItem {
	
    /**
     * Starts with normalColor; applyPressedColor and applyNormalColor switch it between
     * highlightColor and normalColor.
     */
    private final Actor background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().divider);
    private final IconButton editButton;
    private final TextLabel nameLabel;
    private final TextLabel accessLabel;
    private final Actor selectArea;
    
    private Account account;
    private Listener listener;
    
    /**
     * current adds the device-account label, and hasEdit adds a 50 by 50 edit button. The row is
     * finally sized to fullWidth - 10 by 50.
     */
    public AccountItem(float fullWidth, boolean current, boolean hasEdit) {
    	
    	background.setColor(Assets.normalColor);
        addActor(background);
        
        if (current) {
	    	// "NA" is replaced at once on the next lines; the name label's "NA" stays until
	    	// setAccount is called.
	    	accessLabel = new TextLabel("NA", Assets.getInstance().textStyle);
	        Units.alignText(accessLabel);
	        accessLabel.setText("(" + Strings.get("set_deviceAcc") + ")");
	        addActor(accessLabel);
        }
        else {
        	accessLabel = null;
        }
        
        nameLabel = new TextLabel("NA", Assets.getInstance().valueStyle);
        Units.alignText(nameLabel);
        addActor(nameLabel);
        
        selectArea = new com.badlogic.gdx.scenes.scene2d.ui.Image();
        selectArea.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) { 
        		if (listener != null) { listener.onSelect(account); } 
        	}
        });
        
        addActor(selectArea);

        if (hasEdit) {
        	editButton = new IconButton(Assets.getInstance().editIcon, null);
	        editButton.setSize(50, 50);
	        editButton.addListener(new ClickListener() {
	        	@Override
	        	public void clicked(InputEvent event, float x, float y) { 
	        		if (listener != null) { listener.onEdit(account); } 
	        	}
	        });
	        
	        addActor(editButton);
        }
        else {
        	editButton = null;
        }
        
        startLayout();
        
        setSize(fullWidth - 10, 50);
    }
    
    /**
     * Both callbacks have empty defaults, so a subclass overrides only the ones it needs.
     */
    public static abstract class Listener {
    	public void onSelect (Account account) {}
    	public void onEdit (Account account) {}
    }

    /**
     * The select area and the background always cover the whole row. The name label sits 5 pixels
     * lower when it is alone. When the access label is present, the name label is placed 7 pixels
     * higher, and the access label goes at the name label's y plus its height plus 5.
     */
    @Override
    public void layoutChildren() {
    	super.layoutChildren();
    	
    	selectArea.setSize(getWidth(), getHeight());
    	
        background.setSize(getWidth(), getHeight());
        
        if (accessLabel == null) {
	        nameLabel.setPosition(5, (getHeight() - nameLabel.getHeight()) / 2 + 5);
        }
        else {
	        nameLabel.setPosition(5, (getHeight() - nameLabel.getHeight()) / 2 - 2);
	        accessLabel.setPosition(nameLabel.getX(), nameLabel.getY() + nameLabel.getHeight() + 5);
        }
        
        // The name label extends to 5 pixels before the right edge, or up to the edit button's x
        // when there is one. The access label then copies the name label's width.
        if (editButton == null) {
        	nameLabel.setWidth(getWidth() - nameLabel.getX() - 5);
        }
        else {
	        editButton.setPosition(getWidth() - editButton.getWidth(), 0);
	        nameLabel.setWidth(editButton.getX() - nameLabel.getX());
        }
        
        if (accessLabel != null) {
        	accessLabel.setWidth(nameLabel.getWidth());
        }
        
        nameLabel.fitToWidth(nameLabel.getWidth());
    }
    
	@Override
	protected void applyPressedColor() {
		background.setColor(Assets.highlightColor);
	}

	@Override
	protected void applyNormalColor() {
		background.setColor(Assets.normalColor);
	}

	/**
	 * account must be non-null, since getKey is called on it. Later click callbacks receive this
	 * same object.
	 */
	public void setAccount (Account account) {
		this.account = account;
		nameLabel.setText (account.getKey());
	}
	
	public void setListener (Listener listener) {
		this.listener = listener;
	}
	
}
