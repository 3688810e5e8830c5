/*
 * Models one defensive tower of type 1 to 4. It picks the nearest engaged tank with energy left
 * that is in range, turns toward it in eight directions and fires shots from a fixed pool of
 * Bullets slots. Each frame the caller runs doAction, which chooses a target, sets angle, may
 * launch an idle slot through Fire and then advances every slot; draw paints the tower and then
 * every slot. Shots move in pixel coordinates times 100, fly a computed number of frames, count
 * down an explosion and only then deal damage. Type 3 is a beam that deals damage every frame
 * instead of flying.
 */
package identity.bbs.towerdefense;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class Towers {
    public int x;
    public int y;
    public int type;
    /**
     * Facing as one of eight directions 0..7 clockwise from up (0 up, 2 right, 4 down, 6 left), as
     * the lead offsets in Fire show; also used as the tower sprite's frame.
     */
    public int angle;
    private BBSSprite sprite;
    private BBSSprite bullet;
    private BBSSprite explosion;
    /**
     * Time of the last launch; a slot is reused only more than 200 ms later. It starts at
     * construction time, so a new tower cannot fire in its first 200 ms.
     */
    private long lastFire;
    /**
     * Creation time mixed into the fire gate in doAction, which shifts the firing pattern per
     * tower.
     */
    private long forRnd;
    /**
     * Projectile slots; their count is set by type and caps how many shots can be in flight at
     * once.
     */
    private Bullets[] bullets;
    /**
     * Reset at the start of every doAction and set true only when a target was found in that call.
     */
    public boolean inrange=false;
    private Paint dashed = new Paint(); 
    private Paint dashed_2 = new Paint(); 
    /**
     * Flips on every beam draw to alternate the two dash phases, so the dashes appear to move;
     * shared by all slots of the tower.
     */
    private boolean mode=true;

    /**
     * One projectile slot. launched marks it busy; steps counts flight frames down to 0, then
     * keeps going negative through the explosion until -17, when damage is applied and the slot is
     * freed.
     */
    private class Bullets {
        public int steps;
        public int dx;
        public int dy;
        /**
         * Index into the tanks array of the target chosen at launch.
         */
        public int tank;
        /**
         * Base of the bullet sprite sequence bank chosen by tower type; angle is added to it to
         * pick the frame.
         */
        private int bulletset;
        private int bullettype;
        /**
         * bx, by and tx, ty hold pixels times 100, so per-frame deltas keep two extra decimal
         * digits.
         */
        private int bx;
        private int by;
        private int tx;
        private int ty;
        /**
         * Target position captured when flight ends, compared with tx, ty when damage is decided.
         */
        private int hitx;
        private int hity;
        private boolean launched = false;
        
        private int angle;

        /**
         * Starts a shot from tower position (sx, sy) toward (tarx, tary). bangle picks the muzzle
         * offset; tangle, the target tank's heading, sets how far ahead of the tank to aim.
         */
        public void Fire(BBSGame game, int sx, int sy, int tarx, int tary, int btank, int btype, int bangle, int tangle) {
            int asteps;
            bx=sx;
            by=sy;
            angle=bangle;
            // Offsets are written at half size and doubled; e.g. type 1 facing up starts 32 pixels
            // above the tower.
            int scale=2;

            // Moves the start point to the barrel tip for the facing; types 1 and 2 have no entry
            // for angle 4, so they start at the tower centre.
            switch(btype) {
                case 1:
                    switch(angle) {
                        case 0:
                            by-=16*scale;
                            break;
                        case 1:
                            bx+=4*scale;
                            by-=15*scale;
                            break;
                        case 2:
                            bx+=8*scale; 
                            by-=12*scale;
                            break;
                        case 3:
                            bx+=8*scale;
                            by-=7*scale;
                            break;
                        case 5:
                            bx-=8*scale;
                            by-=7*scale;
                            break;
                        case 6:
                            bx-=8*scale;
                            by-=12*scale;
                            break;
                        case 7:
                            bx-=3*scale;
                            by-=15*scale;
                            break;
                    }
                    game.playSound(R.raw.fire);
                    break;
                case 2:
                    switch(angle) {
                        case 0:
                            by-=16*scale;
                            break;
                        case 1:
                            bx+=6*scale;
                            by-=15*scale;
                            break;
                        case 2:
                            bx+=8*scale;
                            by-=8*scale;
                            break;
                        case 3:
                            bx+=7*scale;
                            by-=2*scale;
                            break;
                        case 5:
                            bx-=7*scale;
                            by-=2*scale;
                            break;
                        case 6:
                            bx-=8*scale;
                            by-=8*scale;
                            break;
                        case 7:
                            bx-=6*scale;
                            by-=15*scale;
                            break;
                    }
                    game.playSound(R.raw.mfire);
                    break;
                case 3:
                    by-=22*scale;
                    game.playSound(R.raw.lazer);
                    break;
                case 4:
                    switch(angle) {
                        case 0:
                            by-=26*scale;
                            break;
                        case 1:
                            bx+=10*scale;
                            by-=24*scale;
                            break;
                        case 2:
                            bx+=12*scale;
                            by-=20*scale;
                            break;
                        case 3:
                            bx+=11*scale;
                            by-=7*scale;
                            break;
                        case 4:
                            by-=2*scale;
                            break;
                        case 5:
                            bx-=10*scale;
                            by-=7*scale;
                            break;
                        case 6:
                            bx-=12*scale;
                            by-=20*scale;
                            break;
                        case 7:
                            bx-=10*scale;
                            by-=24*scale;
                            break;
                    }
                    game.playSound(R.raw.fire);
                    break;
            }
            int distx=0;
            int disty=0;
            // Lead distance in pixels: squared distance times 20, clamped to 1..40, divided by 3 -
            // scale = 1. Any squared distance of 2 or more gives 40.
            asteps=Math.max(1,Math.min(40, ((((tarx-sx) * (tarx-sx)) + ((tary-sy) * (tary-sy))) * 20))) / (3-scale);
            // Beams get no lead. Other shots aim asteps pixels further along the tank's heading;
            // e.g. a tank heading right (tangle 2) at (300,200) gives an aim point of (340,200).
            if (type!=3) {
                switch(tangle) {
                    case 0:
                        distx=0;
                        disty=-1;
                        break;
                    case 1:
                        distx=1;
                        disty=-1;
                        break;
                    case 2:
                        distx=1;
                        disty=0;
                        break;
                    case 3:
                        distx=1;
                        disty=1;
                        break;
                    case 4:
                        distx=0;
                        disty=1;
                        break;
                    case 5:
                        distx=-1;
                        disty=1;
                        break;
                    case 6:
                        distx=-1;
                        disty=0;
                        break;
                    case 7:
                        distx=-1;
                        disty=-1;
                        break;
                }
            }
            // Converted to fixed point after the offsets, so the movement deltas below keep the
            // extra precision.
            bx*=100;
            by*=100;
            tx=(tarx+(distx*asteps))*100;
            ty=(tary+(disty*asteps))*100;
            if (btype==3) {
                steps=1;
                dx=0;
                dy=0;
            } else {
                // Flight frames are the squared distance from the tower, not the muzzle, divided
                // by 500 and clamped to 1..40; e.g. 100 pixels gives 10000/500 = 20 frames. dx and
                // dy are per-frame moves truncated by integer division.
                steps=Math.max(1,Math.min(40, ((((tarx-sx) * (tarx-sx)) + ((tary-sy) * (tary-sy))) / 500)));
                dx=(tx-bx)/steps;
                dy=(ty-by)/steps;
            }
            tank=btank;
            launched=true;
            bullettype=btype;
            // bulletset stays unchanged for type 3, which draws a line rather than a sprite.
            switch(type) {
                case 1:
                    bulletset=0;
                    break;
                case 2:
                    bulletset=8;
                    break;
                case 4:
                    bulletset=16;
                    break;
            }
        }

        /**
         * Advances one frame. Returns 35 when this slot's hit brings an engaged tank to zero
         * energy, otherwise 0. The tower type passed in decides damage and hit radius.
         */
        public int doAction(Tanks[] tanks, int type, int scale, long currentTimeMillis) {
            int retVal=0;
            int damage=0;
            // On the frame flight ends, records where the tank actually is, 26 pixels above its
            // position.
            if ((launched) && (steps==0)) {
                hitx=tanks[tank].x;
                hity=tanks[tank].y-(13*scale);
            }
            // Damage comes only once the countdown reaches -17, or on every frame for a beam.
            if ((steps<=-17) || (type==3)) {
                if (launched) {
                    switch(type) {
                        case 1:
                            damage=120;
                            break;
                        case 2:
                            damage=60;
                            break;
                        case 3:
                            damage=3;
                            break;
                        case 4:
                            damage=180;
                            break;
                        default:
                    }
                    // Squared miss distance between the aim point and the tank's recorded
                    // position. A hit needs less than 320 + 100 * type: 420 for type 1, about 20
                    // pixels, and 720 for type 4. Beams always hit.
                    int distance=(((tx/100)-hitx)*((tx/100)-hitx))+(((ty/100)-hity)*((ty/100)-hity));
                    if ((distance < (80*scale*scale)+(50*type*scale)) || type==3) {
                        tanks[tank].energy=Math.max(0,tanks[tank].energy-damage);
                        // Only the hit that empties a still-engaged tank disengages it, sets its
                        // explosion field to 25 and scores; later hits on a tank at zero score
                        // nothing.
                        if ((tanks[tank].engaged==true) && (tanks[tank].energy==0)) {
                            tanks[tank].engaged=false;
                            tanks[tank].explosion=25;
                            retVal=35;
                        }
                    }
                }
                // A beam stays launched with steps reset to 0, so it keeps dealing damage until
                // the tower clears launched; other shots free their slot.
                if (type==3) {
                    steps=0;
                }  else {
                    launched=false;
                }
            } else {
                // Moves only while flying; from 0 downward the shell holds where it landed while
                // the explosion plays.
                if (steps>0) {
                    bx+=dx;
                    by+=dy;
                }
                steps--;
            }
            return retVal;
        }

        public void draw(BBSGame game, Canvas canvas, BBSSprite bullet) {
            if (launched) {
                if (bullettype==3) {
                    if (mode) {
                        // Endpoints are converted back from fixed point and shifted by the tile
                        // set offset into screen space.
                        canvas.drawLine((bx/100)-game.tileSet.x,(by/100)-game.tileSet.y, (tx/100)-game.tileSet.x,(ty/100)-game.tileSet.y, dashed );
                    } else {
                        canvas.drawLine((bx/100)-game.tileSet.x,(by/100)-game.tileSet.y, (tx/100)-game.tileSet.x,(ty/100)-game.tileSet.y, dashed_2 );
                    }
                    mode=!mode;
                } else if ((steps>0) || (steps<-16)) {
                    bullet.seq=bulletset+angle;
                    bullet.seqFrame=bulletset+angle;
                    bullet.setPosition((bx/100),(by/100),game.tileSet.x,game.tileSet.y);
                    bullet.paint(game,canvas);
                } else {
                    explosion.seq=(-steps)/2; 
                    explosion.seqFrame=(-steps)/2; 
                    explosion.setPosition((bx/100),(by/100),game.tileSet.x,game.tileSet.y);
                    explosion.paint(game,canvas);
                }
            }
        }
    }

    public Towers(int xp, int yp, int tType, BBSSprite tower, BBSSprite fires, BBSSprite explo, long currentTimeMillis) {
        x=xp;
        y=yp;
        type=tType;
        // A new tower faces 5 until its first doAction.
        angle=5;
        sprite=tower;
        bullet=fires;
        explosion=explo;
        forRnd=currentTimeMillis;
        lastFire=currentTimeMillis;
    
        // Two red, 2-pixel dashed strokes, 4 on and 4 off, with phases 1 and 4, so alternating
        // them shifts the dashes.
        DashPathEffect dashPath = new DashPathEffect(new float[] {4, 4}, 1);
        dashed.setPathEffect(dashPath);
        dashed.setStrokeWidth(2);
        dashed.setARGB(255,255,0,0);

        dashPath = new DashPathEffect(new float[] {4, 4}, 4);
        dashed_2.setPathEffect(dashPath);
        dashed_2.setStrokeWidth(2);
        dashed_2.setARGB(255,255,0,0);


        // Slot counts: types 1 and 3 get one, type 2 gets four, type 4 gets two.
        switch (tType) {
            case 1:
                bullets=new Bullets[1];
                break;
            case 2:
                bullets=new Bullets[4];
                break;
            case 3:
                bullets=new Bullets[1];
                break;
            case 4:
                bullets=new Bullets[2];
                break;
        }

        for (int cnt=0; cnt<bullets.length;cnt++) {
            bullets[cnt]=new Bullets();
        }
    }
    
    /**
     * Runs one frame for the tower: target, turn, maybe fire, then advance all slots. Returns the
     * summed kill scores. curx and cury matter only when no target is found.
     */
    public int doAction(BBSGame game, boolean underAttack, Tanks[] tanks, int curx, int cury) {
        int scale=2;
        int tmp;
        int targetTank=-1;
        long maxLength=Long.MAX_VALUE;
        int totRet=0;

        if (underAttack) {
            for (int cntank=0;cntank<tanks.length; cntank++) {
                tmp=(((x-tanks[cntank].x)*(x-tanks[cntank].x)) + ((y-tanks[cntank].y)*(y-tanks[cntank].y)));
                // With scale 2 the limit is 20000*1*2 = 40000 squared pixels, a 200-pixel radius.
                // The smallest squared distance among engaged tanks with energy wins, and the
                // first one wins on ties.
                if ((tmp<=20000*(3-scale)*(2 * (3-scale))) && (tmp<maxLength) && ((tanks[cntank].engaged==true) && (tanks[cntank].energy>0))) {
                    maxLength=tmp;
                    targetTank=cntank;
                }
            }
        }

        int tankx=0;
        int tanky=0;
        inrange=false;

        if (targetTank>=0) {
            tankx = tanks[targetTank].x;
            // Aims 26 pixels above the tank's position, the same height Bullets uses for its hit
            // check.
            tanky = tanks[targetTank].y-(13*scale);
            inrange = true;
        } else {
            // With no target the turret tracks 16 + 30 * curx, 16 + 30 * cury; e.g. (1, 2) gives
            // (46, 76).
            tankx = (scale*8) + (curx*15*scale);
            tanky = (scale*8) + (cury*15*scale);
        }

        if (type!=3) {
            int rate=0;
            // Steepness is ten times |dy| / |dx|, capped at 30. Above 25 the turret faces straight
            // up or down, above 3 a diagonal, otherwise sideways. E.g. dx 40, dy -20 gives 5, so
            // rate 1; the target is up-right, so angle 1.
            int temp=Math.min(30,Math.abs((y-tanky)*10) / Math.max(1,Math.abs(x-tankx)));
            if (temp>25) {
                rate=2;
            } else if (temp>3) {
                rate=1;
            }
            // The quadrant picks the base direction. A target exactly on an axis takes the first
            // branch that matches.
            if ((tankx<=x) && (tanky<=y)) {
                angle=(6+rate) % 8;
            } else if ((tankx>=x) && (tanky<=y)) {
                angle=2-rate;
            } else if ((tankx>=x) && (tanky>=y)) {
                angle=2+rate;
            } else if ((tankx<=x) && (tanky>=y)) {
                angle=6-rate;
            }
        }
        
        // The beam tower never turns: it shows frame 5 when idle and 6 while firing.
        if ((type==3) && (!inrange)) {
            angle=5;
        }

        if (targetTank>-1) {
            // The beam fires every frame with no cooldown, so its endpoint follows the tank.
            if (type==3) {
                angle=6;
                bullets[0].Fire(game,x,y,tankx,tanky,targetTank,type,angle,tanks[targetTank].angle);
            } else {
                // A gate on the clock and forRnd skips firing on frames where the mixed sum modulo
                // 741 is 500 or more.
                if (((game.currentTimeMillis % 7777) + (forRnd % 9999)) % 741 < 500) {
                    int available=-1;
                    int fireDelay=(int)(game.currentTimeMillis-lastFire);
                    // After a 200 ms cooldown the first idle slot is used; if every slot is busy
                    // nothing fires and lastFire is kept.
                    if (fireDelay>200) {
                        for (int cnt=0; cnt<bullets.length;cnt++) {
                            if (!bullets[cnt].launched) {
                                available=cnt;
                                break;
                            }
                        }
                    }
                    if (available>-1) {
                        lastFire=game.currentTimeMillis;
                        bullets[available].Fire(game,x,y,tankx,tanky,targetTank,type,angle,tanks[targetTank].angle);
                    }
                }
            }
        } else {
            if (type==3) {
                // With no target the beam is switched off, so it stops drawing and dealing damage.
                bullets[0].launched=false;
            }
        }

        // Every slot advances even after the target is lost, so shots in flight still land and can
        // score.
        for (int cnt=0; cnt<bullets.length;cnt++) {
            totRet+=bullets[cnt].doAction(tanks,type,scale,game.currentTimeMillis);
        }
        return totRet;
    }

    /**
     * Draws the tower frame for angle, then every slot above it with the shared bullet sprite.
     */
    public void draw(BBSGame game, Canvas canvas) {
        sprite.seq=angle;
        sprite.seqFrame=angle;
        sprite.setPosition(x, y, game.tileSet.x, game.tileSet.y);
        sprite.paint(game,canvas);
        for (int cnt=0; cnt<bullets.length;cnt++) {
            bullets[cnt].draw(game, canvas, bullet);
        }
    }
}
