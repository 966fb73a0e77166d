/*
 * Builds a popup menu for one saved map: a scrollable description row, a title line and five icon
 * buttons whose taps are all forwarded to a single MapMenuListener. The constructor creates the
 * buttons, wires each one to its callback, stacks the rows and calls refreshLayout once. Callers
 * then fill in the text through setMapInfo, switch sharing on or off through setShareEnabled and
 * register a listener. Taps that arrive before setListener are dropped, because every handler
 * checks for null.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class MapMenu  extends BaseScreen {

    /**
     * Holds the description text; setMapInfo writes its inner label directly and then asks it to
     * lay out again.
     */
    private final NameRow nameRow;

    private final MessageLabel title;
    private final IconButton buildButton;
    private final IconButton deleteButton;
    private final IconButton shareButton;
    private final IconButton mapDescButton;
    private final IconButton mapNameButton;

    /**
     * Single receiver for every button callback; while it is null, taps do nothing.
     */
    protected MapMenuListener listener;

    public MapMenu() {
        super();

        setWidth(300);

        buildButton = createLabel(Assets.getInstance().iconBuild, Strings.get("im_build"), true, false);
        buildButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });
        deleteButton = createLabel(Assets.getInstance().iconDelete, Strings.get("mm_delete"), true, false);
        deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        shareButton = createLabel(Assets.getInstance().iconShare, Strings.get("mm_share"), true, false);
        shareButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Unlike the other handlers this one also checks isEnabled, so after
                // setShareEnabled(false) a tap still reaches the button but onShare is never
                // called.
                if (listener != null && shareButton.isEnabled()) {
                    listener.onShare();
                }
            }
        });
        mapDescButton = createLabel(Assets.getInstance().iconEdit, Strings.get("im_mapdesc"), true, false);
        mapDescButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onEditDescription();
                }
            }
        });
        mapNameButton = createLabel(Assets.getInstance().iconEdit, Strings.get("im_mapname"), true, false);
        mapNameButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onRename();
                }
            }
        });

        // NameRow's constructor reads MapMenu.this.getWidth(), so it is built after the
        // setWidth(300) call above; title starts as the placeholder "NA" until setMapInfo replaces
        // it.
        nameRow = new NameRow();
        title = addTextItem("NA");

        // Rows appear in call order: description, separator, share/delete/build, then
        // rename/description edit; refreshLayout has to follow the last addFlowRow.
        addFlowRow(nameRow);
        addSeparator();
        addFlowRow(shareButton, deleteButton, buildButton);
        addFlowRow(mapNameButton, mapDescButton);

        refreshLayout();
    }

    @Override
    public void resize(float popupWith, float popupHeight, float popupOffset) {
        setPosition((popupWith - getWidth()) / 2f, (popupHeight - getHeight()) / 2f);
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
    }

    /**
     * A null, empty or whitespace-only title falls back to the "mm_noname" string, and a blank
     * description falls back to "nodesc". The row is then laid out again so its scroll content
     * follows the new text.
     */
    public void setMapInfo(final MapEntry entry) {
        title.setText(entry.getTitle() == null || entry.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : entry.getTitle());
        Units.alignText(nameRow.nameImage);
        nameRow.nameImage.setText(entry.getDescription().trim().length() == 0 ? Strings.get("nodesc") : entry.getDescription());
        nameRow.layoutChildren();
    }

    public void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    public IconButton getShareButton() {
        return shareButton;
    }

    public void setListener(MapMenuListener listener) {
        this.listener = listener;
    }

    public interface MapMenuListener {
        void onBuild();
        void onDelete();
        void onShare();
        void onRename();
        void onEditDescription();
    }

    /**
     * Nests one label inside a group inside nameScroll; layoutChildren sizes the three from the
     * inside out.
     */
    private class NameRow extends BaseGroup {

        private final com.badlogic.gdx.scenes.scene2d.ui.Label nameImage;
        private final com.badlogic.gdx.scenes.scene2d.Group nameGroup;
        private final com.badlogic.gdx.scenes.scene2d.ui.ScrollPane nameScroll;

        public NameRow() {
            setClip(false);

            nameImage = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().labelStyleText);
            nameImage.setWrap(true);
            nameImage.setAlignment(1);

            nameGroup = new com.badlogic.gdx.scenes.scene2d.Group();
            nameGroup.addActor(nameImage);

            nameScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(nameGroup);
            nameScroll.setScrollingDisabled(true, false);
            nameScroll.setFadeScrollBars(false);

            addActor(nameScroll);

            startLayout();

            // Sized from the outer menu's getWidth() minus 30, with 300 as the second value;
            // RemoteMenu's header row passes 90 there instead.
            setSize(MapMenu.this.getWidth() - 30, 300);
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();

            nameImage.setWidth(getWidth());
            nameImage.layout();
            nameImage.setY(5);
            nameImage.setHeight(nameImage.getPrefHeight() + 10);

            // The group is sized from the freshly measured label, with 5 added to the second
            // value, and the scroll pane then takes the row's own getWidth() and getHeight().
            nameGroup.setSize(nameImage.getWidth(), nameImage.getHeight() + 5);

            nameScroll.setSize(getWidth(), getHeight());
            nameScroll.layout();
            nameScroll.setScrollPercentY(1);
            nameScroll.updateVisualScroll();

        }
    }

}
