/*
 * A flame at a fixed map position; doAction cycles frame through 0–4, and draw places the shared
 * sprite relative to the camera before painting it.
 */
package identity.bbs.towerdefense;

import android.graphics.Canvas;

public class Flames {
	public int x, y, frame;
	
	public Flames (int posx, int posy) {
		x = posx;
		y = posy;
		frame = 0;
	}
	
	public void doAction () {
		frame = (frame + 1) % 5;
	}
	
	public void draw (final BBSGame game, final Canvas canvas, final BBSSprite flame) {
		flame.setPosition(x, y, game.tileSet.x, game.tileSet.y);
		flame.seq = frame;
	    flame.paint(game, canvas);
	}
}
