/*
 * Shows one map entry as a list row: a thumbnail slot, title, game mode, a creation or edit date
 * and, for entries from the remote browser, the author, favourite count, up and down vote counts
 * and a two-colour vote bar. setItem decides whether the entry is valid and which remote-only
 * children get switched on, then fills in the texts and lays them out. layoutContent positions
 * every child and ends by calling updateLabels, so the vote bar is split against bar values that
 * were just set. The valid flag is shared by click handling, touch colours and drawing; a remote
 * entry whose game version is newer than the running game is dimmed and routed to a different
 * callback. fadeInThumbnail and the a(delta) override together run a fade that ends once
 * accumulated delta reaches 0.5.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.graphics.m;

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
    private static final com.badlogic.gdx.graphics.b GREEN = ColorEffect.fromRgba(0x16, 0xc1, 0x00, 0xff);
    private static final com.badlogic.gdx.graphics.b RED = ColorEffect.fromRgba(0xc1, 0x00, 0x09, 0xff);

    private final b_2 background;
    private final com.badlogic.gdx.f.a.a.b thumbnail;
    private final TextLabel nameLabel;
    private final TextLabel infoLabel;
    private final TextLabel ownerLabel;
    private final b_2 clickArea;
    private final TextLabel upCount;
    private final TextLabel downCount;
    private final TextLabel authorLabel;
    private final com.badlogic.gdx.f.a.a.b barBackground;
    private final com.badlogic.gdx.f.a.a.b barFill;
    private final TextLabel ratingLabel;
    private final com.badlogic.gdx.f.a.a.b icon;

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
     * Game.get().getVersionCode(); it stays false until the first non-null setItem.
     */
    private boolean valid;

    public ItemWidget() {
        super();

        e(125);

        background = new com.badlogic.gdx.f.a.a.b(Assets.get().whiteRegion);
        background.a(Assets.COLOR_ITEM);
        b(background);

        thumbnail = new com.badlogic.gdx.f.a.a.b(Assets.get().whiteRegion);
        thumbnail.b(1f, 1f, 1f, 0.2f);
        b(thumbnail);


        nameLabel = new TextLabel(Assets.get().labelStyleTitle);
        Units.setupLabel(nameLabel);
        b(nameLabel);

        infoLabel = new TextLabel(Assets.get().labelStyleText);
        Units.setupLabel(infoLabel);
        b(infoLabel);

        ownerLabel = new TextLabel(Assets.get().labelStyleText);
        Units.setupLabel(ownerLabel);
        b(ownerLabel);

        clickArea = new com.badlogic.gdx.f.a.a.b();
        clickArea.a(new com.badlogic.gdx.f.a.b.d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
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

        upCount = new TextLabel("0", Assets.get().labelStyleText);
        upCount.a(GREEN);
        upCount.d(45);
        upCount.setWrapWidth(upCount.k());
        upCount.a(16);
        b(upCount);

        downCount = new TextLabel("0", Assets.get().labelStyleText);
        downCount.a(RED);
        downCount.d(45);
        downCount.setWrapWidth(downCount.k());
        downCount.a(8);
        b(downCount);

        authorLabel = new TextLabel("NA", Assets.get().labelStyleText);
        Units.setupLabel(authorLabel);
        b(authorLabel);

        barBackground = new com.badlogic.gdx.f.a.a.b(Assets.get().whiteRegion);
        barBackground.a(RED);
        b(barBackground);

        barFill = new com.badlogic.gdx.f.a.a.b(Assets.get().whiteRegion);
        barFill.a(GREEN);
        b(barFill);

        icon = new com.badlogic.gdx.f.a.a.b(Assets.get().iconFavorite);
        b(icon);

        ratingLabel = new TextLabel("0", Assets.get().labelStyleText);
        ratingLabel.d(45);
        ratingLabel.setWrapWidth(ratingLabel.k());
        b(ratingLabel);


        // Added last, after every visible child, and given the full row's k() and l() in
        // layoutContent.
        b(clickArea);

        I();
    }

    @Override
    public void layoutContent() {
        super.layoutContent();
        // Nothing is positioned while isShown() is false, and because updateLabels runs at the
        // end, the vote bar is recomputed on every layout pass.
        if (isShown()) {
            clickArea.c(k(), l());
            background.c(k(), l());
            thumbnail.c(100, 100);
            // In right-to-left mode the thumbnail goes at k() minus its own k(), otherwise at 0,
            // and the text starts on the opposite side through textX.
            thumbnail.a(Strings.isRightToLeft() ? k() - thumbnail.k() : 0, l() - thumbnail.l());

            nameLabel.d(k());
            nameLabel.setWrapWidth(nameLabel.k());
            nameLabel.a(0, 7);

            // tw leaves 10 beyond the thumbnail's k(); with a row k() of 400 and a thumbnail k()
            // of 100 this gives 290, and textX is 105 in left-to-right mode.
            float tw = k() - 10 - thumbnail.k();
            float textX = Strings.isRightToLeft() ? 0 : (thumbnail.k() + 5);

            // y is a running offset: each optional block below adds its own l() plus spacing only
            // when its h() check passes.
            float y = nameLabel.j() + nameLabel.l() + 10 + 3;

            ownerLabel.d(k() - 10 - thumbnail.k());
            ownerLabel.setWrapWidth(ownerLabel.k());
            ownerLabel.a(textX, y);

            y += ownerLabel.l() + 5 + 6;

            if (authorLabel.h()) {
                authorLabel.a(textX, y);

                y += authorLabel.l() + 5;

                authorLabel.d(tw);
                authorLabel.setWrapWidth(authorLabel.k());
            }

            // Icon with count, vote counts and vote bar
            if (icon.h()) {

                icon.a(textX, y);

                ratingLabel.a(icon.i() + icon.k() + 5, icon.j() + 9);

                y += icon.l() + 5;

                upCount.a(ratingLabel.i() + ratingLabel.k() + 5, ratingLabel.j());
                // downCount is placed back from k() by 5 and by its own k(), and shifted a further
                // thumbnail.k() in right-to-left mode, where the thumbnail sits on that side.
                downCount.a(k() - 5 - upCount.k() + (Strings.isRightToLeft() ? -thumbnail.k() : 0), ratingLabel.j());

                // With upCount.i() + upCount.k() = 200 and downCount.i() = 350, x1 is 205 and x2
                // is 350 - 205 - 5 = 140, and both bar pieces start from these values.
                float x1 = upCount.i() + upCount.k() + 5;
                float x2 = downCount.i() - x1 - 5;

                barFill.a(x1, icon.j() + 8);
                barFill.c(x2, 9);

                barBackground.a(x1, barFill.j());
                barBackground.c(x2, barFill.l());
            }

            infoLabel.d(tw);
            infoLabel.setWrapWidth(infoLabel.k());
            // infoLabel is anchored back from l() by its own l() and 5, not from the running y.
            infoLabel.a(textX, l() - infoLabel.l() - 5);

            // Called last so that the bar split in updateLabels reads the barBackground values set
            // just above.
            updateLabels();
        }
    }

    public void fadeInThumbnail(m tex) {
        // Wraps the texture in a region and calls a(false, true) on it before handing it to the
        // region overload.
        com.badlogic.gdx.graphics.g2d.m region = new com.badlogic.gdx.graphics.g2d.m(tex);
        region.a(false, true);
        fadeInThumbnail(region);
    }

    public void fadeInThumbnail(com.badlogic.gdx.graphics.g2d.m region) {
        // Replaces the thumbnail drawable and restarts the fade from 0, so a second call during a
        // fade starts it over.
        thumbnail.a(new l(region));

        thumbnail.c(100, 100);
        thumbnail.b(1f, 1f, 1f, 0f);
        thumbnail.b_(true);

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
                valid = ((BrowseMapEntry) item).getGameVersion() <= Game.get().getVersionCode();
            } else {
                valid = true;
            }

            // b_(false) here pairs with b_(true) in fadeInThumbnail, so a new item keeps this
            // setting until a thumbnail is faded in.
            thumbnail.b_(false);

            // The seven remote-only children all receive isRemote through b_.
            icon.b_(isRemote);
            upCount.b_(isRemote);
            downCount.b_(isRemote);
            authorLabel.b_(isRemote);
            barBackground.b_(isRemote);
            barFill.b_(isRemote);
            ratingLabel.b_(isRemote);

            updateLabels();
            layoutContent();
        }
    }

    public void updateLabels() {
        if (item != null) {
            boolean isRemote = item instanceof BrowseMapEntry;
            // A blank title shows "mm_noname", and an auto MapFile gets "_AUTO" appended, e.g.
            // "Harbour" becomes "Harbour_AUTO".
            nameLabel.a(
                (item.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : item.getTitle()) +
                ((item instanceof MapFile && ((MapFile) item).isAuto()) ? "_AUTO" : "")
            );
            // LevelEntry items use the "mm_created" text and every other entry uses "mm_edited";
            // both are followed by the formatted getCreated() date.
            infoLabel.a(Strings.get((item instanceof LevelEntry ? "mm_created" : "mm_edited")) + " " + Strings.formatDate(item.getCreated()));
            ownerLabel.a(item.getGameMode().getName());

            if (isRemote) {
                BrowseMapEntry mapEntry = (BrowseMapEntry)item;
                upCount.a(String.valueOf(mapEntry.getUpVotes()));
                downCount.a(String.valueOf(mapEntry.getDownVotes()));
                ratingLabel.a(String.valueOf(mapEntry.getFavoriteCount()));
                authorLabel.a(String.format(Strings.get("mm_author"), mapEntry.getAuthorName()));

                // fill is the share of up votes and stays 0 when there are none, which avoids
                // dividing by zero. For example, 3 up and 1 down give 0.75, so barFill.d gets
                // three quarters of barBackground.k(), barBackground keeps the rest, and
                // barBackground.b receives barFill.i() + barFill.k().
                float fill = 0f;
                if ((mapEntry.getUpVotes() + mapEntry.getDownVotes()) > 0) {
                    fill = (float) mapEntry.getUpVotes() / (mapEntry.getUpVotes() + mapEntry.getDownVotes());
                }
                barFill.d(barBackground.k() * fill);
                barBackground.d(barBackground.k() - barFill.k());
                barBackground.b(barFill.i() + barFill.k());

                // With no votes at all, barBackground.b(1f, 1f, 1f, 0.3f) replaces RED.
                if ((mapEntry.getUpVotes() + mapEntry.getDownVotes()) > 0) {
                    barBackground.a(RED);
                } else {
                    barBackground.b(1f, 1f, 1f, 0.3f);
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

    /**
     * Press feedback applies only to valid rows; invalid rows keep COLOR_ITEM.
     */
    @Override
    protected void onTouchDown() {
        if (valid) {
            background.a(Assets.COLOR_ITEM_PRESSED);
        }
    }

    @Override
    protected void onTouchUp() {
        if (valid) {
            background.a(Assets.COLOR_ITEM);
        }
    }

    @Override
    protected void drawBack() {
        super.drawBack();
        if (valid) {
            Painter.drawItemBack(Units.getStageX(this), Units.getStageY(this), k(), l());
        }
    }

    @Override
    protected void drawFront() {
        super.drawFront();
        if (valid) {
            Painter.drawItemFront(Units.getStageX(this), Units.getStageY(this), k(), l());
        }
    }

    @Override
    protected void finishDraw() {
        super.finishDraw();
        if (valid) {
            Painter.finishItem();
        }
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        // The incoming parentAlpha is discarded: valid rows pass 1 and invalid rows pass 0.2.
        super.a(batch, valid ? 1f : 0.2f);
    }

    @Override
    public void a(float delta) {
        super.a(delta);

        if (fading) {
            fadeTimer += delta;
            // Clamping at 0.5 makes the last ratio exactly 1; for example, three deltas of 0.2
            // give 0.4, 0.8 and then 1, after which fading stops.
            if (fadeTimer >= 0.5f) {
                fadeTimer = 0.5f;
                fading = false;
            }
            thumbnail.b(1f, 1f, 1f, fadeTimer / 0.5f);
        }

    }

    public interface ItemListener {
        void onItemSelected(ItemWidget item, MapEntry map);
        void onItemClicked(MapEntry map);
    }

}
