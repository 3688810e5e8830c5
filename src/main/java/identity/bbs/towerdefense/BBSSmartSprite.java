package identity.bbs.towerdefense;

import android.graphics.Canvas;

/**
 * Base game object. doAmal, trigger and interract do nothing here (interract returns 0).
 */
public class BBSSmartSprite {
    
    public int id;                //ID
    public BBSSprite[] rSprite;    //sprite used for drawing
    public int sx,sy;            //spawn location
    protected int zorder = 0;    //z-order for sorting


    public int energy = 50;
    
    /** <b>Constructor</b> of object.
    * @param sprt Array of sprites
    * @param x - spawn location
    * @param y - spawn location
    * @param sType - type of object
    * @param oid - unique id of object
    */
    public BBSSmartSprite(BBSSprite[] sprt, int x, int y, int sType, int oid) {
    
        id = oid;
        type = sType;
        rSprite = sprt;
        sx = x;
        sy = y;
    }
    
    /**
     * True when time is an exact multiple of duration, for example 500 and 250. A duration of 0
     * throws ArithmeticException.
     */
    protected static final boolean onceInMs(int time,int duration) {
        return time%duration==0;
    }
    
    
    public int type;
    
    protected int animCounter;
    /**
    * Compute activity of object in the game
    * @param game object
    * @param mSec - time value
    */
    public void doAmal(BBSGame game, int mSec) 
    {
        
    }
    
    /** Respond to dialog events
    * @param dialog
    * @param pars - parameters
    */
    public void trigger(String dialog, int[] pars) 
    {
    }   

    public int interract(BBSGame game,BBSSmartSprite cSprite,int dist) 
    {
        return 0;
    }
    
    /** <b>Draw</b> object on the screen.
    * @param g - canvas on which to draw
    * @param sprite - sprite to use (for multiple sprite objects)
    * @return false if not visible
    */
    public boolean draw(BBSGame game,Canvas g, int sprite) 
    {
        // sprite must be a valid index into rSprite. Returns false when the sprite is culled as
        // off-screen.
        return rSprite[sprite].paint(game,g);
    }
}
