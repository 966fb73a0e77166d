/*
 * Builds a 250-wide popup menu with report and delete buttons, and sends each click to the
 * MenuListener set with setListener when one is set. The report button is always built, but it
 * joins the layout only when Game.reportEnabled is true, so with that off the menu shows delete
 * alone.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class CommentMenu extends BaseScreen{
    private final MenuButton reportButton, deleteButton;
    private MenuListener listener;


    public CommentMenu()
    {
	setWidth(250);

	reportButton = new MenuButton(Strings.get("mm_report"));
	// Both buttons use getWidth() - 10, which leaves a 5 margin on each side of the 250 menu.
	reportButton.setSize(getWidth() - 10, 50);
	reportButton.addListener(new ClickListener() {
	    @Override
	    public void clicked(InputEvent event, float x, float y) {
		if(listener != null) {
		    listener.onReport();
		}
	    }
	});

	deleteButton = new MenuButton(Strings.get("mm_delete"));
	deleteButton.setSize(getWidth() - 10, 50);
	deleteButton.addListener(new ClickListener() {
	    @Override
	    public void clicked(InputEvent event, float x, float y) {
		if(listener != null) {
		    listener.onDelete();
		}
	    }
	});

	refreshLayout();

	if(Game.reportEnabled) {
	    addCenteredRow(reportButton);
	}
	addCenteredRow(deleteButton);

	refreshLayout();
	startLayout();
    }


    @Override
    public void resize(float x, float y, float width) {
	super.resize(x, y, width);
	// After the base resize, centerOn places the menu within the area given by x, y and width.
	centerOn(x, y, width);
    }

    public void setDeleteEnabled(boolean enabled)
    {
	deleteButton.setEnabled(enabled);
    }


    public void setListener(MenuListener listener)
    {
	this.listener = listener;
    }

    /**
     * Both callbacks are empty by default, so a subclass overrides only the actions it handles.
     */
    public abstract static class MenuListener {
	public void onReport() {}
	public void onDelete() {}
    }
}
