/*
 * A row widget that shows one account's key. It can also show a line marking it as the device
 * account, and an edit button. Clicks on the full-row select area or on the edit button are passed
 * to the Listener, along with whatever account setAccount stored last. Both clicks do nothing
 * while no listener is set. layoutChildren places the children from the row's size, and
 * highlighting switches the background colour.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.f;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class AccountItem extends ToolItem {
	
    /**
     * Starts with normalColor; onHighlight and onUnhighlight switch it between highlightColor and
     * normalColor.
     */
    private final b_2 background = new com.badlogic.gdx.f.a.a.b(Assets.getInstance().divider);
    private final IconButton editButton;
    private final TextLabel nameLabel;
    private final TextLabel accessLabel;
    private final b_2 selectArea;
    
    private Account account;
    private Listener listener;
    
    /**
     * current adds the device-account label, and hasEdit adds a 50 by 50 edit button. The row is
     * finally sized to fullWidth - 10 by 50.
     */
    public AccountItem(float fullWidth, boolean current, boolean hasEdit) {
    	
    	background.a(Assets.normalColor);
        b(background);
        
        if (current) {
	    	// "NA" is replaced at once on the next lines; the name label's "NA" stays until
	    	// setAccount is called.
	    	accessLabel = new TextLabel("NA", Assets.getInstance().textStyle);
	        Units.scale(accessLabel);
	        accessLabel.a("(" + Strings.get("set_deviceAcc") + ")");
	        b(accessLabel);
        }
        else {
        	accessLabel = null;
        }
        
        nameLabel = new TextLabel("NA", Assets.getInstance().valueStyle);
        Units.scale(nameLabel);
        b(nameLabel);
        
        selectArea = new com.badlogic.gdx.f.a.a.b();
        selectArea.a(new d() {
        	@Override
        	public void b(f event, float x, float y) { 
        		if (listener != null) { listener.onSelect(account); } 
        	}
        });
        
        b(selectArea);

        if (hasEdit) {
        	editButton = new IconButton(Assets.getInstance().editIcon, null);
	        editButton.c(50, 50);
	        editButton.a(new d() {
	        	@Override
	        	public void b(f event, float x, float y) { 
	        		if (listener != null) { listener.onEdit(account); } 
	        	}
	        });
	        
	        b(editButton);
        }
        else {
        	editButton = null;
        }
        
        refreshLayout();
        
        c(fullWidth - 10, 50);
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
    	
    	selectArea.c(k(), l());
    	
        background.c(k(), l());
        
        if (accessLabel == null) {
	        nameLabel.a(5, (l() - nameLabel.l()) / 2 + 5);
        }
        else {
	        nameLabel.a(5, (l() - nameLabel.l()) / 2 - 2);
	        accessLabel.a(nameLabel.i(), nameLabel.j() + nameLabel.l() + 5);
        }
        
        // The name label extends to 5 pixels before the right edge, or up to the edit button's x
        // when there is one. The access label then copies the name label's width.
        if (editButton == null) {
        	nameLabel.d(k() - nameLabel.i() - 5);
        }
        else {
	        editButton.a(k() - editButton.k(), 0);
	        nameLabel.d(editButton.i() - nameLabel.i());
        }
        
        if (accessLabel != null) {
        	accessLabel.d(nameLabel.k());
        }
        
        nameLabel.k(nameLabel.k());
    }
    
	@Override
	protected void onHighlight() {
		background.a(Assets.highlightColor);
	}

	@Override
	protected void onUnhighlight() {
		background.a(Assets.normalColor);
	}

	/**
	 * account must be non-null, since getKey is called on it. Later click callbacks receive this
	 * same object.
	 */
	public void setAccount (Account account) {
		this.account = account;
		nameLabel.a (account.getKey());
	}
	
	public void setListener (Listener listener) {
		this.listener = listener;
	}
	
}
