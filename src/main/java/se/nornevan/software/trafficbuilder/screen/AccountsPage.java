/*
 * Screen for choosing and managing accounts. A fixed top section shows the current account and the
 * local account's key, a ButtonGroup holds one AccountItem per listed account, and an add button
 * sits below. Clicks from all AccountItem rows go through the shared itemListener to the page's
 * Listener, while the add button calls listener.onAdd directly. The constructor leaves placeholder
 * text, so showAccounts must be called before the data appears.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.account.Account;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;

public class AccountsPage extends BaseScreen {
	
	private final AccountItem accountItem;
	private final ButtonGroup accountList;
	private final TextLabel headerLabel;
	private final MenuButton addButton;
	
	private Listener listener;
	
	public AccountsPage() {
		super (true);
		
		Label frontLabel = new Label ("NA", Assets.getInstance().textStyle);
		Units.alignText(frontLabel);
		frontLabel.setText(Strings.get("set_current_acc") + ":");
		frontLabel.setWidth(getWidth() - 10.0F);
		
		headerLabel = new TextLabel("NA", Assets.getInstance().textStyle);
		headerLabel.setWidth(getWidth() - 10.0F);
		headerLabel.fitToWidth(headerLabel.getWidth());
		Units.alignText(headerLabel);
		
		// The current-account row shows the device-account label and has no edit button.
		accountItem = new AccountItem (getWidth(), true, false);
		accountItem.setListener(itemListener);
		
		addButton = new MenuButton(Assets.getInstance().addIcon, Strings.get("set_add_acc"));
		addButton.setSize(getWidth() - 10.0F, 50.0F);
		addButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) { listener.onAdd(); }
			}
		});
		
		addTextItem(Strings.get("set_accounts"), new Actor[0]);
		
		addSpacer(10.0F);
		addCenteredRow (frontLabel);
		addDefaultSpacer();
		addCenteredRow (headerLabel);
		addDefaultSpacer();
		addCenteredRow (accountItem);
		
		addDefaultSpacer();
		// The group is created at this point in the row order, so the list sits between the two
		// spacers, above the add button.
		accountList = addFlowRow();
		addDefaultSpacer();

		addCenteredRow (addButton);
		
		addDefaultSpacer();
		refreshLayout();
	}
	
	public static abstract class Listener {
		public void onAdd () {}
		public void onSelect (Account account) {}
		public void onEdit (Account account) {}
	}
	
	private final AccountItem.Listener itemListener = new AccountItem.Listener() {
		@Override
		public void onSelect (Account account) { if (listener != null) { listener.onEdit(account); } }
		@Override
		public void onEdit (Account account) { if (listener != null) { listener.onSelect(account); } }
	};
	
	@Override
	public void resize(float delta, float bottomHeight, float topHeight) {
		super.resize(delta, bottomHeight, topHeight);
		centerOn (delta, bottomHeight, topHeight);
	}
	
	/**
	 * Builds a fresh AccountItem for every entry on each call and hands them to the group as one
	 * array. device and current must be non-null, since getKey and getId are called on them.
	 * An empty list gives an empty group.
	 */
	public void showAccounts (Account device, List<Account> accounts, Account current) {
		accountItem.setAccount (device);
		
		AccountItem[] items = new AccountItem[accounts.size()];
		
		for (int i = 0; i < items.length; i++) {
			// the account in use cannot be removed (its row has no remove button)
			AccountItem item = new AccountItem (getWidth(), false, current.getId() != accounts.get(i).getId());
			item.setAccount(accounts.get(i));
			item.setListener(itemListener);
			items[i] = item;
		}
		
		headerLabel.setText (current.getKey());
		accountList.replaceItems (items);
	}
	
	public void setListener (Listener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the stored accounts of the given slots, skipping empty ones: the device's own account
	 * in the "(this device)" row, the current account under "Current account:".
	 */
	public void setFields (Account first, Account second, Account third) {
		List<Account> accounts = new java.util.ArrayList<Account>();
		for (Account account : new Account[] {first, second, third}) {
			if (account != null) {
				accounts.add(account);
			}
		}
		se.nornevan.software.trafficbuilder.controlled.account.Accounts stored =
				se.nornevan.software.trafficbuilder.controlled.account.Accounts.getInstance();
		showAccounts(stored.getGuestAccount(), accounts, stored.getCurrentAccount());
	}

}
