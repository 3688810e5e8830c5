package identity.bbs.towerdefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

/*
* Sprite is a one, animated graphical object
* @see BBSSmartSprite
*/
public final class BBSSprite {
	public int seq;					//Image index of current sprite
	public int state;				//state of sprite, used by smart sprites
	public int seqFrame;				//current frame in set
	public int x = 0,y = 0,width,height; 		//v and h position, sprite width and height
	/**
	 * Subtracted from x,y when drawing, so x,y mark this point rather than the top-left corner.
	 */
	public int refPX,refPY;				//point relative to top-left corner which defines point on the map
	private int cols;				//number of columns in sprite sheet
	public boolean visible;					//sprite visible on the screen
	private int[] frameSequence;	  //selected sequence of image indexes
	private int[][] sets;			//sequences of image  indexes (int arrays)
	public int faceTo = 1;
	public boolean floatable = false;
	public Bitmap setImage;      //image used
	private Vector fSets = new Vector(); //temp. used to store sequences
	
	private int direction = 0;
	/** Constructor of BBSSprite
	 *
	 *
	 */
	public BBSSprite(Bitmap sheet, int w, int h, int rPX, int rPY, int sx, int sy)
	{
		setImage = sheet;
		reset();
		width = w;
		height = h;
		// Frames are read row by row; frame seq sits at column seq%cols, row seq/cols.
		cols = sheet.getWidth()/w;
		refPX = rPX;
		refPY = rPY;
		x = sx;
		y = sy;
		state = 0;
	}

	public final void reset()
	{
		seq = 0;
		visible = true;
		seqFrame = 0;
		state = 0;
	}

	/** Define sequence that will be played
	 *
	 */
	public final void defineSet(int[] args) 
	{
		fSets.addElement(args);
	}    
	
	/** Create Sets out of defined sequences
	 *
	 *
	 */
	public final void createSets()
	{
		int argsLen = fSets.size();
		    sets = new int[argsLen][];
		for(int cnt=0;cnt<sets.length;cnt++) 
		{
			sets[cnt] = (int[]) fSets.elementAt(cnt);
		}
		fSets.removeAllElements();
		fSets = null;
	}
  
	/** Change direction of sprite to left or right 
	 *
	 */
	public final void setDirection(int direct)
	{
		if (faceTo != direct)
		{
			faceTo = direct;
			// Facing 1 gives direction 0; this is updated only when facing changes.
			direction = 1-direct;
		}
	}
  
	/** Returns bit combination:
	 * bit 0 - left
	 * bit 1 - right
	 * bit 2 - up
	 * bit 3 - down
	 * bit 4 - left-up
	 * bit 5 - right-up
	 * @param tileSet  
	 *  
	 */
	public final int checkCollision(BBSTile tileSet,int mode) 
	{ 
		int ret = 0;
		switch (mode) 
		{
			// Probes the tile 6 px right of and 32 px above the position. Modes other than 1
			// return 0.
			case 1:  ret = tileSet.checkCollision(x+6,y-32,floatable);
					break;
		}
		return ret;
	}
  
	/** Return true if collide with some other sprite
	 *
	 *
	 */
	public final boolean checkSpriteCollision(BBSSprite sprite,int mode) 
	{ 
		boolean ret = false;
		switch (mode) 
		{
			// Horizontal overlap uses the smaller width, capped at 30; vertical overlap uses half
			// the smaller height.
			case 1:  ret = Math.abs(sprite.x-x)<Math.min(30,Math.min(sprite.width,width)) && Math.abs(sprite.y-y)<Math.min(sprite.height,height)/2;
					break;
		}
		return ret;
	}
  
	/** Select sequence to play 
	 *
	 *
	 */
	public final void setFrameSequence(int sequence) 
	{
		// Sequence numbers start at 1, and selecting one restarts at frame 0.
		frameSequence = sets[ sequence-1 ];
		seqFrame = 0;
		seq = frameSequence[ seqFrame ];
	}
  
	/** Set sprite position 
	 *
	 *
	 */
	public  void setPosition(int sx, int sy, int tileX,int tileY) 
	{
		x=sx;
		y=sy;
	}
  
	/** Move to next seqFrame 
	 *
	 *
	 */
	public void doAmal() 
	{
		doAction(1,0,1,true);
	}
  
	/**  Move to next seqFrame responding to direction, state and animation loop 
	 *
	 *
	 */
	public final int doAction(int setNo, int direct, int action, boolean forced) 
	{
		int ret=0;
		if (setNo!=0) 
		{
			if (direct!= 0) 
			{
				if (direction != 1-direct) 
				{
					faceTo = direct;
					direction = 1-direct;
				}
			}
			// A new action restarts the set. The same action advances: forced wraps around,
			// otherwise it holds on the last frame. Returns the set length, or 0 when setNo is 0,
			// which only refreshes seq.
			if (state!=action) 
			{
				state = action;
				setFrameSequence(setNo);
			} 
			else 
			{
				if (forced || seqFrame<frameSequence.length-1) 
				{
					seqFrame = (seqFrame+1)%(frameSequence.length);
				}
			}
			ret = sets[setNo-1].length;
		}
		seq = frameSequence[seqFrame];
		return ret;
	}
  
	/** Draw current seqFrame on the canvas  
	 *
	 *
	 */
	public final boolean paint(BBSGame game,Canvas g)
	{
		// Culled when entirely outside the w by h view starting at tileSet.x,y.
		if (frameSequence==null || !visible || x-refPX+width < game.tileSet.x ||x-refPX>game.tileSet.x+game.w||y-refPY+height < game.tileSet.y ||y-refPY>game.tileSet.y+game.h) return false;
		// Source cell: with cols 4, width 32 and seq 5, the cell starts at x=32, y=height.
		g.drawBitmap( setImage, new Rect(seq%cols*width,seq/cols*height,seq%cols*width+width,seq/cols*height+height), new RectF(x-game.tileSet.x-refPX,y-game.tileSet.y-refPY,x-game.tileSet.x-refPX+width,y-game.tileSet.y-refPY+height),game.paint );
		return true;
	}
  
	/** Draw current seqFrame on the canvas  
	 *
	 *
	 */
	public final boolean paintDirect(BBSGame game,Canvas g)
	{
		// Draws in screen coordinates, ignoring the scroll and visible.
		if (frameSequence==null) return false;
		g.drawBitmap( setImage, new Rect(seq%cols*width,seq/cols*height,seq%cols*width+width,seq/cols*height+height), new RectF(x-refPX,y-refPY,x-refPX+width,y-refPY+height),game.paint );
		return true;
	}
}
