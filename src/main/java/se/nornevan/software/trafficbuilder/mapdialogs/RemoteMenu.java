/*
 * Builds a popup menu with update, delete, download and back icon buttons, each forwarding its tap
 * to one RemoteMenuListener. The layout follows MapMenu: a scrollable header row, a placeholder
 * title, the three action buttons, a separator and the back button, laid out once by
 * refreshLayout. Every handler checks listener for null, so taps before a listener is assigned do
 * nothing.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class RemoteMenu extends BaseScreen {

    private final HeaderRow headerRow;

    private final MessageLabel title;
    private final IconButton updateButton;
    private final IconButton deleteButton;
    private final IconButton backButton;
    private final IconButton downloadButton;

    /**
     * Protected and without a setter in this class, so it is assigned by code in this package or
     * in a subclass; while it is null, taps are ignored.
     */
    protected RemoteMenuListener listener;

    public RemoteMenu() {
        super();

        setWidth(300);

        backButton = createLabel(Assets.getInstance().iconBack, Strings.get("mm_back"), true, false);
        backButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onBack();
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
        // The update button reuses the share icon with its own "mm_update" text.
        updateButton = createLabel(Assets.getInstance().iconShare, Strings.get("mm_update"), true, false);
        updateButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });
        downloadButton = createLabel(Assets.getInstance().iconDownload, Strings.get("mm_download"), true, false);
        downloadButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onDownload();
                }
            }
        });

        // HeaderRow reads RemoteMenu.this.getWidth(), so it is built after setWidth(300); title
        // keeps "NA" as far as this class goes.
        headerRow = new HeaderRow();
        title = addTextItem("NA");

        addFlowRow(headerRow);
        addSeparator();
        // A second separator splits the action buttons from the back button; refreshLayout has to
        // come after the last row is added.
        addFlowRow(updateButton, deleteButton, downloadButton);
        addSeparator();
        addFlowRow(backButton);

        refreshLayout();
    }

    @Override
    public void resize(float popupWith, float popupHeight, float popupOffset) {
        setPosition((popupWith - getWidth()) / 2f, (popupHeight - getHeight()) / 2f);
    }

    public interface RemoteMenuListener {
        void onBack();
        void onDelete();
        void onUpdate();
        void onDownload();
    }

    /**
     * Uses the same label-in-group-in-scroll nesting as MapMenu's NameRow, but is created with 90
     * instead of 300 as its second size value.
     */
    private class HeaderRow extends BaseGroup {

        private final com.badlogic.gdx.scenes.scene2d.ui.Label headerLabel;
        private final com.badlogic.gdx.scenes.scene2d.Group headerGroup;
        private final com.badlogic.gdx.scenes.scene2d.ui.ScrollPane headerScroll;

        public HeaderRow() {
            setClip(false);

            headerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().labelStyleText);
            headerLabel.setWrap(true);
            headerLabel.setAlignment(1);

            headerGroup = new com.badlogic.gdx.scenes.scene2d.Group();
            headerGroup.addActor(headerLabel);

            headerScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(headerGroup);
            headerScroll.setScrollingDisabled(true, false);
            headerScroll.setFadeScrollBars(false);

            addActor(headerScroll);

            startLayout();

            setSize(RemoteMenu.this.getWidth() - 30, 90);
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();

            headerLabel.setWidth(getWidth());
            headerLabel.layout();
            headerLabel.setY(5);
            // The label is measured again against the row's getWidth() first, then the group and
            // the scroll pane are sized from it in that order, from the inside out.
            headerLabel.setHeight(headerLabel.getPrefHeight() + 10);

            headerGroup.setSize(headerLabel.getWidth(), headerLabel.getHeight() + 5);

            headerScroll.setSize(getWidth(), getHeight());
            headerScroll.layout();
            headerScroll.setScrollPercentY(1);
            headerScroll.updateVisualScroll();

        }
    }

}
