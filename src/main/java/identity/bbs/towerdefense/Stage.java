package identity.bbs.towerdefense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.AdRequest;

import java.util.Vector;

/**
 * This is the Stage class. In this class we write logic in regards to
 * building up the stage, animating, progressing, navigation of context and adding more towers
 * onto stage.
 */
public class Stage extends BBSGame {
	//The following are the variables for the main game
	private int scale =2; //Scaling of the game. Allows to increase the size of sprites and tiles on the screen.
	private long currentTime = 0;//Current Time. This is the in game time, and not the system timer.
	private int attacks[][] = {{2,3,4},{2,4,6},{2,3,5,8},{3,4,5},{3,5,6},
								{3,4,7,8},{3,5,7,8},{3,4,6,9},{3,5,8,10},
								{3,4,7,8,9},{4,6,7},{4,6,8,9},{4,5,7,9},
								{4,6,8,10},{4,5,6,7,8},{4,7,8,9,10},{4,5,9,9,10},
								{5,6,7,8},{5,7,9,10},{5,6,8,10},{5,6,9,9},
								{5,7,9,10,11},{5,8,8,9,11},{5,9,9,10,11},{6,7,8,9},
								{6,9,10,11},{6,10,11,12},{6,7,8,12,13},{6,9,10,12,14},
								{7,9,11,13},{7,8,10,12,14},{7,10,12,15,16},{8,9,11,13},
								{8,10,11,14},{8,12,14,16,17},{8,9,15,16,19},{9,11,13,15},
								{9,10,12,16,19},{10,11,14,17,18},{10,14,17,18,19,20}}; //The no. of tanks in each wave of each level is stored in this two dimensional array.
	private int creditsA[] = {200,200,300,200,300,  //The credits allocated for each level - these credits are used for building up towers.
							  150,200,250,250,200,
							  300,250,200,200,250,
							  250,250,250,200,200,
							  300,300,250,200,350,
							  250,200,250,300,300,
							  300,250,300,200,250,
							  250,300,250,250,200}; //The credits allocated to the player for tower building.
	private boolean underAttack; //Boolean variable if the base is under attack.
	private int attackOrder; //The index of the next attack wave of the level.
	private int attackDelay = 60000; //The delay between the attacks of the enemies, in miliseconds.
	private long lastAttack; //Last attack time, is the current time when the last attack finished.
	private int tankEngage; //The index of the next tank of the wave to be engaged.
	private long lastEngage; //Last engaged tank time.
	private Tanks tanks[]; //The tank array stores all the tanks prepared for the attack wave.
	private int prices[] = {50,100,200,300}; //The prices of the towers when constructing.
	private Towers towers[] = new Towers[100]; //The tower array to store all the towers that are on the field.	
	private int towercount; //The count of the towers on the stage.
	private int state; //Game state - running, victory, defeat
	private int frame; //Frames.
	private int credits; //The credit that can be used for tower building purposes.
	private boolean attackSound =false;
	//The following are the variables for the interface texts and the base energy.
	private String creditsText; //The currently showing credits text.
	private String messageText; //The currently showing message text. Generally stores the time left for the next wave of attacks, and other log info.
	private String centerText; //This text is shown in the middle of the screen when finishing a level.
	private int energy; //The energy of the base. Goes from 0-5 ie. the base has sustained attacks from 5 tanks at full strength... 0 means 0% damage.
	//The following are the variables in regard to the start and finish point, cursor pointers.
	private int stx; //Start X
	private int sty; //Start Y
	private int finx; //Finish X
	private int finy; //Finish Y
	private int curx; //Cursor X
	private int cury; //Cursor Y
	private int pox; //Pointer X
	private int poy; //Pointer Y
	private boolean tmenu; //Towersmenu.. If its current showing or not - Boolean variable
	private int tselect; //The current item being selected... ie. 1 - first option, 0 - nothing 2 - second option etc...
	private int route[][]; //Stores the trajectory for the enemy tanks attacking the base.
	private int mx, my; //Menu X, Menu Y
	private int tx, ty; //Centre of the tower range shown with the towers menu.
	private int trange; //Tower range that is shown when enlarging the tower size.
	//The following are the image variables for the game.
	private Bitmap cursor; //Cursor to indicate the selected tile.
	private Bitmap base; //The base... The base is designed to show the amount of damage it has sustained, and if the base is destroyed in the end.
	private Bitmap bullets; //The bullets shot by the towers.
	private Bitmap explosion; //This are the explosions used to show the energy of the base being destroyed. Also is used for the nuclear effects.
	private Bitmap tank; //The tank used by the enemies for attacking the base.
	private Bitmap towermenu; //The towermenu reflects the current towers that are being used.
	private Bitmap play; //The play icon is shown when the base has being attacked
	private Bitmap home; //The menu button image.
	private Bitmap mcursor; //The menu cursors used in the towers menu.
	private BBSSprite menucursor; //Normal menu cursor. Indicates the tower that is currently being selected.
	private BBSSprite exitcursor; //Exit menu cursor.
	private Bitmap blaster; //The blast image used by the towers.
	private BBSSprite bullet; //The bullet to be shot by the tower.
	private BBSSprite blast; //The blast effect for when hitting an object, or for when firing. 
	private BBSSprite explode;
	private BBSSprite texplode;
	private Bitmap flame; //The flame animation to be used for the shield of the base.
	private BBSSprite fire; //The flames shown over the shield of the base.
	private Bitmap flag; //The flag planted on the top of the base.
	private BBSSprite flg; //Flag... This is a set of sprites used to show the flag planted in the base.
	private BBSSprite curs; //Cursor... These are the sets used to show the cursors on the screen.
	private BBSSprite hq; //The base headquarters.
	private BBSSprite tnk; //The tank sprites.
	private Bitmap tower1; //Tower 1 image.
	private Bitmap tower2; //Tower 2 image.
	private Bitmap tower3; //Tower 3 image.
	private Bitmap tower4; //Tower 4 image.
	private BBSSprite towers1; //The sprite sheet for tower 1.
	private BBSSprite towers2; //The sprite sheet for tower 2.
	private BBSSprite towers3; //The sprite sheet for tower 3.
	private BBSSprite towers4; //The sprite sheet for tower 4.
	private BBSSprite nuclear; //The nuclear effects. The nuclear effects are shown when the base is destroyed.
	public Stage(Context context) {
		super(context);
	}

	/**
	 * startStage: This is where the game starts for the level. It starts by first configuring the start and pointer, after which it
	 * calculates the path for the tanks to follow. Lastly it creates the flames that are shown over the base.
	 */
	private void startStage(){
		currentTime = 0;
		// stage is 1-based, so level 1 reads index 0 of the per-level tables.
		credits = creditsA[(stage-1)];
		underAttack = false;
		tmenu = false;
		messageText = "";
		centerText = "";
		creditsText ="";
		state = 0; //0 - game running, 1 - game lost, 2 - game won
		frame =0;
		towercount = 0;
		// Waves are timed against the wall clock (currentTimeMillis), while tank launch spacing
		// uses the in-game currentTime, which is advanced by delayTime each animation tick.
		lastAttack = currentTimeMillis;
		lastEngage = currentTime;
		energy =0;
		attackOrder =0;
		//Set the cursor position
		int st[] = tileSet.findSpot(190); //Find the spot for cell 190... This tile gives the map entrance point													
		stx = st[0]*15*scale+scale*8; //finds the actual x pointer of the map, and then converts that to the position of a tile.
		sty = st[1]*15*scale+scale*8; //converts the y pointer to the location of the tile.
		tileSet.x =0; //sets the tile location
		tileSet.y =0;
		int fin[] = tileSet.findSpot(189); //Find the position of tile 189.. again similar as above.
		finx = fin[0]*15*scale + scale*8; 
		finy = fin[1]*15*scale + scale*8; 
		curx = fin[0];
		cury = fin[1];		
		pox = finx;
		poy = finy;
		hq.setPosition(finx, finy,tileSet.x,tileSet.y); //sets the position of the base.
		flg.setPosition(finx-scale*5, finy-scale*24,tileSet.x,tileSet.y); //sets the flag above the base.
		calculatePath(st[0], st[1], fin[0], fin[1]); //Now that everything is ready, we calculate the path.
		createFlames(finx,finy); //create the flames that are around the base... these provide the shield for the base.
		loader = null;
		started = true;		
	}
	/**
	 * calculatePaths - Calculates the path that the enemy takes when they attack the base.
	 * @param cstx
	 * @param csty
	 * @param cfinx
	 * @param cfiny
	 */
	private void calculatePath(int cstx, int csty,int cfinx,int cfiny ){
		// The walk leaves from the entrance cell and at each step moves to the first neighbouring
		// cell holding 191. It checks right, left, down and up, then the diagonals. Every visited
		// cell except the first is set to 0 so the walk cannot step back. It ends when no
		// neighbour holds 191, and the finish cell is then appended.
		boolean didit; boolean firstPoint = true;
		Vector<int[]> points = new Vector<int[]>(); //The vector is used to keep track of where we are going...		
        do {
			points.addElement(new int[]{cstx,csty}); //Try to add the new point into the vector statck, the entire thing is an array of 2.
			if (!firstPoint){
				tileSet.setLayerCell(cstx, csty, (byte)0);
			}
			firstPoint = false; //we set this to false.. this prevents the beginning of the path being erased...
			didit = true;
            if (didit && tileSet.getLayerCell(cstx+1,csty)==191 ){
				didit = false; cstx++;
			}
            if (didit && tileSet.getLayerCell(cstx-1,csty)==191 ){
				didit = false; cstx--;
			}
            if (didit && tileSet.getLayerCell(cstx,csty+1)==191 ){
				didit = false; csty++;
			}
            if (didit && tileSet.getLayerCell(cstx,csty-1)==191 ){
				didit = false; csty--;
			}
            if (didit && tileSet.getLayerCell(cstx+1,csty+1)==191 ){
				didit = false; cstx++; csty++;
			}
            if (didit && tileSet.getLayerCell(cstx-1,csty+1)==191 ){
				didit = false; cstx--; csty++;
			}
            if (didit && tileSet.getLayerCell(cstx-1,csty-1)==191 ){
				didit = false; cstx--; csty--;
			}
            if (didit && tileSet.getLayerCell(cstx+1,csty-1)==191 ){
				didit = false; cstx++; csty--;
			}
		} while (!didit);
		points.addElement(new int[]{cfinx,cfiny});
		route = new int[points.size()][2]; //one entry per point of the path.
		for (int cnt =0; cnt<points.size();cnt++){
			// Cell index to pixel: with scale 2, cell 3 gives 3*30+16=106.
			route[cnt][0] = points.elementAt(cnt)[0]*15*scale+scale*8; //gives the pointer for the route to get from one place to another
			route[cnt][1] = points.elementAt(cnt)[1]*15*scale+scale*8;		
		}
		points.removeAllElements();//clear the vector.
	}
	/**
	 * checkAttacks - Checks the status of the attacks in the game. This is the main logic of the game.
	 */
	private void checkAttacks(){
		boolean addAtt = false;
		// The warning sound plays 1500 ms before the wave is due. attackSound keeps it to once per
		// wave and is cleared when the wave starts.
		if (!underAttack && !attackSound && currentTimeMillis-lastAttack>attackDelay-1500){
			attackSound = true;
			playSound(R.raw.underattack);
		}
		// A new wave starts only while the base is not yet destroyed, no wave is running,
		// attackDelay has passed on the wall clock since the last wave ended, and waves remain for
		// this stage.
		if (energy<5 && !underAttack && currentTimeMillis -lastAttack>attackDelay && attackOrder<=(attacks[stage-1].length-1)){
			createTanks(attacks[stage-1][attackOrder]); //This statement creates the tanks that are required for the attack level.
			addAtt = true;
			attackSound = false;
			attackOrder++;
			tankEngage =0;
			underAttack = true;
			tmenu = false;
			playMusic(R.raw.attack);
		}
		// One tank leaves per interval, measured on the in-game clock, and the first leaves at
		// once because addAtt is set on the tick the wave is created. The interval shrinks with
		// wave and stage, with a floor of 1000 ms: stage 1 after its first wave gives
		// 6000-1*(40+500)=5460 ms, and stage 10 after its third gives 6000-3*900=3300 ms.
		if (underAttack && (addAtt || (currentTime-lastEngage>Math.max(1000, 6000-attackOrder*(stage*40+500))))  &&tankEngage<tanks.length){
			tanks[tankEngage].engaged = true;
			tanks[tankEngage].launched = true;
			lastEngage = currentTime;
			tankEngage++;			
		}
		boolean attackCont = false;
		if (underAttack){
			for (int cnt=0;cnt<tanks.length;cnt++){
				// attackCont stays false when no wave is running, so the victory check below can
				// only pass between waves.
				attackCont = attackCont | tanks[cnt].engaged | !tanks[cnt].launched; //The attack goes on while a tank is engaged or not yet launched.
			}
			if (!attackCont){
				underAttack = false; lastAttack = currentTimeMillis; //The wave is over, the next attack is timed from now.
				if (credits<50){//Low on credits: the next attack comes sooner.
					// This sets the next wave to arrive 10 s from now instead of attackDelay.
					lastAttack = currentTimeMillis-attackDelay+10000;
				}
			}
		}
		// Victory needs every wave of the level created (attackOrder past the last index), no
		// tank still engaged or waiting to launch, and no hit on the base still to be counted.
		if (!attackCont && attackOrder>=attacks[stage-1].length && state==0 && explode.seqFrame>=13){
			state = 2; //The level has been finished.
		}
		// frame=100 starts the defeat countdown that drawFlames uses for the nuclear blasts. It is
		// decremented once per call, down to 0.
		if (energy>=5 && state ==0){
			state = 1;
			frame = 100;
		}
		if (frame>0) frame--;
	}	
	protected void setLevel(){
		// 16 matches the number of progress() calls below, so the loader completes exactly when
		// loading ends.
		loader = new BBSLoader(this,16); //Shows how many steps need to be loaded under the function.
		allLoaded = false;
		tileSet.createTiles(this, stage,4,0,0,4,255);
		progress();
		if (cursor==null) cursor = loadImage("cursor");
		curs = addAmal(cursor, cursor.getWidth()/2,cursor.getHeight(),cursor.getWidth()/4,cursor.getHeight()/2,0,0,new int[]{0,1});
		progress();
		if (base==null) base = loadImage("base");
		hq = addAmal(base, base.getWidth()/2,base.getHeight(),base.getWidth()/4,base.getHeight()/2,0,0,new int[]{0,1});
		progress();
		if (bullets==null) bullets = loadImage("bullets");
		bullet = addAmal(bullets, bullets.getWidth()/8,bullets.getHeight()/4,bullets.getWidth()/16,bullets.getHeight()/8,0,0,new int[]{0,1,2,3,4,5,6,7});		
		progress();
		//this is the explosion effect for the nuclear blast, the base hits and the tank hits
		if (explosion==null) explosion = loadImage("explosion");
		
		nuclear = addAmal(explosion, explosion.getWidth()/7,explosion.getHeight()/2,explosion.getWidth()/14,explosion.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});			
		explode = addAmal(explosion, explosion.getWidth()/7,explosion.getHeight()/2,explosion.getWidth()/14,explosion.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});		
		texplode = addAmal(explosion, explosion.getWidth()/7,explosion.getHeight()/2,explosion.getWidth()/14,explosion.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});		
		progress();
		if (blaster==null) blaster = loadImage("blast");
		blast = addAmal(blaster, blaster.getWidth()/9,blaster.getHeight(),blaster.getWidth()/18,blaster.getHeight()/2,0,0,new int[]{0,1,2,3,4,5,6,7,8});
		progress();
		if (flag==null) flag = loadImage("flag");
		flg = addAmal(flag, flag.getWidth()/5,flag.getHeight(),flag.getWidth()/10,flag.getHeight()/2,0,0,new int[]{0,1,2,3,4,3,2,1});
		progress();
		if (flame==null) flame = loadImage("flame");
		fire = addAmal(flame,flame.getWidth()/5,flame.getHeight(),flame.getWidth()/10,flame.getHeight()/2,0,0,new int[]{0,1,2,3,4});
		progress();
		if (tank==null){
			// tnk is only built with the first image load, unlike the other sprites, which are
			// rebuilt on every level.
			tank = loadImage("tank");
			tnk = addAmal(tank,tank.getWidth()/8,tank.getHeight(),tank.getWidth()/16,tank.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});			
		}
		progress();
		if (towermenu==null) towermenu = loadImage("towers");
		progress();
		if (play==null) play = loadImage("play");
		if (home==null) home = loadImage("menu");
		progress();
		if (mcursor==null) mcursor = loadImage("menu_cursor");
		menucursor = addAmal(mcursor, mcursor.getWidth()/4,mcursor.getHeight()/2,0,0,0,0,new int[]{0,1});
		exitcursor = addAmal(mcursor, mcursor.getWidth(),mcursor.getHeight()/2,0,0,0,0,new int[]{0,1});
		progress();
		if (tower1==null) tower1 = loadImage("tower1");
		towers1 = addAmal(tower1, tower1.getWidth()/8,tower1.getHeight(),tower1.getWidth()/16,tower1.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});			
		progress();
		if (tower2==null) tower2 = loadImage("tower2");
		towers2 = addAmal(tower2, tower2.getWidth()/8,tower2.getHeight(),tower2.getWidth()/16,tower2.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});			
		progress();
		if (tower3==null) tower3 = loadImage("tower3");
		towers3 = addAmal(tower3, tower3.getWidth()/8,tower3.getHeight(),tower3.getWidth()/16,tower3.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});			
		progress();
		if (tower4==null) tower4 = loadImage("tower4");
		towers4 = addAmal(tower4, tower4.getWidth()/8,tower4.getHeight(),tower4.getWidth()/16,tower4.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});			
		progress();
		// An empty tank array keeps the tanks.length loops working before the first wave.
		createTanks(0);
		levelSet = false;
		allLoaded = true;
	}	
	private void progress(){
		loader.progress();
		sleepDelay(10);
		forceDraw();
	}
	/**
	 * createTanks: Creates the tanks to be used by enemies to attack base.
	 * @param amount
	 */
	private void createTanks(int amount){
		tanks = new Tanks[amount];
		for (int cnt=0;cnt<amount; cnt++){
			tanks[cnt] = new Tanks();			
		}
	}
	private void animateTanks(){
		for (int cnt=0;cnt<tanks.length; cnt++){
			if (tanks[cnt].doAction(route)){
				explode.seqFrame =0;
				explode.seq = 0;
				// The explosion goes on the flame for the next energy level, capped at the last
				// flame.
				explode.x = flames[Math.min(flames.length-1,energy)].x;
				explode.y = flames[Math.min(flames.length-1,energy)].y+scale*4;
				playSound(R.raw.fire);
				vibrate(500);
			}
		}
	}
	private void drawTanks(Canvas canvas){
		for (int cnt=0;cnt<tanks.length; cnt++){
			tanks[cnt].draw(this, canvas, tnk, texplode);				
		}
	}
	private Flames flames[]; //Stores the flames shown over the base as it takes damage.
	private void createFlames(int xp,int yp){
		flames = new Flames[5];
		flames[0] = new Flames(xp-scale*15,yp-scale*10);
		flames[1] = new Flames(xp+scale*10, yp);
		flames[2] = new Flames(xp-scale*6, yp+scale*10);				
		flames[3] = new Flames(xp-scale*2, yp-scale*17);
		flames[4] = new Flames(xp+scale*13, yp-scale*14);			
		explode.x = xp-scale*7;
		explode.y = yp-scale*3;
		// Starting at the idle frame keeps the explosion from playing when the level begins.
		explode.seqFrame =13;
		explode.seq = 13;
	}
	private void animateFlames(){
		// Only the first energy flames are shown, so each hit on the base adds one flame, up to 5.
		for (int cnt =1; cnt<=energy; cnt++){
			flames[cnt-1].doAction();
		}
		if (explode.seqFrame<13){
			// Sequence frame 13 is the idle frame: the set begins and ends on it. Energy rises
			// when a running explosion reaches frame 8, so each explosion counts once.
			if (explode.seqFrame==8 && energy<5){
				energy++;
			}
			explode.doAmal();
		}
	}
	private void drawFlames(Canvas canvas){		
		for (int cnt =1; cnt<=energy; cnt++){
			if (state==1 && frame<=52) {
				nuclear.x = flames[cnt-1].x;
				nuclear.y = flames[cnt-1].y;
				// frame counts down from 100. At frame 52 the blast sequence is 13-13=0, and it
				// reaches 13 at frame 0, so the sound and vibration fire only while frame is 52.
				// At frame 36 and below the base shows its destroyed image.
				nuclear.seq = 13- frame/4;
				nuclear.seqFrame = 13- frame/4;
				if (nuclear.seq ==0){
					playSound(R.raw.mfire);
					vibrate(800);
				}
				nuclear.paint(this,canvas);
				if (frame<=36) {
					hq.seq = 1;
					hq.seqFrame = 1; 
				}
			} else {
				flames[cnt-1].draw(this,canvas,fire);
			}
		}	
		explode.paint(this,canvas);
	}
	/**
	 * The following creates the towers and then draws those towers on the screen.
	 * @param icx
	 * @param icy
	 * @param type
	 */
	private void buildTower(int icx, int icy, int type){
		// type is 1..4, coming from tselect, and indexes prices as type-1.
		if (credits>=prices[type-1] ){//We have enough credits, so build the tower.
			credits-=prices[type-1];
			if (credits >=prices[0]) playSound(R.raw.affirmative);
			BBSSprite temp = null;
			int tw = 1,th = 1;
			// The type chosen in the menu maps to the tower sprite sheets out of numeric order:
			// type 1 uses towers4 and type 4 uses towers2.
			switch (type){
				case 1:
					temp = towers4;
					break;
				case 2:
					temp = towers1;
					break;
				case 3:
					temp = towers3;
					break;
				case 4:
					temp = towers2;
					break;
			}
			for (int cny=0;cny<th;cny++){				
				for (int cnx=0;cnx<tw;cnx++){
					// With tw=th=1 only the chosen cell is cleared. The cell no longer holds 192,
					// so the double-tap check in doTouch will not open a build menu there again.
					tileSet.setLayerCell(icx-tw/2 + cnx, icy-cny, (byte)0);
				}
			}
			int addto = towercount;
			for (int cnt=0;cnt<towercount;cnt++){
				// The array is kept sorted by y so towers lower on the map are drawn later, over
				// those above. The new tower goes before the first one whose y is greater, and the
				// rest shift up one slot.
				if (towers[cnt].y>(icy*15*scale+scale*13)){
					for (int scnt=towercount-1;scnt>=cnt;scnt--){
						towers[scnt+1] = towers[scnt];
					}
					addto = cnt;				
					break;
				}
			}
			towers[addto] = new Towers(icx*15*scale+scale*6, icy*15*scale+scale*13, type, temp, bullet, blast, currentTimeMillis);
			towercount++;
			if (credits<50){
				// This sets the next wave to arrive 1.5 s from now.
				lastAttack = currentTimeMillis -attackDelay +1500; //Low on credits: the next attack comes in 1.5 sec.
			}
		}
	}
	private void animateTowers(){
		for (int cnt=0;cnt<towercount;cnt++){
			// Each tower's return value is reduced by 2 per wave started and floored at 0 before
			// it is added, so later waves pay less. A return of 10 during the third wave adds
			// 10-6=4.
			credits += Math.max(0, towers[cnt].doAction(this, underAttack, tanks, curx, cury)-attackOrder*2);
		}
	}
	private void drawTowers(Canvas canvas){
		for (int cnt=0;cnt<towercount;cnt++){
			towers[cnt].draw(this,canvas);
		}
	}
	private void drawTowersMenu(Canvas canvas){
		tx = Math.min(w, Math.max(0, curx*15*scale+scale*8 - tileSet.x));
		ty = Math.min(h, Math.max(0, cury*15*scale - tileSet.y));
		// The menu is centred above the chosen cell and clamped so it stays inside the screen.
		mx = Math.min(w-towermenu.getWidth(), Math.max(0, curx*15*scale+scale*8 - towermenu.getWidth()/2 - tileSet.x));
		my = Math.min(h-towermenu.getHeight(), Math.max(0, cury*15*scale-scale*15 - tileSet.y));
		// The range circle grows by 2 each draw. When it wraps at 100 to 0, the max restarts it at
		// 15.
		trange = Math.max(15, (trange+2)%100);
		if (tselect>0){
			if (credits>=prices[tselect-1]) {
				menucursor.seq =0; menucursor.seqFrame =0;
				transP.setARGB(80, 255, 255, 0);
				transP.setStyle(Paint.Style.FILL);
				canvas.drawOval(new RectF(tx-trange*scale,ty-trange*scale,tx-trange*scale+trange*2*scale,ty-trange*scale+trange*2*scale), transP); 
			} else {
				menucursor.seq =1; menucursor.seqFrame =1;
			}
			canvas.drawBitmap(towermenu, mx, my, paint);				
			menucursor.setPosition(mx+(tselect-1)*20*scale + tileSet.x,my + tileSet.y + scale*7,tileSet.x,tileSet.y); 
			menucursor.paint(this, canvas);
		} else {
			canvas.drawBitmap(towermenu,mx,my,paint);
		}		
	}
	public void movePointer(){	
		// The pointer eases toward the cursor cell by one eighth of the remaining distance per
		// call, limited to 1..60 pixels. A distance of 240 moves 30, and small gaps still move by
		// at least 1.
		if (pox<curx*15*scale) pox+=Math.max(1, Math.min((curx*15*scale-pox)/8,60));
		if (pox>curx*15*scale) pox+=Math.min(-1, Math.max((curx*15*scale-pox)/8,-60));
		if (poy<cury*15*scale) poy+=Math.max(1, Math.min((cury*15*scale-poy)/8,60));					
		if (poy>cury*15*scale) poy+=Math.min(-1, Math.max((cury*15*scale-poy)/8,-60));
	}
	private int menuPos =0;
	private Paint transP = new Paint();
	@Override
	protected void drawScreen(Canvas canvas) {
		if (loader!=null){
			loader.draw(this,canvas,stage);
		} else 	if (tileSet.ready){
			tileSet.drawTiles(this,canvas,stage); //Draw the tiles				
			drawTanks(canvas);
			hq.paint(this,canvas);
			// Energy 0..5 maps to 100..0 percent. Energy 2 gives 60.
			drawEnergyBar(canvas, hq.x+scale*8, hq.y-scale*24, (5-energy)*100/5, 15);
			flg.paint(this,canvas);
			drawFlames(canvas);
			drawTowers(canvas);
			curs.paint(this,canvas);
			if (tmenu) drawTowersMenu(canvas);
			if (underAttack) {
				// The play icon blinks, toggling every 480 ms.
				if ((currentTimeMillis/(480))%2==0)
					canvas.drawBitmap(play,new Rect(0,0,scale*8,scale*15),new RectF(w-play.getWidth()/2-scale*2,scale*2,w-play.getWidth()/2-scale*2+scale*8,scale*2+scale*15), paint);					
			}
			drawText(canvas, scale*1, 2, creditsText, null, 4, 0);
			drawText(canvas, scale*1, h-20-home.getHeight(), messageText, null, 4, 0);			
			if (centerText.length()>0)
				drawText(canvas, w/2, h/2-scale*10, centerText, null, 3, 1);
			canvas.drawBitmap(home, w-home.getWidth()+menuPos,h-home.getHeight(), paint);
		}
		if (menu!=null){
			menu.draw(this,canvas);
		}
	}
	private void bringMenu(){
		menu = new BBSMenu(this);
		menu.y = -h;
		menu.active=true;
		if (started) {
			menu.directory = 5;
		} else menu.directory =3;
		menu.state = 4;
		activity.adView.getHandler().post(new Runnable() {
            @Override
            public void run() {
            	activity.adView.setVisibility(View.INVISIBLE);
            }
        });
	}
	private void gameEnd(boolean lose){
		started = false;
		state = 0;
		frame = 0;
		levelSet = false;
		tileSet.ready = false;
		allLoaded = false;
		// A loss sets levelSet so doAnimation reloads the same stage. A win loads the next stage
		// directly. After the last stage the menu is brought up instead.
		if (lose) {
			levelSet = true;			
		} else if (stage<creditsA.length) {
			stage = stage+1;
			// availLevel never decreases, so replaying an earlier stage keeps later stages
			// unlocked.
			activity.availLevel = Math.max(stage, activity.availLevel);
			setLevel();
		}else{
			bringMenu();
		}
	}
	@Override
	public void keyPress(int keyCode, KeyEvent event) {
		if (menu!=null && menu.active){
			menu.keyPress(this, keyCode, event);
		} else if (started){
			// A key first closes an open tower menu. Only when no tower menu is open does it bring
			// up the game menu.
			if (tmenu){
				tmenu = false;
			} else {
				bringMenu();
			}
		}
	}	
	@Override
	protected void doTouch() {
		if (!started && allLoaded && (clicked || dblclicked))
			startStage();
		if (menu!=null && menu.active){
			if (clicked || dblclicked)
				menu.doTouch(this);
		} else {
			if (moved){
				tileSet.x = Math.max(0,Math.min(tileSet.fullW-w, tileSet.x-mox));
				tileSet.y = Math.max(0,Math.min(tileSet.fullH-h, tileSet.y-moy));
			}
			if (clicked && currentTimeMillis-lastClick> dblClickSpeed || dblclicked){//A single click past the double click delay, or a double click
				if (state ==0) {
					if (tmenu){
						if (px>=mx && px<=mx+towermenu.getWidth() && py>=my && py<=my+towermenu.getHeight()){
							// The tapped quarter of the menu picks the tower type 1..4. Tapping
							// the already selected type builds it, and a tap outside the menu
							// closes it.
							if (tselect != Math.max(1,Math.min(4,(px-mx)/(towermenu.getWidth()/4)+1))){
								tselect = Math.max(1,Math.min(4,(px-mx)/(towermenu.getWidth()/4)+1)); //Selection
							} else {
								tmenu = false; //De-Select
								buildTower(curx,cury,tselect); //Now Build
							}
						} else {
							tmenu = false;
						}
					} else if (py>h-32){
						if (!underAttack){
							if (px>w-80){ //next attack
								lastAttack = currentTimeMillis-attackDelay+500;
							} else if (px>w-220){ //menu
								bringMenu();
							}
						} else {
							if (px>w-140){ //menu
								bringMenu();
							}
						}
					} else {
						curx = (tileSet.x+px)/tileSet.tileWidth;
						cury = (tileSet.y+py)/tileSet.tileHeight;
					}
				} if (state ==1){ //Defeat
					gameEnd(true);
				} if (state ==2){ //Victory															
					gameEnd(false);
				}
			}
			// A double tap opens the build menu only on a cell holding 192, and only between
			// waves.
			if (dblclicked && state ==0 && !tmenu && !underAttack){
				if (tileSet.getLayerCell((tileSet.x+px)/tileSet.tileWidth,(tileSet.y+py)/tileSet.tileHeight)==192) {
					curx = (tileSet.x+px)/tileSet.tileWidth;
					cury = (tileSet.y+py)/tileSet.tileHeight;
					tmenu = true;
					tselect = 0;
					trange = 15;
				}
			}
		}
	}
	@Override
	protected void doAnimation(int time) {
		if (menu!=null && (menu.active || menu.state !=0)){
			menu.doAction(this);
		} else {
			if (levelSet)
				setLevel();
			if (started){
				if (adDirection!=0 && onceInMs(time,60)){
					if (adDirection==1){
						if (adScroll==-128) {
							if (bannerWidth==0) {
								bannerWidth = activity.adView.getWidth();
								bannerHeight = activity.adView.getHeight();
							}
			    			// Android views may only be changed on the UI thread, so each change
			    			// is posted to the view's handler.
			    			activity.adView.getHandler().post(new Runnable() { //need to do this inside the thread
					            public void run() {
					            	activity.adView.setPadding(w-bannerWidth, adScroll+22, 0, 0);
					                activity.adView.setVisibility(View.VISIBLE);
								}
					        });	
						}						
						// Every 60 ms adScroll halves toward -1 to slide the ad in, from -128 to
						// -1 in 7 steps. On the way out it doubles back to -128, where the ad is
						// hidden and a new one is requested.
						adScroll = Math.min(-1, adScroll/2);
						if (adScroll==-1) adDirection=0;
					} else {
						adScroll = adScroll*2;
						if (adScroll==-128) {
							adDirection=0;
			    			activity.adView.getHandler().post(new Runnable() { //need to do this inside the thread
					            public void run() {
					            	activity.adView.setVisibility(View.INVISIBLE);
					            	lastAd = new AdRequest();
					            	lastAd.setTesting(activity.isTest);
					            	activity.adView.loadAd(lastAd);
								}
					        });							
						}	
					}
				}
				if (activity.adView.getVisibility()==View.VISIBLE) {
					activity.adView.getHandler().post(new Runnable() { //need to do this inside the thread
			            public void run() {			            				            	
			            	activity.adView.setPadding(w-bannerWidth, adScroll+22, 0, 0);
						}
			        });	
				}
				if (adScroll==-128 && currentTimeMillis-lastAdFetched>24000){ //Checks if an ad has been sucessfully acquired in the ad splash.
					if (activity.adView.getChildCount()>0){
						lastAdFetched = currentTimeMillis; //the last ad was now fetched
						adDirection=1; //slide the ad in.
					} else {
						// On a failed fetch, setting the time back 16 s makes the next check come
						// 8 s later instead of 24 s.
						lastAdFetched = currentTimeMillis - 16000; //we try again, if no success then we stay at the same place.
					}
				}				
				// A shown ad stays for 20 s after it was fetched, then slides out.
				if (adScroll==-1 && currentTimeMillis-lastAdFetched>20000){ //check if its been 20 sec after, if it has then bring ad down.
					adDirection=-1; //slide the ad out
				}				
				currentTime+=delayTime;
				movePointer();
				checkAttacks(); 
				int workOn = -1;
				for (int cnt =0; cnt<tanks.length;cnt++){
					if (tanks[cnt].engaged) {
						workOn = cnt; //grabs the next tank in the attack, the one that is to aim for base
						break;
					}
				}
				if (state ==1){ //Low Energy - Explode										
					tileSet.doAction(finx, finy, scale);
				} else if (workOn>=0 || explode.seqFrame<13){
					// tileSet.doAction is only given the first engaged tank while no base
					// explosion is playing.
					if (explode.seqFrame==13){
						tileSet.doAction(tanks[workOn].x + scale*8, tanks[workOn].y + scale*8, scale);
					}
				}
				// Tanks step every 60/scale ms, 30 ms at scale 2.
				if (onceInMs(time,60/scale)){
					animateTanks();
				}
				if (onceInMs(time,120)){
					animateFlames();
				}
				curs.setPosition(pox+scale*7, poy+scale*7,tileSet.x,tileSet.y);
				if (tileSet.getLayerCell(curx,cury)==192) curs.seq = 1; else curs.seq =0;
				if (onceInMs(time,120)){
					flg.doAmal();
				}
				if (onceInMs(time,30)){
					animateTowers();
				}
				if (onceInMs(time,600)){
					creditsText = "CREDITS " + String.valueOf(credits);
					switch (state){
						case 0: //Game Running
							if (!underAttack){
								if (attackOrder<attacks[stage-1].length){
									messageText = String.valueOf(attacks[stage-1][attackOrder])+" TANK ATTACK "+ String.valueOf((lastAttack+attackDelay-currentTimeMillis )/ (1000))+" SEC";
								}
							} else {
								messageText = "BASE IS UNDER ATTACK" ; 
							}							
							break;
						case 1: //Game Lost - Destroyed						
							if (frame==0) {
								centerText = "DEFEATED";
								messageText = "";
							}
							break;
						case 2: //Game Won...
							if (frame==0){ 
								if (stage ==creditsA.length){
									centerText = "WAR FINISHED";
									messageText = "GAME COMPLETED";
								} else {
									centerText = "VICTORY";
									messageText = "";
								}
							}
							break;
					}
				}				
				// The menu button slides aside while a wave runs and eases back afterwards.
				if (underAttack && menuPos<home.getWidth()/15) menuPos +=(20-menuPos/4);
				if (!underAttack && menuPos>0) menuPos -= menuPos/4;
			}	
		}
	}
	private BBSSprite addSprite(Bitmap img, int w, int h, int refX, int refY, int x, int y){
		return new BBSSprite(img,w,h,refX,refY,x,y); //Creates the sprite and then the amal handler inserts the sprite
	}
	private BBSSprite addAmal(Bitmap img, int w, int h, int refX, int refY, int x, int y, int frameSet[]){
		BBSSprite temp = addSprite(img, w,h,refX,refY,x,y);
		temp.defineSet(frameSet);
		// setFrameSequence(1) is called after the sets are created from frameSet.
		temp.createSets();
		temp.setFrameSequence(1);
		return temp;
	}

}
