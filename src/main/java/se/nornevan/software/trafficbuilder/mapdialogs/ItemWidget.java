/*
 * Shows one map entry as a list row: a thumbnail slot, title, game mode, a creation or edit date
 * and, for entries from the remote browser, the author, favourite count, up and down vote counts
 * and a two-colour vote bar. setItem decides whether the entry is valid and which remote-only
 * children get switched on, then fills in the texts and lays them out. layoutChildren positions
 * every child and ends by calling updateLabels, so the vote bar is split against bar values that
 * were just set. The valid flag is shared by click handling, touch colours and drawing; a remote
 * entry whose game version is newer than the running game is dimmed and routed to a different
 * callback. fadeInThumbnail and the act(delta) override together run a fade that ends once
 * accumulated delta reaches 0.5.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Texture;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.graphics.Painter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;

public class ItemWidget extends ToolItem {

    /**
     * GREEN is used by upCount and barFill; RED is used by downCount and, when there are votes, by
     * barBackground.
     */
    private static final com.badlogic.gdx.graphics.Color GREEN = ColorEffect.fromBytes(0x16, 0xc1, 0x00, 0xff);
    private static final com.badlogic.gdx.graphics.Color RED = ColorEffect.fromBytes(0xc1, 0x00, 0x09, 0xff);

    private final Actor background;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image thumbnail;
    private final TextLabel nameLabel;
    private final TextLabel infoLabel;
    private final TextLabel ownerLabel;
    private final Actor clickArea;
    private final TextLabel upCount;
    private final TextLabel downCount;
    private final TextLabel authorLabel;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image barBackground;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image barFill;
    private final TextLabel ratingLabel;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image icon;

    private ItemListener listener;

    /**
     * Fade state: fadeTimer counts up from 0 toward 0.5 while fading is true, and only
     * fadeInThumbnail resets the two.
     */
    private float fadeTimer = 0f;
    private boolean fading = false;

    private MapEntry item;

    /**
     * True for every local entry, and for a BrowseMapEntry only when its game version is at most
     * Game.getInstance().getVersionCode(); it stays false until the first non-null setItem.
     */
    private boolean valid;

    public ItemWidget() {
        super();

        setHeight(125);

        background = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().whiteRegion);
        background.setColor(Assets.COLOR_ITEM);
        addActor(background);

        thumbnail = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().whiteRegion);
        thumbnail.setColor(1f, 1f, 1f, 0.2f);
        addActor(thumbnail);


        nameLabel = new TextLabel(Assets.getInstance().labelStyleTitle);
        Units.alignText(nameLabel);
        addActor(nameLabel);

        infoLabel = new TextLabel(Assets.getInstance().labelStyleText);
        Units.alignText(infoLabel);
        addActor(infoLabel);

        ownerLabel = new TextLabel(Assets.getInstance().labelStyleText);
        Units.alignText(ownerLabel);
        addActor(ownerLabel);

        clickArea = new com.badlogic.gdx.scenes.scene2d.ui.Image();
        clickArea.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Valid entries go to onItemSelected together with this widget, invalid ones go to
                // onItemClicked with the entry only; with no listener the tap is dropped.
                if (listener != null) {
                    if (valid) {
                        listener.onItemSelected(ItemWidget.this, item);
                    } else {
                        listener.onItemClicked(item);
                    }
                }
            }
        });

        upCount = new TextLabel("0", Assets.getInstance().labelStyleText);
        upCount.setColor(GREEN);
        upCount.setWidth(45);
        upCount.setWrapWidth(upCount.getWidth());
        upCount.setAlignment(16);
        addActor(upCount);

        downCount = new TextLabel("0", Assets.getInstance().labelStyleText);
        downCount.setColor(RED);
        downCount.setWidth(45);
        downCount.setWrapWidth(downCount.getWidth());
        downCount.setAlignment(8);
        addActor(downCount);

        authorLabel = new TextLabel("NA", Assets.getInstance().labelStyleText);
        Units.alignText(authorLabel);
        addActor(authorLabel);

        barBackground = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().whiteRegion);
        barBackground.setColor(RED);
        addActor(barBackground);

        barFill = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().whiteRegion);
        barFill.setColor(GREEN);
        addActor(barFill);

        icon = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().iconFavorite);
        addActor(icon);

        ratingLabel = new TextLabel("0", Assets.getInstance().labelStyleText);
        ratingLabel.setWidth(45);
        ratingLabel.setWrapWidth(ratingLabel.getWidth());
        addActor(ratingLabel);


        // Added last, after every visible child, and given the full row's getWidth() and
        // getHeight() in layoutChildren.
        addActor(clickArea);

        startLayout();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // Nothing is positioned while isLayoutStarted() is false, and because updateLabels runs at
        // the end, the vote bar is recomputed on every layout pass.
        if (isLayoutStarted()) {
            clickArea.setSize(getWidth(), getHeight());
            background.setSize(getWidth(), getHeight());
            thumbnail.setSize(100, 100);
            // In right-to-left mode the thumbnail goes at getWidth() minus its own getWidth(),
            // otherwise at 0, and the text starts on the opposite side through textX.
            thumbnail.setPosition(Strings.isRightToLeft() ? getWidth() - thumbnail.getWidth() : 0, getHeight() - thumbnail.getHeight());

            nameLabel.setWidth(getWidth());
            nameLabel.setWrapWidth(nameLabel.getWidth());
            nameLabel.setPosition(0, 7);

            // tw leaves 10 beyond the thumbnail's getWidth(); with a row getWidth() of 400 and a
            // thumbnail getWidth() of 100 this gives 290, and textX is 105 in left-to-right mode.
            float tw = getWidth() - 10 - thumbnail.getWidth();
            float textX = Strings.isRightToLeft() ? 0 : (thumbnail.getWidth() + 5);

            // y is a running offset: each optional block below adds its own getHeight() plus
            // spacing only when its isVisible() check passes.
            float y = nameLabel.getY() + nameLabel.getHeight() + 10 + 3;

            ownerLabel.setWidth(getWidth() - 10 - thumbnail.getWidth());
            ownerLabel.setWrapWidth(ownerLabel.getWidth());
            ownerLabel.setPosition(textX, y);

            y += ownerLabel.getHeight() + 5 + 6;

            if (authorLabel.isVisible()) {
                authorLabel.setPosition(textX, y);

                y += authorLabel.getHeight() + 5;

                authorLabel.setWidth(tw);
                authorLabel.setWrapWidth(authorLabel.getWidth());
            }

            // Icon with count, vote counts and vote bar
            if (icon.isVisible()) {

                icon.setPosition(textX, y);

                ratingLabel.setPosition(icon.getX() + icon.getWidth() + 5, icon.getY() + 9);

                y += icon.getHeight() + 5;

                upCount.setPosition(ratingLabel.getX() + ratingLabel.getWidth() + 5, ratingLabel.getY());
                // downCount is placed back from getWidth() by 5 and by its own getWidth(), and
                // shifted a further thumbnail.getWidth() in right-to-left mode, where the thumbnail
                // sits on that side.
                downCount.setPosition(getWidth() - 5 - upCount.getWidth() + (Strings.isRightToLeft() ? -thumbnail.getWidth() : 0), ratingLabel.getY());

                // With upCount.getX() + upCount.getWidth() = 200 and downCount.getX() = 350, x1 is
                // 205 and x2 is 350 - 205 - 5 = 140, and both bar pieces start from these values.
                float x1 = upCount.getX() + upCount.getWidth() + 5;
                float x2 = downCount.getX() - x1 - 5;

                barFill.setPosition(x1, icon.getY() + 8);
                barFill.setSize(x2, 9);

                barBackground.setPosition(x1, barFill.getY());
                barBackground.setSize(x2, barFill.getHeight());
            }

            infoLabel.setWidth(tw);
            infoLabel.setWrapWidth(infoLabel.getWidth());
            // infoLabel is anchored back from getHeight() by its own getHeight() and 5, not from
            // the running y.
            infoLabel.setPosition(textX, getHeight() - infoLabel.getHeight() - 5);

            // Called last so that the bar split in updateLabels reads the barBackground values set
            // just above.
            updateLabels();
        }
    }

    public void fadeInThumbnail(Texture tex) {
        // Wraps the texture in a region and calls flip(false, true) on it before handing it to the
        // region overload.
        com.badlogic.gdx.graphics.g2d.TextureRegion region = new com.badlogic.gdx.graphics.g2d.TextureRegion(tex);
        region.flip(false, true);
        fadeInThumbnail(region);
    }

    public void fadeInThumbnail(com.badlogic.gdx.graphics.g2d.TextureRegion region) {
        // Replaces the thumbnail drawable and restarts the fade from 0, so a second call during a
        // fade starts it over.
        thumbnail.setDrawable(new TextureRegionDrawable(region));

        thumbnail.setSize(100, 100);
        thumbnail.setColor(1f, 1f, 1f, 0f);
        thumbnail.setVisible(true);

        fadeTimer = 0f;
        fading = true;
    }

    public void setItem(MapEntry aItem) {
        this.item = aItem;
        // A null item only clears the reference; valid and the child settings from the previous
        // item stay as they were.
        if (item != null) {

            // Only a BrowseMapEntry is checked against the game version; local entries are always
            // valid.
            boolean isRemote = item instanceof BrowseMapEntry;

            if (isRemote) {
                valid = ((BrowseMapEntry) item).getGameVersion() <= Game.getInstance().getVersionCode();
            } else {
                valid = true;
            }

            // setVisible(false) here pairs with setVisible(true) in fadeInThumbnail, so a new item
            // keeps this setting until a thumbnail is faded in.
            thumbnail.setVisible(false);

            // The seven remote-only children all receive isRemote through setVisible.
            icon.setVisible(isRemote);
            upCount.setVisible(isRemote);
            downCount.setVisible(isRemote);
            authorLabel.setVisible(isRemote);
            barBackground.setVisible(isRemote);
            barFill.setVisible(isRemote);
            ratingLabel.setVisible(isRemote);

            updateLabels();
            layoutChildren();
        }
    }

    public void updateLabels() {
        if (item != null) {
            boolean isRemote = item instanceof BrowseMapEntry;
            // A blank title shows "mm_noname", and an auto MapFile gets "_AUTO" appended, e.g.
            // "Harbour" becomes "Harbour_AUTO".
            nameLabel.setText(
                (item.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : item.getTitle()) +
                ((item instanceof MapFile && ((MapFile) item).isAuto()) ? "_AUTO" : "")
            );
            // LevelEntry items use the "mm_created" text and every other entry uses "mm_edited";
            // both are followed by the formatted getCreated() date.
            infoLabel.setText(Strings.get((item instanceof LevelEntry ? "mm_created" : "mm_edited")) + " " + Strings.formatDate(item.getCreated()));
            ownerLabel.setText(item.getGameMode().getDisplayName());

            if (isRemote) {
                BrowseMapEntry mapEntry = (BrowseMapEntry)item;
                upCount.setText(String.valueOf(mapEntry.getUpVotes()));
                downCount.setText(String.valueOf(mapEntry.getDownVotes()));
                ratingLabel.setText(String.valueOf(mapEntry.getFavoriteCount()));
                authorLabel.setText(String.format(Strings.get("mm_author"), mapEntry.getAuthorName()));

                // fill is the share of up votes and stays 0 when there are none, which avoids
                // dividing by zero. For example, 3 up and 1 down give 0.75, so barFill.setWidth
                // gets three quarters of barBackground.getWidth(), barBackground keeps the rest,
                // and barBackground.setX receives barFill.getX() + barFill.getWidth().
                float fill = 0f;
                if ((mapEntry.getUpVotes() + mapEntry.getDownVotes()) > 0) {
                    fill = (float) mapEntry.getUpVotes() / (mapEntry.getUpVotes() + mapEntry.getDownVotes());
                }
                barFill.setWidth(barBackground.getWidth() * fill);
                barBackground.setWidth(barBackground.getWidth() - barFill.getWidth());
                barBackground.setX(barFill.getX() + barFill.getWidth());

                // With no votes at all, barBackground.setColor(1f, 1f, 1f, 0.3f) replaces RED.
                if ((mapEntry.getUpVotes() + mapEntry.getDownVotes()) > 0) {
                    barBackground.setColor(RED);
                } else {
                    barBackground.setColor(1f, 1f, 1f, 0.3f);
                }
            }

        }
    }

    public MapEntry getItem() {
        return item;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /** Shows the row as not chosen any more, once the screen it led to is closed. */
    public void unselect() {
        setChecked(false);
    }

    /**
     * Press feedback applies only to valid rows; invalid rows keep COLOR_ITEM.
     */
    @Override
    protected void applyPressedColor() {
        if (valid) {
            background.setColor(Assets.COLOR_ITEM_PRESSED);
        }
    }

    @Override
    protected void applyNormalColor() {
        if (valid) {
            background.setColor(Assets.COLOR_ITEM);
        }
    }

    @Override
    protected void drawBackground() {
        super.drawBackground();
        if (valid) {
            Painter.fillRect(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
        }
    }

    @Override
    protected void drawSelection() {
        super.drawSelection();
        if (valid) {
            Painter.strokeRect(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
        }
    }

    @Override
    protected void drawOverlay() {
        super.drawOverlay();
        if (valid) {
            Painter.flush();
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // The incoming parentAlpha is discarded: valid rows pass 1 and invalid rows pass 0.2.
        super.draw(batch, valid ? 1f : 0.2f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (fading) {
            fadeTimer += delta;
            // Clamping at 0.5 makes the last ratio exactly 1; for example, three deltas of 0.2
            // give 0.4, 0.8 and then 1, after which fading stops.
            if (fadeTimer >= 0.5f) {
                fadeTimer = 0.5f;
                fading = false;
            }
            thumbnail.setColor(1f, 1f, 1f, fadeTimer / 0.5f);
        }

    }

    public interface ItemListener {
        void onItemSelected(ItemWidget item, MapEntry map);
        void onItemClicked(MapEntry map);
    }

}
