/*
 * A dialog that lets the user pick one map from a list and pass it to a listener through a send
 * button, or leave through a back button. The constructor builds the list and both buttons and
 * lays them out row by row. setMaps fills the list and preselects its first map. Picking from the
 * list updates that selection and clears any popup on the shared overlay, which is also cleared on
 * hide.
 */
package se.nornevan.software.trafficbuilder.screen;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.dialog.BaseDialog;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widget.list.ListOverlay;
import se.nornevan.software.trafficbuilder.ui.widget.list.SelectList;

public class SendMapDialog extends BaseDialog {

    /**
     * Both callbacks do nothing by default, so a subclass overrides only the events it handles.
     */
    public static abstract class SendListener {
        public void onBack() { }
        public void onSend(MapFile map) { }
    }

    private final ListOverlay canvas;
    private final IconButton sendButton;
    private final IconButton backButton;
    private final SelectList<MapFile> mapList;

    private MapFile selectedMap;
    private SendListener listener;

    public SendMapDialog() {
        setDialogWidth(300f);

        canvas = new ListOverlay(this);

        sendButton = addButton(Assets.getInstance().confirmIcon, Strings.get("qReplaceSelectY"), true, false);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                // Passes the current selection, which is still null if setMaps has not run.
                if (listener != null) listener.onSend(selectedMap);
            }
        });

        backButton = addButton(Assets.getInstance().backIcon, Strings.get("mm_back"), true, false);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                if (listener != null) listener.onBack();
            }
        });

        mapList = new SelectList<MapFile>(50) {
            @Override
            public String getLabel(MapFile map) {
                // A title counts only if it has non-whitespace text, so a title of "  " falls back
                // to the no-name string.
                if (map == null) return "NA";
                if (map.getTitle() != null && map.getTitle().trim().length() != 0) return map.getTitle();
                return Strings.get("mm_noname");
            }
        };
        mapList.setSize(290f, 50f);
        // The overlay receives the list's indicator events; it is the same overlay whose popup is
        // cleared on selection and on hide.
        mapList.setIndicatorListener(canvas);
        mapList.setSelectionListener(new SelectList.SelectionListener<MapFile>() {
            @Override
            public void onSelected(MapFile map) {
                SendMapDialog.this.canvas.setPopup(null);
                SendMapDialog.this.selectedMap = map;
            }
        });

        addTitle("Send to developer");
        nextRow();
        addLabel("Select the map to send:", Assets.getInstance().labelStyle);
        nextRow();
        addRow(mapList);
        nextRow();
        addRow(backButton, sendButton);
        packDialog();
    }

    // Keeps the dialog centred on the screen
    @Override
    public void resize(float battlefieldWidth, float battlefieldHeight, float mS) {
        // Example: an 800 by 600 area and a 300 by 200 dialog give a position of (250, 200).
        setPosition((battlefieldWidth - getWidth()) / 2f, (battlefieldHeight - getHeight()) / 2f);
        canvas.position(battlefieldWidth, battlefieldHeight, mS);
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the overlay popup as well, so none stays open once the dialog is hidden.
        canvas.setPopup(null);
    }

    public void setMaps(List<MapFile> maps) {
        // An empty list makes get(0) throw. Preselecting the first map means send passes a map
        // even if the user never picks one.
        selectedMap = maps.get(0);
        mapList.setChoices(maps.toArray(new MapFile[maps.size()]));
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }
}
