package identity.bbs.towerdefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

/**
 * Full-screen menu with directories 1 to 7; menus[directory-1] holds the item labels. While state
 * is 1 or 2 the menu slides out, and while it is 3 or 4 it slides in.
 */
public final  class BBSMenu 
{
		public int directory = 1;				//active menu directory (main=1)
		public int x,y;							//location
		private int pos; 
		private int todir = 1;					//next directory to jump to
		private int tosel = 0;					//next selected item
		private int selection = 0;				//selected item
		private Bitmap temp, temp2;				//temp. objects
		private int mode,modeH,space,spaceH;	//used for aligning menu 
		private int itemH = 70;					//v height of menu item
		private String wText;					//used for text writing
		private int tempV;						//used for text v location
		/**
		 * Centres of the clickable items, filled in by draw and read by doTouch, so hit tests use
		 * the layout from the last frame drawn. At most 10 level entries are used, or a menu's
		 * items plus one exit or back entry.
		 */
		private int[][] objPos = new int[40][2];	//position of selectable objects
		private int objCount = 0;				//number of selectable objects
		int font;								//used for text writing
		private BBSSprite sprt,select;			//used to draw level pack selections
		private int startStage = 1;			//selected level to start
		private int gamePack = 1;				//selected level pack
		
		//menu items of each directory (index = directory-1)
		private String[][] menus = { {}, 		//1. company image
										 {},	//2. title screen
										 {"START","OPTS"}, //3. main menu
										 {"SOUND","MUSIC","VIBRA"}, //4. options
										 {"GO ON","RESET"}, //5. pause
										 {}, 	//6. level packs
										 {"1","2","3","4","5","6","7","8","9","10"},//7. levels
						};
		public int state;						//state (0=static,1=slide out left,2=slide out up,3=slide in from right,4=slide in from top)
		public boolean active;					//active menu
		
		
		public BBSMenu(BBSGame game)			//constructor
		{
			active = true;
			state = 0;
			x = 0;
			y = 0;
			temp = game.loadImage("ranks");		//load level pack graphics
			// The sheet is cut into 4x2 frames, and the reference point is half a frame in each
			// direction, so setPosition places the frame's centre.
			sprt = new BBSSprite(temp,temp.getWidth()/4,temp.getHeight()/2,temp.getWidth()/8,temp.getHeight()/4,0,0);
			sprt.defineSet(new int[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19});
			sprt.createSets();
			sprt.setFrameSequence(1);
			temp = game.loadImage("selection");	//load level pack selection graphics
			// The sheet is cut into two frames side by side, centred the same way: frame 0 is
			// locked and frame 1 is available.
			select = new BBSSprite(temp,temp.getWidth()/2,temp.getHeight(),temp.getWidth()/4,temp.getHeight()/2,0,0);
			select.defineSet(new int[] {0,1});
			select.createSets();
			select.setFrameSequence(1); 
		}
		
		public void draw(BBSGame game,Canvas g)
		{
			// An inactive menu still draws while it is sliding.
			if (!active && state==0) return;
			switch(directory) 
			{
				case 1:		// company image
					temp = game.loadImage("company");  
					g.drawBitmap(temp,x+(game.w-temp.getWidth())/2,y+(game.h-temp.getHeight())/2,game.paint);
					break;
				case 2:		// title screen with big logo
					temp = game.loadImage("ground");
					g.drawBitmap(temp,x+(game.w-temp.getWidth())/2,0.0F,game.paint);	//background
					temp2 = game.loadImage("logobig");
					// The logo moves vertically at twice the horizontal slide offset.
					g.drawBitmap(temp2,(game.w-temp2.getWidth())/2,x*2+(game.h-temp2.getHeight())/2,game.paint);
					temp = game.loadImage("bar");		//decorative bars
					pos = x-temp.getHeight()/2+60;
					g.drawBitmap(temp,new Rect(0,0,temp.getWidth(),temp.getHeight()/2),new Rect((game.w-temp.getWidth())/2,(pos),(game.w+temp.getWidth())/2,(pos)+temp.getHeight()/2),game.paint);
					pos = -x+game.h-60;
					g.drawBitmap(temp,new Rect(0,temp.getHeight()/2,temp.getWidth(),temp.getHeight()),new Rect((game.w-temp.getWidth())/2,(pos),(game.w+temp.getWidth())/2,(pos)+temp.getHeight()/2),game.paint);
					break;
				case 6:		//level pack selection
					temp = game.loadImage("ground");
					if (game.w>game.h)  
					{
						mode=4;		//align selections to 4x1
						modeH=1;
					}
					else  //align selection to 2x2
					{
						mode=2;
						modeH=2;
					}
					g.drawBitmap(temp,x+(game.w-temp.getWidth())/2,-y,game.paint);	//background	
					temp = game.loadImage("menubox");
					// Gap per box, clamped at 0. For example w=800, box 150, mode 4 gives
					// (800-600)/4=50.
					space = Math.max(0,(game.w-mode*temp.getWidth())/mode);		//spaces between boxes
					spaceH = Math.max(0,(game.h-modeH*temp.getHeight())/modeH);
					game.drawText(g, game.w/2,x+15,"LEVEL PACKS",null, 2 , 1);	//draw menu title text
					for(int cnt=1;cnt<=4;cnt++) 
					{
						// Centres columns around w/2. With the numbers above (step 200) the first
						// centre is 400-3*200/2=100, then 300, 500 and 700.
						objPos[cnt-1][0] = game.w/2-(mode-1)*(temp.getWidth()+space)/2+(temp.getWidth()+space)*((cnt-1)%mode)-x; //calculate location
						objPos[cnt-1][1] = game.h/2-(modeH-1)*(temp.getHeight()+spaceH)/2+(temp.getHeight()+spaceH)*((cnt-1)/mode)+y;
						g.drawBitmap(temp,objPos[cnt-1][0]-temp.getWidth()/2,objPos[cnt-1][1]-temp.getHeight()/2,game.paint); //box on location
						// Each pack holds 10 levels. With availLevel 11, (11-1)/10+1=2, so packs
						// 1-2 use frames cnt+3 and the rest use the locked frames cnt-1.
						if (cnt<=(game.activity.availLevel-1)/10+1) 
						{
							sprt.seqFrame = cnt+3;	//if level pack is completed or partialy
							sprt.seq = cnt+3;
						} 
						else 
						{
							sprt.seqFrame = cnt-1; //if level pack is locked
							sprt.seq = cnt-1;
						}
						sprt.setPosition(objPos[cnt-1][0],objPos[cnt-1][1],0,0);
						sprt.paintDirect(game, g);
					}
					objCount = 4;
					break;
				case 7:		//Level selection
					temp = game.loadImage("ground");
					if (game.w>game.h)  
					{
						mode=4;		//align seltions to 4x3
						modeH=3;
					}
					else 
					{
						mode=3;		// or 3x4
						modeH=4;
					}
					space = Math.max(0,(game.w-mode*select.width)/mode);
					spaceH = Math.max(0,(game.h-modeH*select.height)/modeH);
					g.drawBitmap(temp,x+(game.w-temp.getWidth())/2,-y,game.paint);
					for(int cnt=1;cnt<=10;cnt++) 
					{
						objPos[cnt-1][0] = game.w/2-(mode-1)*(select.width+space)/2+(select.width+space)*((cnt-1)%mode)-x;
						objPos[cnt-1][1] = game.h/2-(modeH-1)*(select.height+spaceH)/2+(select.height+spaceH)*((cnt-1)/mode)+y;
						// Global level number. Pack 2, slot 3 is level 13, shown only if it is no
						// greater than availLevel.
						if ((gamePack-1)*10+cnt<=game.activity.availLevel) 
						{
							//if level is available
							select.seqFrame = 1;
							select.seq = 1;
						} 
						else 
						{	//if level is locked
							select.seqFrame = 0;
							select.seq = 0;
						}
						select.setPosition(objPos[cnt-1][0],objPos[cnt-1][1],0,0);
						select.paintDirect(game, g);
						if ((gamePack-1)*10+cnt<=game.activity.availLevel) //draw level name if available
						{
							game.drawText(g, objPos[cnt-1][0]-5,objPos[cnt-1][1]-25, menus[ 6 ][cnt-1],null, 7 , 1);
						}
					}
					objCount = 10;
					break;
				default:		//simple menu with logo
					temp = game.loadImage("ground");
					g.drawBitmap(temp,x+(game.w-temp.getWidth())/2,-y,game.paint);
					temp = game.loadImage("bar");		//decorative bars
					pos = x+y-temp.getHeight()/2+80;
					g.drawBitmap(temp,new Rect(0,0,temp.getWidth(),temp.getHeight()/2),new Rect((game.w-temp.getWidth())/2,(pos),(game.w+temp.getWidth())/2,(pos)+temp.getHeight()/2),game.paint);
					pos = -y-x+game.h-80;
					g.drawBitmap(temp,new Rect(0,temp.getHeight()/2,temp.getWidth(),temp.getHeight()),new Rect((game.w-temp.getWidth())/2,(pos),(game.w+temp.getWidth())/2,(pos)+temp.getHeight()/2),game.paint);
					temp2 = game.loadImage("logosmall");	//small logo
					g.drawBitmap(temp2,(game.w-temp2.getWidth())/2,x*2+y*2+5,game.paint);
					temp = game.loadImage("tag");
					objCount = menus[directory-1].length;
					for(int cnt=0;cnt<objCount;cnt++) //draw all menu items
					{	
						wText = menus[directory-1][cnt]; 
						// Centres the items 60 px below mid-screen. With h=480 and two items:
						// (480+120-140)/2=230, then 300.
						tempV = (game.h+120-menus[directory-1].length*itemH)/2+itemH*cnt;
						font = 1;
						// In options, sound, music or vibration that is switched off is drawn in
						// font 5.
						if ((directory==4)&&((cnt==0 && !game.sounds)||(cnt==1 && !game.music)||(cnt==2 && !game.vibration)))
							font=5; //font for disabled items
						// Even items are tied to the left edge and odd ones to the right; both are
						// pushed off-screen by x+y while sliding.
						if (cnt%2==0) 
						{
							//left aligned items
							pos = Math.min(0,x+y);
							g.drawBitmap(temp,new Rect(0,0,temp.getWidth(),temp.getHeight()/2),new Rect(pos,(tempV-temp.getHeight()/4)+4,pos+temp.getWidth(),(tempV+temp.getHeight()/4)+4),game.paint);
							game.drawText(g, pos+3*temp.getWidth()/4+6,tempV,wText,null, font , 1);
							objPos[cnt][0] = pos+3*temp.getWidth()/4+6;
							objPos[cnt][1] = tempV;
						} else 
						{
							//right aligned items
							pos = Math.max(game.w,game.w-y-x)-temp.getWidth();
							g.drawBitmap(temp,new Rect(0,temp.getHeight()/2,temp.getWidth(),temp.getHeight()),new Rect(pos,(tempV-temp.getHeight()/4)+4,pos+temp.getWidth(),(tempV+temp.getHeight()/4)+4),game.paint);
							game.drawText(g,pos+temp.getWidth()/4-6,tempV,wText,null, font , 1);
							objPos[cnt][0] = pos+temp.getWidth()/4-6;
							objPos[cnt][1] = tempV;
						}    
					}
					if (directory==3)
					{
						temp = game.loadImage("exit"); //exit option in main menu
						g.drawBitmap(temp,-y-x+game.w-temp.getWidth()-10,game.h-8-temp.getHeight(),game.paint);
						// The extra entry is stored after the items, so its selection number is
						// items+1 (3 here).
						objPos[menus[directory-1].length][0] = -y-x+game.w-temp.getWidth()/2-10;
						objPos[menus[directory-1].length][1] = game.h-8-temp.getHeight();
						objCount++;
					}
					if ((directory==4)||(directory==5)) 
					{
						temp = game.loadImage("back"); //BACK option for options and pause menus
						g.drawBitmap(temp,-y-x+game.w-temp.getWidth()-10,game.h-8-temp.getHeight(),game.paint);
						// Selection number items+1: 4 in options, 3 in pause.
						objPos[menus[directory-1].length][0] = -y-x+game.w-temp.getWidth()/2-10;
						objPos[menus[directory-1].length][1] = game.h-8-temp.getHeight();
						objCount++;
					}
					break;
			}  
		}
			
		public void doAction(BBSGame game)
		{
			if (!active && state==0) return;
			int speed=4;
			switch (state) 
			{
				case 1:	//slide menu left
					// Each frame moves by a quarter of the offset, but at least 3 px. The clamp
					// makes x land exactly on -2w, which the equality test needs.
					x=Math.max(-game.w*2,x+Math.min(-3,x/speed));
					if (x==-game.w*2) {
						// A target of 0 or below closes the menu instead of sliding another one
						// in.
						if (todir<=0) 
						{
							state=0;
							active=false; 
						} 
						else 
						{
							directory = todir;
							state=3;
							selection = tosel;
							active=true;
						}
					}
					break;
				case 2: //slide menu up
				    y=Math.max(-game.h*2,y+Math.min(-3,y/speed));
				    if (y==-game.h*2) 
				    {
				    	if (todir<=0) 
				    	{
				    		state=0;
				    		active=false;
				    	} 
				    	else 
				    	{
				    		directory=todir;
				    		state=4;
				    		selection = tosel;
				    		active=true;
				      	}
				    }
				    break;
				 case 3:	//slide menu from right
					 // Coming back from -2w, for example -1600, the steps are 400, 300... and at
					 // least 3, clamped to exactly 0.
					 x=Math.min(0,x+Math.max(3,-x/speed));
					 if (x==0) 
					 {
						 state=0;
						 active=true;
					 }
					 break;
				 case 4:	//slide menu from up
					 y=Math.min(0,y+Math.max(3,-y/speed));
					 if (y==0) 
					 {
						 state=0;
						 active=true;
					 }
				}
				// The close runs only after the slide out has ended. Before a game starts it
				// starts startStage; from pause, target -1 returns to level selection.
				if (state==0 && todir<=0) 
				{
					if (!game.started)
					{
						game.stage = startStage; //start playing
						game.levelSet = true;
					}
					else if (todir==-1) 
					{
						game.started=false;
						game.completed = false;
						game.levelSet = true;		//go to level selction
					}
						game.menu=null; //exit menu
				}
				// Bitmaps are dropped every tick; draw reloads them each frame.
				temp=null;	//empty temp. objects
				temp2=null;
			}
			
			/** Slide menu
			*/
			public void slide(BBSGame game, int todirectory, int effect) 
			{
			    // Requests made while sliding are dropped, not queued.
			    if (state!=0) return;	//don't allow menu change while sliding
			    tosel=0;				
			    todir=todirectory;
			    state=effect;
			}
			
			/** Respond to key press
			*/
			public void keyPress(BBSGame game,int keyCode, KeyEvent event)
			{
				// Any key triggers this, not only back; in directories 1-3 it ends the process.
				switch (directory)
				{
					case 1:
					case 2:
					case 3: System.exit(0); 
							break;
					case 4: slide(game, 3, 1);
							break;
					case 5: slide(game, 0, 2);
							break;
					case 6: slide(game, 3, 1);
							break;
					case 7: slide(game, 6, 1);
							break;
				}
			}
			
			public void doTouch(BBSGame game)
			{
				// Acts on a double click, or on a click more than dblClickSpeed old.
				if ((!game.clicked || game.currentTimeMillis-game.lastClick<=game.dblClickSpeed) && !game.dblclicked) return;
				selection = 0;
				for(int cnt=0;cnt<objCount;cnt++) 
				{
					if (directory == 6) 
					{
						if (cnt<(game.activity.availLevel-1)/10+1 && Math.abs(game.px-objPos[cnt][0])<sprt.width/2 && Math.abs(game.py-objPos[cnt][1])<sprt.height/2) 
						{
							selection=cnt+1;
							break;
						}
					} 
					else if (directory == 7)
					{
				    
						if ((gamePack-1)*10+cnt<game.activity.availLevel && Math.abs(game.px-objPos[cnt][0])<select.width/2 && Math.abs(game.py-objPos[cnt][1])<select.height/2) 
						{
							// Stores the global level number, which becomes startStage.
							selection=(gamePack-1)*10+cnt+1;
							break;
						}
					}
					else if (Math.abs(game.px-objPos[cnt][0])<50 && Math.abs(game.py-objPos[cnt][1]-20) < (itemH-10)/2) 
					{
						selection=cnt+1;	
						break;
					}
				}
				// Directories 1 and 2 advance on a touch anywhere; the others need a hit.
				if (selection<=0 && directory>=3) return;
				switch (directory) 
				{
					case 1: slide(game, 2, 1);
							game.loadSounds(); 
							break;
					case 2: //title screen
							slide(game, 3, 1);
							break;
					case 3: //main menu
							switch (selection) 
							{
								case 1: //enter level pack selection 
										slide(game, 6, 1); 
										break;
								case 2: //enter options menu
										slide(game, 4, 1); 
										break;
								case 3: //exit game
										System.exit(0); 
										break;
							} 
							break;
					case 4:	//option menu
							switch (selection) 
							{
								case 1: //toggle sounds
										game.sounds = !(game.sounds);
										if (game.sounds) 
										{
												game.playSound(R.raw.fire);
										} 
										else 
										{
												game.stopSound(R.raw.fire);
										}
										break;
								case 2: //toggle music
										game.music = !(game.music);
										if (game.music) 
										{
											game.playMusic(R.raw.attack); 
										} 
										else 
										{
											game.stopSound(R.raw.attack);
										}
										break;
							    case 3: //toggle vibration
										game.vibration = !(game.vibration);
										if (game.vibration) game.vibrate(400);
										break;
								case 4: //return to main menu
										slide(game, 3, 1); 
										break;
							}
							break;
					case 5:	 //pause menu
							switch (selection) 
							{
								case 1: //play
										slide(game, 0, 2); 
										break;
								case 2: //leave the level and go to level selection
										slide(game, -1, 2);
										break;
								case 3: //reset game
										game.resetGame(); 
										slide(game, 3, 1); 
										break;
							}
							break;
					// Pack number 1 to 4.
					case 6: gamePack = selection; //level pack selection
							slide(game, 7, 1); 
							break;
					case 7: startStage = selection; //level selection
							slide(game, 0, 2);
							break;
				}
			}
}
