/*
 * Builds a tile from strips cut out of one sprite-sheet image. Each constructor finds a strip by
 * its row index below sourceY and can split the side, top-A and middle strips into an A and a B
 * part at variantSpan pixels. The overloaded constructors all turn their arguments into row
 * indices and pass them to the main constructor. After construction the class mostly serves
 * getters. A few parts can still change: the middles array, the variants, current, the flags and
 * the flip state set by setActive. Every random pick goes through Units.random().
 */
package se.nornevan.software.trafficbuilder.ui.tiles;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.engine.world.road.lane.piece.Variant;

public class LaneSegment implements Tile {

    /**
     * When variantSpan is positive, topA is the left variantSpan pixels of its strip and topB is
     * the rest. Otherwise topB stays null.
     */
    private final TextureRegionDrawable topA;
    private final TextureRegionDrawable topB;
    /**
     * sideA and sideB split the same way as topA and topB.
     */
    private final TextureRegionDrawable sideA;
    private final TextureRegionDrawable sideB;
    /**
     * After construction this holds a single strip, but setMiddles can replace it with any array,
     * and getRandomMiddle then picks from that array.
     */
    private TextureRegionDrawable[] middles;
    private TextureRegionDrawable[] middleSides;
    /**
     * Starts as topA, which may be null, and changes only through setCurrent.
     */
    private TextureRegionDrawable current;
    private final TextureRegionDrawable side2;
    /**
     * lower and lowerMid are two half-height slices of the same strip; see the constructor for the
     * exact rows.
     */
    private final TextureRegionDrawable lower;
    private final TextureRegionDrawable lowerMid;
    private final TextureRegionDrawable top;
    private final TextureRegionDrawable bottom;

    private final int startX;
    private final int startY;
    private final int cellWidth;
    private final int cellHeight;
    private final int rowCount;
    private final int columnCount;
    private final int laneCount;
    
    /**
     * Only the value 2 makes getStyleSprite return a sprite.
     */
    private final int style;
    
    private final boolean symmetric;
    
    private float scale = 1.0F;
    
    /**
     * All three flags start true and change only through setFlags.
     */
    private boolean selectable = true;
    private boolean focusable = true;
    private boolean highlightable = true;

    /**
     * Null until setVariants is called; hasVariants and getRandomVariant depend on it.
     */
    private Variant[] variants;
    
    private final ColorEffect drawSideA;
    private final ColorEffect drawSideB;
    
    /**
     * Holds variantSpan as given. A positive value means the side, top-A and middle strips were
     * split; the delegating constructors that have no span pass -1.
     */
    private final int variantCount;
    
    /**
     * Main constructor. Each total* argument is a row index into the sheet, and a negative value
     * leaves that strip null. Row n starts at sourceY + n * (sourceHeight + 1). For example, with
     * sourceY 100, sourceHeight 32 and totalMiddle 2, the middle strip starts at y 166.
     */
    public LaneSegment(Texture sheet,
                       int sourceX,
                       int sourceY,
                       int sourceWidth,
                       int sourceHeight,
                       int startX,
                       int startY,
                       int cellWidth,
                       int cellHeight,
                       int rowCount,
                       int columnCount,
                       ColorEffect drawSideA,
                       ColorEffect drawSideB,
                       int totalSideA,
                       int totalTopA,
                       int totalMiddle,
                       int totalBottom,
                       int totalLower,
                       int totalTop,
                       int totalSide2, 
                       int lanes,
                       boolean symmetric,
                       int style,
                       boolean flipX,
                       boolean flipY,
                       int variantSpan) {
    	this.variantCount = variantSpan;
    	
        this.startX = startX;
        this.startY = startY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.laneCount = lanes;
        this.symmetric = symmetric;
        this.style = style;

        // strips are stacked vertically in the sheet, one pixel apart
        final int step = sourceHeight + 1;
        
        // Split example: with sourceWidth 64 and variantSpan 20, sideA covers x sourceX to
        // sourceX+19 (width 20) and sideB starts at sourceX+20 with width 44. The split assumes
        // variantSpan is less than sourceWidth, so that the B part keeps a positive width.
        if (totalSideA >= 0) {
        	if (variantSpan <= 0) {
		        sideA = Assets.createSegment(sheet, sourceX, sourceY + totalSideA * step, sourceWidth, sourceHeight, flipX, flipY);
		        sideB = null;
        	}
        	else {
        		final int variantOffset = variantSpan;
		        // Same value as step, written out in full.
		        final int variantY = sourceY + totalSideA * (sourceHeight + 1);
        		sideA = Assets.createSegment(sheet, sourceX, variantY, variantSpan, sourceHeight, flipX, flipY);
                sideB = Assets.createSegment(sheet, sourceX + variantOffset, variantY, sourceWidth - variantOffset, sourceHeight, flipX, flipY);
        	}
        }
        else {
	        sideA = null;
	        sideB = null;
        }
        
        if (totalTopA >= 0) {
        	if (variantSpan <= 0) {
		        topA = Assets.createSegment(sheet, sourceX, sourceY + totalTopA * step, sourceWidth, sourceHeight, flipX, flipY);	
		        topB = null;
        	}
        	else {
        		final int variantOffset = variantSpan;
        		final int variantY = sourceY + totalTopA * step;
        		topA = Assets.createSegment(sheet, sourceX, variantY, variantSpan, sourceHeight, flipX, flipY);
                topB = Assets.createSegment(sheet, sourceX + variantOffset, variantY, sourceWidth - variantOffset, sourceHeight, flipX, flipY);
        	}
        }
        else {
	        topA = null;
	        topB = null;
        }
        
        // Must come after topA is assigned, so that current picks up the created strip rather than
        // an unassigned field.
        this.current = topA;

        // The middle strip is wrapped in a one-element array so that the array-based getters and
        // getRandomMiddle work the same way as after setMiddles. middleSides exists only when the
        // strip is split.
        if (totalMiddle >= 0) {
        	if (variantSpan <= 0) {
		        middles = new TextureRegionDrawable[] {
		                Assets.createSegment(sheet, sourceX, sourceY + totalMiddle * step, sourceWidth, sourceHeight, flipX, flipY)
		        };

		        middleSides = null;
        	}
        	else {
        		final int variantStart = variantSpan;
        		final int variantY = sourceY + totalMiddle * step;
        		middles = new TextureRegionDrawable[] {
		                Assets.createSegment(sheet, sourceX, variantY, variantSpan, sourceHeight, flipX, flipY)
		        };
		        middleSides = new TextureRegionDrawable[] {
        		        Assets.createSegment(sheet, sourceX + variantStart, variantY, sourceWidth - variantStart, sourceHeight, flipX, flipY)	
        		};
        	}        		
        }
        else {
	        middles = null;
	        middleSides = null;
        }

        // The bottom, top and side2 strips are never split, whatever variantSpan is.
        if (totalBottom >= 0) {
	        bottom = Assets.createSegment(sheet, sourceX, sourceY + totalBottom * step, sourceWidth, sourceHeight, flipX, flipY);	
        }
        else {
        	bottom = null;
        }
        
        // The strip is cut into two slices, both remain pixels high. With sourceHeight 32, half is
        // 16: lower covers rows 0 to 15 and lowerMid covers rows 16 to 31. With 33, remain is 17,
        // so both slices include row 16, and no row is lost on odd heights.
        if (totalLower >= 0) {
        	final int yofs = sourceY + totalLower * (sourceHeight + 1);
        	final int half = sourceHeight / 2;
        	final int remain = sourceHeight - half;
	        lower = Assets.createSegment(sheet, sourceX, yofs, sourceWidth, remain, flipX, flipY);
	        lowerMid = Assets.createSegment(sheet, sourceX, yofs + half, sourceWidth, remain, flipX, flipY);
        }
        else {
        	lower = null;
        	lowerMid = null;
        }
        
        if (totalTop >= 0) {
	        top = Assets.createSegment(sheet, sourceX, sourceY + totalTop * step, sourceWidth, sourceHeight, flipX, flipY);
        }
        else {
        	top = null;
        }
        
        if (totalSide2 >= 0) {
	        side2 = Assets.createSegment(sheet, sourceX, sourceY + totalSide2 * step, sourceWidth, sourceHeight, flipX, flipY);
        }
        else {
        	side2 = null;
        }
        
        // drawSideB may be null; drawSideB() and hasDrawSideA check for that.
        this.drawSideA = drawSideA;
        this.drawSideB = drawSideB;
    }
    
    /**
     * Single-colour flag constructor. It passes null as the second effect and -1 as variantSpan,
     * so no strip is split.
     */
    public LaneSegment(Texture sheet,
		               int sourceX,
		               int sourceY,
		               int sourceWidth,
		               int sourceHeight,
		               int startX,
		               int startY,
		               int cellWidth,
		               int cellHeight,
		               int rowCount,
		               int columnCount,
		               ColorEffect drawSide,
		               boolean includeSideA,
		               boolean includeTopA,
		               boolean includeMiddle,
		               boolean includeBottom,
		               boolean includeLower,
		               boolean includeTop, 
		               boolean includeSide2,
		               int lanes,
		               boolean symmetric,
		               int style,
		               boolean flipX,
		               boolean flipY) {
        this(sheet, sourceX, sourceY, sourceWidth, sourceHeight, startX, startY, cellWidth, cellHeight, rowCount, columnCount, 
        	 drawSide, null, includeSideA, includeTopA, includeMiddle, includeBottom, includeLower, includeTop, includeSide2, 
        	 lanes, symmetric, style, flipX, flipY, -1);
    }
    
    /**
     * Flag constructor. It turns the include flags into row indices. For example, if only
     * includeTopA and includeMiddle are true, topA gets row 0, middle gets row 1 and every other
     * strip gets -1.
     */
    public LaneSegment(Texture sheet,
            int sourceX,
            int sourceY,
            int sourceWidth,
            int sourceHeight,
            int startX,
            int startY,
            int cellWidth,
            int cellHeight,
            int rowCount,
            int columnCount,
            ColorEffect drawSideA,
            ColorEffect drawSideB,
            boolean includeSideA,
            boolean includeTopA,
            boolean includeMiddle,
            boolean includeBottom,
            boolean includeLower,
            boolean includeTop, 
            boolean includeSide2,
            int lanes,
            boolean symmetric,
            int style,
            boolean flipX,
            boolean flipY,
            int variantSpan) {
		
		// each included strip takes the next row among the included ones
		this(sheet, sourceX, sourceY, sourceWidth, sourceHeight, startX, startY, cellWidth, cellHeight, rowCount, columnCount, 
			 drawSideA, drawSideB, 
			 includeSideA ? countTrue(includeSideA) - 1 : -1, 
			 includeTopA ? countTrue(includeSideA, includeTopA) - 1 : -1, 
		     includeMiddle ? countTrue(includeSideA, includeTopA, includeMiddle) - 1 : -1, 
		     includeBottom ? countTrue(includeSideA, includeTopA, includeMiddle, includeBottom) - 1 : -1, 
		     includeLower ? countTrue(includeSideA, includeTopA, includeMiddle, includeBottom, includeLower) - 1 : -1, 
		     includeTop ? countTrue(includeSideA, includeTopA, includeMiddle, includeBottom, includeLower, includeTop) - 1 : -1, 
		     includeSide2 ? countTrue(includeSideA, includeTopA, includeMiddle, includeBottom, includeLower, includeTop, includeSide2) - 1 : -1, 
		     lanes, symmetric, style, flipX, flipY, variantSpan);
    }
    
    /**
     * Counts the true arguments. A strip's row is the number of included strips up to and
     * including it, minus one.
     */
    private static int countTrue (boolean... list) {
    	int total = 0;
    	for (int i = 0; i < list.length; i++) {
    		if (list[i]) { ++total; }
    	}
    	
    	return total;
    }
    
    /**
     * Single-colour index constructor. It forwards the row indices unchanged, with null as the
     * second effect and -1 as variantSpan.
     */
    public LaneSegment(Texture sheet,
			           int sourceX,
			           int sourceY,
			           int sourceWidth,
			           int sourceHeight,
			           int startX,
			           int startY,
			           int cellWidth,
			           int cellHeight,
			           int rowCount,
			           int columnCount,
			           ColorEffect drawSide,
			           int totalSideA,
			           int totalTopA,
			           int totalMiddle,
			           int totalBottom,
			           int totalLower,
			           int totalTop,
			           int totalSide2, 
			           int lanes,
			           boolean symmetric,
			           int style,
			           boolean flipX,
			           boolean flipY) {
    	this(sheet, sourceX, sourceY, sourceWidth, sourceHeight, startX, startY, cellWidth, cellHeight, rowCount, columnCount, drawSide, 
    			null, totalSideA, totalTopA, totalMiddle, totalBottom, totalLower, totalTop, totalSide2, 
    			lanes, symmetric, style, flipX, flipY, -1);						  
    }
    

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getStartX() {
        return startX;
    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public int getLaneCount () {
    	return laneCount;
    }
    
    /**
     * Equals laneCount - 1, so a tile built with 0 lanes returns -1.
     */
    @Override
    public int getLastIndex () {
    	return getLaneCount() - 1;
    }
    
    @Override
    public TextureRegionDrawable getSideA() {
        return sideA;
    }

    @Override
    public TextureRegionDrawable getSideB() {
        return sideB;
    }

    @Override
    public TextureRegionDrawable getTopA() {
        return topA;
    }

    @Override
    public TextureRegionDrawable getTopB() {
        return topB;
    }

    /**
     * Returns the first entry even after setMiddles has replaced the array. An empty array passed
     * to setMiddles makes this throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public TextureRegionDrawable getMiddle() {
    	if (middles == null) { return null; }
    	else { return middles[0]; }
    }

    @Override
    public TextureRegionDrawable[] getMiddles() {
    	if (middles == null) { return null; }
    	else { return middles; }
    }
    
    @Override
    public TextureRegionDrawable getMiddleSide () {
    	if (middleSides == null) { return null; }
    	else { return middleSides[0]; }
    }
    
    /**
     * The index is floor(length * Units.random()). For example, a length of 3 and a random value
     * of 0.7 give 2.1, which becomes index 2. The index stays in range as long as Units.random()
     * returns values in [0, 1).
     */
    @Override
    public TextureRegionDrawable getRandomMiddle() {
    	if (middles == null) { return null; }
    	else if (middles.length == 1) { 
    		return middles[0]; 
    	}
    	else { 
    		return middles[(int) (middles.length * Units.random())]; 
    	}
    }
    
    @Override
    public boolean hasVariants () { return variants != null; }
    
    @Override
    public void setVariants (Variant[] variants) {
    	this.variants = variants;
    }
    
    /**
     * Uses the same index scheme as getRandomMiddle, applied to the array set through setVariants.
     */
    @Override
    public Variant getRandomVariant () {
    	if (variants == null) { return null; }
    	else if (variants.length == 1) {
    		return variants[0];
    	}
    	else {
    		return variants[(int) (variants.length * Units.random())];
    	}
    }
    
    /**
     * Only the constructor assigns middleSides, and always as a one-element array, so this returns
     * that single entry or null.
     */
    @Override
    public TextureRegionDrawable getRandomMiddleSide () {
    	if (middleSides == null) { return null; }
    	else if (middleSides.length == 1) { 
    		return middleSides[0]; 
    	}
    	else { 
    		return middleSides[(int) (middleSides.length * Units.random())]; 
    	}
    }
    
    @Override
	public void setMiddles (TextureRegionDrawable[] middles) {
		this.middles = middles;
	}

    @Override
	public boolean hasTopA () {
		return topA != null;
	}

    @Override
	public boolean hasMiddles () {
		return middles != null;
	}

    @Override
    public boolean hasMiddleSide() {
    	return middleSides != null;
    }
    
    @Override
	public TextureRegionDrawable getLower () {
		return lower;
	}	

    @Override
    public TextureRegionDrawable getLowerMid () {
    	return lowerMid;
    }
    
    @Override
	public TextureRegionDrawable getTop () {
		return top;
	}

    @Override
	public TextureRegionDrawable getSide2 () {
		return side2;
	}
    
    @Override
	public TextureRegionDrawable getBottom () {
    	return bottom;
    }

    /**
     * Applies the side-A effect to the given colour, and does nothing when no effect was supplied.
     */
    @Override
    public void drawSideA (Color color) {
    	if (drawSideA != null) {
    		drawSideA.fillColor(color);
    	}
    }
    
    @Override
    public void drawSideB (Color color) {
    	if (drawSideB != null) {
    		drawSideB.fillColor(color);
    	}
    }
    
    @Override
    public boolean isSymmetric () {
    	return symmetric;
    }
    
    /**
     * Style 2 picks a random entry from Assets.styleSprites, using the same floor-of-product index
     * as the other random getters. Every other style returns null.
     */
    @Override
    public com.badlogic.gdx.graphics.g2d.TextureRegion getStyleSprite () {
    	if (style == 2) {    		
    		return Assets.getInstance().styleSprites[(int) (Units.random() * Assets.getInstance().styleSprites.length)];
    	}
    	
    	return null;
    }
    
    /**
     * Always applies the default effect, whatever this tile's own effects are.
     */
    @Override
    public void drawExtra (Color color) {
    	ColorEffect.PLAIN_PALETTE.fillColor(color);
    }

    /**
     * True only when a positive variantSpan was given, which is exactly when the split A and B
     * strips were created.
     */
    @Override
    public boolean isMultiVariant () {
    	return variantCount > 0;
    }
    
    @Override
	public boolean hasDrawSideA () {
		return drawSideA != null;
	}
	
	@Override
	public boolean isSelectable () {
		return this.selectable;
	}
	
	@Override
	public boolean isFocusable () {
		return this.focusable;
	}
	
	@Override
	public boolean isHighlightable () {
		return this.highlightable;
	}
	
	/**
	 * Sets all three flags in one call; there are no separate setters.
	 */
	@Override
	public void setFlags (boolean selectable, boolean focusable, boolean highlightable) {
		this.selectable = selectable;
		this.focusable = focusable;
		this.highlightable = highlightable;
	}

    @Override
	public int getVariantCount () {
		return variantCount;
	}
	
	/**
	 * Covers sideA, topA, bottom, lower, lowerMid, top, side2 and every entry of middles. Null
	 * strips are skipped inside setLightState.
	 */
	@Override
	public void setActive (boolean active) {
		setLightState (sideA, active);
		setLightState (topA, active);
		setLightState (bottom, active);
		setLightState (lower, active);
		setLightState (lowerMid, active);
		setLightState (top, active);
		setLightState (side2, active);
		
		if (middles != null) {
			for (int i = 0; i < middles.length; i++) {
				setLightState (middles[i], active);
			}
		}
	}
    
    // flips the region vertically when its flip state differs from the requested one
    private void setLightState (TextureRegionDrawable drawable, boolean state) {
    	// The flip is applied only when the current state differs from the requested one, so
    	// calling it twice with the same value changes nothing the second time.
    	if (drawable != null && drawable.getRegion().isFlipY() != state) { drawable.getRegion().flip(false, true); }
    }

	@Override
	public void setCurrent(TextureRegionDrawable cropBottom) {
		current = cropBottom;
	}

	@Override
	public TextureRegionDrawable getCurrent() {
		return current;
	}

}
