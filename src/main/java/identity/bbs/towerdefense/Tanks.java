/*
 * Moves a tank along a waypoint route, one pixel per axis per step, and draws its hull, explosion
 * countdown and energy bar.
 */
package identity.bbs.towerdefense;

import android.graphics.Canvas;

public class Tanks {
	public int x, y, angle, energy, step;
	public boolean engaged, launched;
	public int explosion;
	
	public Tanks () {
		x = 0;
		y = 0;
		angle = 4;
		energy = 1000;
		step = 0;
		engaged = false;
		launched = false;
		explosion = -1;
	}
	
	/**
	 * The first step jumps to route[0] and aims at route[1], so the route needs at least two
	 * points. Each later call moves one pixel toward the waypoint on each axis, diagonally until
	 * one axis lines up. Returns true and disengages at the last waypoint.
	 */
	public boolean doAction (final int[][] route) {
		if (engaged) {
			int dx = 0, dy = 0;
			if (step == 0) {
				x = route[step][0];
				y = route[step][1];
				step++;
			}
			if (route[step][0]-x != 0)
				dx = (route[step][0]-x)/Math.abs(route[step][0]-x);
			if (route[step][1]-y != 0)
				dy = (route[step][1]-y)/Math.abs(route[step][1]-y);
			x += dx;
			y += dy;
			// Direction 0 is up (y decreasing), counting clockwise to 7.
			if (dx == 0 && dy == -1) angle = 0;
			if (dx == 1 && dy == -1) angle = 1;
			if (dx == 1 && dy == 0) angle = 2;
			if (dx == 1 && dy == 1) angle = 3;
			if (dx == 0 && dy == 1) angle = 4;
			if (dx == -1 && dy == 1) angle = 5;
			if (dx == -1 && dy == 0) angle = 6;
			if (dx == -1 && dy == -1) angle = 7;
			if (x == route[step][0] && y == route[step][1])
				if (step >= route.length-1) {
					engaged = false;
					return true;
				} else step++;
			return false;
		}
		return false;
	}
	
	public void draw (final BBSGame game, final Canvas canvas, final BBSSprite tank, final BBSSprite explode) {
		if (engaged || explosion >= 0) {
			if (engaged || explosion > 18) {
				tank.setPosition(x, y, game.tileSet.x, game.tileSet.y);
				tank.seq = angle;
				tank.seqFrame = angle;
				tank.paint(game, canvas);
			}
			if (explosion >= 0) {
				if (explosion == 25) game.playSound(R.raw.mfire);
				explode.setPosition(x, y-32, game.tileSet.x, game.tileSet.y);
				// The countdown maps to frames: 25 gives 1 and 0 gives 13. The hull stays visible
				// while the countdown is above 18.
				explode.seq = 13-explosion/2;
				explode.seqFrame = 13-explosion/2;
				explode.paint(game, canvas);
			}
			explosion--;
			// Energy is shown as a percent of 1000, e.g. 650 gives 65.
			if (engaged) game.drawEnergyBar(canvas, x, y-50, energy*100/1000, 15);
		}
	}
}
