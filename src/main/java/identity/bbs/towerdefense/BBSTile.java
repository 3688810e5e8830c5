/*
 * Holds a stage's tile map and the scrolling camera over it. createTiles reads the stage bytes: a
 * five-byte header (width, height, tile width, tile height, tileset number), then width*height
 * bytes per layer. prepareTiles then draws every layer below the guide layer into one off-screen
 * bitmap, and the tileset image is dropped after that. The guide layer is never drawn;
 * checkCollision, getLayerCell, setLayerCell and findSpot treat it as a grid of cell codes. Each
 * frame, doAction eases x and y toward a target, and drawTiles draws the bitmap shifted by that
 * offset.
 */
package identity.bbs.towerdefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class BBSTile {
	public int x, y, scw, sch,
	width, height, tileWidth, tileHeight, 
	guide, fullW, fullH, waterTile;
	public boolean ready = false;
	private byte[] layers;
	private Bitmap tileset, buffer;
    private int layerSize,
                xfocus, yfocus;
    /**
     * Visible tile columns and rows plus one, shared by every instance.
     */
    static int sw = 0, sh = 0;
    /**
     * Tileset width and height in tiles, plus scratch space for the tile code being drawn.
     */
    static int tw = 0, th = 0, tile = 0;
	/**
	 * Until this time, doAction follows the focus point instead of its target; it is compared with
	 * the currentTime the caller passes.
	 */
	private long focusUntil = 0;
	
	public void freeResources () {
		ready = false;
		tileset = null;
		layers = null;
	}

    public void createTiles(final BBSGame game, final int stage, final int guideLayer, final int sx, final int sy, final int spriteLay, final int waterCell) {
    	waterTile = waterCell;
		x = sx;
		y = sy;
		guide = guideLayer;
		scw = game.w;
        sch = game.h;
		layers = game.loadData("stage" + String.valueOf(stage));
        width = layers[0] & 255;
        height = layers[1] & 255;
        tileWidth = layers[2] & 255;
        tileHeight = layers[3] & 255;
 		tileset = game.loadImage("tileset" + String.valueOf(layers[4] & 255));
        layerSize = width * height;
        sw = scw/tileWidth + 1;
        sh = sch/tileHeight + 1;
        // The tileset must already be loaded here; prepareTiles uses tw to find each tile's source
        // column.
        tw = tileset.getWidth()/tileWidth;
        th = tileset.getHeight()/tileHeight;
        fullW = width*tileWidth;
        fullH = height*tileHeight;
        ready = true;
        buffer = Bitmap.createBitmap(fullW, fullH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(buffer);
        prepareTiles(canvas);
        tileset = null;
    }
    
    public void calcTile (final BBSGame game) {
		// Before createTiles, tileWidth is zero, so these divisions would throw.
		if (ready) {
			scw = game.w;
	        sch = game.h;
	        sw = scw/tileWidth + 1;
	        sh = sch/tileHeight + 1;
		}
    }
    
    public void doAction(final int targetx, final int targety, final long currentTime) {
    	if (ready) {
    		int tx = targetx, ty = targety;
    		if (currentTime < focusUntil) {
        		tx = xfocus;
        		ty = yfocus;
        	}
	    	// Dead zone: the camera moves only when the target leaves the middle fifth of the
	    	// screen. It then moves by an eighth of the gap, at least 1 and at most 50 pixels.
	    	// E.g. scw 800, x 0, tx 600: (600-0-480)/8 = 15, so x becomes 15.
	    	if (tx < x+(scw*2/5)) {
	    		x += Math.min(-1, Math.max((tx-x-(scw*2/5))/8, -50));
	    	}
	    	if (tx > x+(scw*3/5)) {
	    		x += Math.max(1, Math.min((tx-x-(scw*3/5))/8, 50));
	    	}
	    	if (ty < y+(sch*2/5)) {
	    		y += Math.min(-1, Math.max((ty-y-(sch*2/5))/8, -50));
	    	}
	    	if (ty > y+(sch*3/5)) {
	    		y += Math.max(1, Math.min((ty-y-(sch*3/5))/8, 50));
	    	}
	    	x = Math.min(width*tileWidth-scw, Math.max(0, x));
			y = Math.min(height*tileHeight-sch, Math.max(0, y));
    	}
    }
    
    public void focus (final int xf, final int yf, final long fUntil) {
    	xfocus = xf;
    	yfocus = yf;
    	focusUntil = fUntil;
    }
    
    /**
     * Returns 1 for blocked, 2 for water when floatable, else 0. Column 0 and columns past the map
     * block. Rows from -4 to height+4 are allowed and count as free outside the map, and water
     * without floatable returns 0.
     */
    public int checkCollision (final int sx, final int sy, final boolean floatable) {
    	if (ready) {
	    	int tx = sx/tileWidth, ty = sy/tileHeight;
	    	if (tx < 1 || ty < -4 || tx > width - 1 || ty > height + 4) {
	        	return 1;
	    	} else {
	    		if (ty >= 0 && ty < height && layers[(guide-1)*layerSize+5+width*ty+tx] != 0) {
	    	    	int cell = layers[(guide-1)*layerSize+5+width*ty+tx] & 255;
	    	    	if (cell == 0 || cell == waterTile) {
	    	    		if (floatable && cell == waterTile)
	    	    			return 2;
	    	    	} else {
	    	    		return 1;
	    	    	}
	    	    }
	    	}
    	}
    	return 0;
    }
    
    public void prepareTiles(final Canvas canvas) {
        for (int layer = 0; layer < guide-1; layer++) {
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Tile codes are 1-based and 0 means empty. With tw 8, code 10 gives index 9,
                    // so the source is column 9%8=1, row 9/8=1.
                    if ((tile = layers[layerSize*layer+5+width*row+col] & 255) != 0) {
                    	canvas.drawBitmap(tileset, 
                    			new Rect((tile-1)%tw*tileWidth, 
                    					(tile-1)/tw*tileHeight,
                    					(tile-1)%tw*tileWidth+tileWidth,
                    					(tile-1)/tw*tileHeight+tileHeight), 
                    			new Rect(tileWidth*col,
            							tileHeight*row, 
            							tileWidth*col+tileWidth, 
            							tileHeight*row+tileHeight), null);
                    }
                }
            }
    	}
    }
    
    public void drawTiles(final BBSGame game, final Canvas canvas, final int level) {
        if (ready) {
			canvas.drawBitmap(buffer, -x, -y, game.paint);
		}
    }
    
    public int getLayerCell (final int tx, final int ty) {
    	// Out-of-range cells read as 0, the same as an empty cell.
    	return (tx >= 0 && ty >= 0 && tx < width && ty < height) ?
    			(layers[(guide-1)*layerSize+5+width*ty+tx] & 255) : 0;
    }
    
    public void setLayerCell (final int tx, final int ty, final byte val) {
    	if (tx >= 0 && ty >= 0 && tx < width && ty < height)
        	layers[(guide-1)*layerSize+5+width*ty+tx] = val;
    }
    
    /**
     * Scans row by row from the top-left and returns the first match as {column, row}, or null if
     * nothing matches.
     */
    public int[] findSpot (final int val) {
    	for (int ty = 0; ty < height; ty++)
            for (int tx = 0; tx < width; tx++)
                if (getLayerCell(tx, ty) == val)
                	return new int[] {tx, ty};
        return null;
    }
}
