/*
 * A SurfaceView that owns a game's screen, timing, input, images, fonts and sounds. surfaceCreated
 * measures the surface, loads fonts, resets state, builds the tile set and menu, then starts an
 * AllThreads thread that runs doAnim. Each pass of that loop handles pending touch flags, calls
 * doAnimation, and draws through forceDraw, onDraw and drawScreen. onTouchEvent, on the UI thread,
 * sets the clicked, dblclicked and moved flags and the pointer fields that the loop thread reads
 * and clears. surfaceDestroyed clears alive, waits for the loop to end, then releases the sound
 * players.
 */
package identity.bbs.towerdefense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BBSGame extends SurfaceView implements SurfaceHolder.Callback {

	//screen properties
	public int w;
	public int h;
	/**
	 * Touch-down position, replaced by the release position when a release counts as a tap.
	 */
	public int px;
	public int py;
	/**
	 * Release position of the latest tap, cleared to 0 on each touch-down.
	 */
	public int rx;
	public int ry;
	/**
	 * Pointer position at the previous touch event, so each move event yields only the step since
	 * the last one.
	 */
	public int msx;
	public int msy;
	/**
	 * Twice the last move step. doAnim walks each of them one unit toward zero every 120 ms of
	 * loop time until both are zero and moved is cleared.
	 */
	public int mox;
	public int moy;
	public Paint paint = new Paint();

	/**
	 * Static, so decoded bitmaps are shared by every instance and survive resetGame; the keys are
	 * drawable resource names.
	 */
	private static Hashtable imgCache = new Hashtable();

	protected boolean allLoaded;
	protected boolean levelSet;

	public boolean vibration;
	public boolean music;
	public boolean sounds;

	public boolean connectionAsked = false;

	public boolean alive = true;
	public boolean dblclicked = false;
	public boolean clicked = false;
	public boolean moved = false;

	//text
	public BBSLoader loader;
	public Bitmap[] iFonts;
	/**
	 * Each font bitmap is a grid of 13 columns by 5 rows; glyph width and height are the bitmap
	 * size divided by these.
	 */
	public int charcol = 13;
	public int charrow = 5;
	

	//animation properties

	protected int dblClickSpeed = 500;
	public int maxStage = 10;
	public int availStage = 1;

	/**
	 * Refreshed by the loop once per pass, so click and message timestamps taken on the UI thread
	 * are in loop time and can be up to one pass stale.
	 */
	public long currentTimeMillis = System.currentTimeMillis();
	public long lastClick=0;
	public long clickTime=0;
	private long messageTime = 0;
	private long lastDo=0;
	public boolean completed;
	public String mString="";
	/**
	 * A character's position in this string is its cell in the font grid, counted row by row: 'A'
	 * at 13 is column 0 of row 1.
	 */
	private String letters = "0123456789-.:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";	
	/**
	 * The font argument of drawText and drawReader is a 1-based index into this list.
	 */
	private String[] fonts = {"font20_black", "font20_white", "font20_orange","font14_white","font20_gray","font14_black","font50_white"};
	private SurfaceHolder holder;
	protected  TowerDefense  activity;
	private AllThreads gameThread;
	public int stage;
	public BBSMenu menu;
	/**
	 * Target length of one loop pass in ms, and also the step added to the loop's time counter.
	 */
	protected int delayTime = 30;
	public boolean started;
	private String mainMessage = null;
	public Vector smrt = new Vector();
	private BBSSmartSprite[] smarts;
	public BBSTile tileSet = new BBSTile();
	private HashMap<Integer, MediaPlayer> soundMap = new HashMap<Integer, MediaPlayer>();
	private AudioManager audio = null;
	private BitmapFactory.Options opt;

	//ad banner properties
	protected long lastAdFetched = 0;
	protected int adScroll = -128;
	protected int adDirection = 0;
	protected int bannerWidth = 0;
	protected int bannerHeight = 0;
	protected AdRequest lastAd = null;


	public BBSGame(Context context) {

		super(context);
		// The context must be a TowerDefense activity, otherwise this cast throws.
		activity = (TowerDefense) context;
		holder = getHolder();
		holder.addCallback(this); 
		opt = new BitmapFactory.Options();
		// Decoding without density scaling keeps bitmaps at their stored pixel size, so the font
		// grid arithmetic divides the real glyph sheet.
		opt.inScaled=false;

		//initialize audio
		try {
			// A failure leaves audio null, and playClick then does nothing.
			audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		}catch(Exception ex){}
	}

	public void surfaceCreated(SurfaceHolder arg0) {

		setFocusable(false);
		setFocusableInTouchMode(false);
		paint.setAntiAlias(false);
		w = holder.getSurfaceFrame().width();
		h = holder.getSurfaceFrame().height();
		started = false;
		vibration=true;
		music=true;
		sounds=true;

		loadFonts();

		// resetGame runs before calcTile and the menu are built, so they start from stage 1 with
		// the tile set's resources freed.
		resetGame();

		tileSet.calcTile(this);
		menu = new BBSMenu(this);

		requestFocus(); 
		// Each surface creation starts a new loop thread. The loop runs until alive is false, and
		// surfaceDestroyed stops it.
		alive = true;
		gameThread = new AllThreads(this, AllThreads.tAnim);
	}
	public void surfaceChanged(SurfaceHolder surfHolder, int format, int width,
			int height) {
		w = holder.getSurfaceFrame().width();
		h = holder.getSurfaceFrame().height();

		tileSet.calcTile(this);
		// loader may be null; reCalculate gives it a new reader whose list is unset, so the tip
		// text is wrapped again at the new width.
		if (loader!=null){
			loader.reCalculate(this);
		}
		
		if (tileSet.ready){
			tileSet.doAction(tileSet.x, tileSet.y, currentTimeMillis);
		}
		
		if (adScroll==-1){
			lastAdFetched=currentTimeMillis-20000;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing alive before join lets the loop finish its current pass and exit, so nothing
		// draws after this returns; the sound players are released only after that.
		alive = false;
		try {
			gameThread.join();
		} catch (InterruptedException e) {}
		removeSounds();

	}

	public void resetGame(){
		allLoaded = false;
		completed = false;
		levelSet = false;
		started = false;
		stage =1;
		smarts = null;

		tileSet.freeResources();
		System.gc();
	}

	private void loadFonts() {
		iFonts = new Bitmap[fonts.length];
		for(int cnt=1; cnt<=fonts.length; cnt++){
			iFonts[cnt-1] = loadImage(fonts[cnt-1]);
		}
	}

	public void loadSounds(){
		// Action 0 only creates each player, so the file copy and preparation happen here rather
		// than at first play.
		soundFx(R.raw.attack, 0);
		soundFx(R.raw.underattack, 0);
		soundFx(R.raw.fire, 0);
		soundFx(R.raw.mfire, 0);
		soundFx(R.raw.lazer, 0);
		soundFx(R.raw.affirmative, 0);
	}

	public void removeSounds() {
		soundFx (R.raw.attack, 3);
		soundFx (R.raw.underattack, 3);
		soundFx (R.raw.fire, 3);
		soundFx (R.raw.mfire, 3);
		soundFx (R.raw.lazer, 3);
		soundFx (R.raw.affirmative, 3);

		try{
			// Deletes every file in the cache directory, which includes the WAV copies soundFx
			// writes; if listing fails, the outer catch ends the sweep.
			File[] cFiles = activity.getCacheDir().listFiles();
			for (int cnt = 1; cnt<=cFiles.length; cnt++){
				try{
					if (cFiles[cnt-1].exists()){
						cFiles[cnt-1].delete();
					}
				}catch(Exception e){}
			}
		} catch(Exception e){}

	}

	/**
	 * Actions: 0 only creates the player, 1 plays, 2 pauses, 3 releases and forgets it. A player
	 * is created on first use of an id for any action but 3. Every failure is ignored.
	 */
	private void soundFx(int fileId, int action){
		try{
			if (!(soundMap.containsKey(fileId)) && action!=3){
				// The raw resource is read whole in one read sized by available(), written to a
				// cache file named after its id, and the player reads from that file's descriptor.
				InputStream input = getResources().openRawResource(fileId);
				byte[] soundByteArray = new byte[input.available()];
				input.read(soundByteArray);
				input.close();
				File tempSound = new File(activity.getCacheDir()+"/"+String.valueOf(fileId)+".wav");
				tempSound.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempSound);
				fos.write(soundByteArray);
				fos.close();
				soundByteArray=null;
				

				MediaPlayer mediaPlayer = new MediaPlayer();
				FileInputStream fis = new FileInputStream(tempSound);
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepareAsync();
				soundMap.put(fileId, mediaPlayer);
				fis.close();

			}
			MediaPlayer mp = soundMap.get(fileId);
			if (action==1){
				if (mp!=null){
					if (!mp.isPlaying()){
						// Only this sound is rewound before starting; a paused player of any other
						// sound resumes where it stopped.
						if (fileId==R.raw.attack){
							mp.seekTo(0);
						}
						mp.start();
					}
				}
			}
			if (action==2){
				if (mp!=null){
					if (mp.isPlaying()){
						mp.pause();
					}
				}
			}
			if (action==3){
				if (mp!=null){
					mp.release();
					soundMap.remove(fileId);
				}
			}
		} catch(Exception e){
		}
	}


	public byte[] loadData(String file){
		byte[] retData=null;
		try {
			// Resolves the raw resource by name at run time; any failure, including an unknown
			// name, returns null.
			int iID = activity.getResources().getIdentifier(file, "raw", activity.getPackageName());
			InputStream input = getResources().openRawResource(iID);
			retData = new byte[input.available()];
			input.read(retData);
			input.close();
		} catch(Exception e){}
		return retData;
	}


	public Bitmap loadImage(String address){
		Bitmap tempImage=null;
		// A null decode cannot be stored because Hashtable rejects null values; the throw is
		// caught, so a failed image is not cached, is retried on each call, and null is returned.
		if (imgCache.containsKey(address)){
			tempImage = (Bitmap) imgCache.get(address);
		}
		if (tempImage==null){
			try{
				int iID = activity.getResources().getIdentifier(address, "drawable", activity.getPackageName());
				tempImage = BitmapFactory.decodeResource(getResources(),iID,opt);
				imgCache.put(address, tempImage); 
			} catch (Exception e){}
		}
		return tempImage;
	}


	/* Draw a string using a bitmap font */
	public void drawText(Canvas g, int x,int y, String s, char[]sc, int font, int align){
		// When both s and sc are given, sc's length and characters win.
		int len = 0;
		char c = 0;
		if (s!=null){
			len = s.length();
		}
		if (sc!=null){
			len = sc.length;
		}

		if (len>0){
			int cw   = (iFonts[font-1].getWidth()/charcol);
			int ch   = (iFonts[font-1].getHeight()/charrow);
			// Adjacent glyphs overlap by an eighth of a cell. Example: a 260-pixel-wide sheet
			// gives cw 20, spc 2 and an 18-pixel advance, so "ABC" is 54 wide and align 1 starts
			// it at x-27.
			int spc = cw/8;
			int txtWidth = len*(cw-spc);
			int stPos;
			// align 1 centres the text on x, 2 ends it at x, and any other value starts it at x.
			switch (align) {
			case 1:
				stPos=x - (txtWidth/2);
				break;
			case 2:
				stPos=x-txtWidth;
				break;
			default:
				stPos=x;
				break;
			}

			for(int cnt=1; cnt<=len; cnt++){
				if (s!=null){
					c = s.charAt(cnt-1);
				}
				if (sc!=null){
					c = sc[cnt-1];
				}
				int index = letters.indexOf(c);
				// Any character not in letters draws cell 11; space keeps index -1, so it draws
				// nothing but still takes its advance.
				if (c!=' ' && index==-1){
					index = 11;
				}
				if (index!=-1){
					int xp = stPos + ((cnt-1)*(cw-spc));
					int yp = y;
					
					// Glyphs more than one cell off-screen are skipped.
					if(xp>-cw && xp<w+cw && yp>-ch && yp<h+ch){
						g.drawBitmap(iFonts[font-1], new Rect(   ((index%charcol)*(cw)) , 
								((index/charcol)*(ch)),  
								((index%charcol)*(cw)) + (cw), 
								((index/charcol)*(ch))+(ch)), 
								new Rect( xp, yp, (xp + (cw)), yp+ (ch)), paint);


					}
				}
			}
		}
	}
	
	protected void drawReader(Canvas g, int x, int y, int wi, int hi, BBSReader data, int font){
		
		int cw   = (iFonts[font-1].getWidth()/charcol);
		// Rows are two pixels taller than a glyph to leave a gap between lines.
		int ch   = (iFonts[font-1].getHeight()/charrow)+2;
		int spc = (cw/8);
		int maxWChar = wi/(cw-spc);
		int maxHChar = hi/ch;
		// Wrapping runs only once: the result is cached in data.list and data.text is dropped, so
		// later calls only draw.
		if (data.list==null){
			int lastStop=0;
			int nextStop=0;
			String lines=""; 
			while (lastStop<data.text.length()){
				// Breaks at the last space, or at the last '|' if there is one, within maxWChar
				// characters of the remaining text; with neither, or with one at the start, it
				// cuts hard at maxWChar. Example: maxWChar 10 and "go to the hill" break at index
				// 9, giving "go to the" and then "hill".
				nextStop = data.text.substring(lastStop).lastIndexOf(' ', maxWChar);
				int pipeStop = data.text.substring(lastStop).lastIndexOf('|', maxWChar);
				if (pipeStop!=-1){
					nextStop=pipeStop;
				}
				if (nextStop==-1 || nextStop==0){
					nextStop = Math.min(maxWChar,data.text.length()-lastStop);
				}
				String val=data.text.substring(lastStop,lastStop+nextStop).trim();
				if (val!=null){
					lines=lines.concat(val+"|");
				}
				// The +1 skips the break character.
				lastStop+=nextStop+1;
			}
			lines=lines.concat("|");
			int llength=1;
			for (int cnt=0; cnt < lines.length(); cnt++){
				if (lines.charAt(cnt)=='|'){
					llength++;
				}
			}
			data.text=null;
			data.list=new String[llength];
			int rowno=0;
			int st=0;
			int index = lines.indexOf('|', st);
			while (index>=0){
				data.list[rowno]=lines.substring(st,index);
				st=index+1;
				index = lines.indexOf('|', st);
				rowno++;
			}
			data.list[rowno]=lines.substring(index+1);
		}

		// Clamps the first shown line to between 1 and length-maxHChar-1 and stores it back, and
		// rows records how many lines fit. Entry cnt-1 is drawn for cnt from lnS up to length-2 at
		// most. Example: two wrapped lines a and b give a 4-entry list, lnS 1, and only a and b
		// are drawn.
		int lnS = Math.max(1, Math.min(data.lineNo, data.list.length-maxHChar-1));
		data.lineNo = lnS;
		data.rows=maxHChar;
		for (int cnt=lnS; cnt<Math.min(data.list.length-1, lnS+maxHChar); cnt++){
			drawText(g, x, y+((cnt-lnS)*ch), data.list[cnt-1], null, font, 0);

		}
	}
	
	public void keyPress(int keyCode, KeyEvent event){
		
	}

	private void playClick() {
		try {
			if (audio!=null){
				audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
		} catch(Exception ex){}
	}


	public void vibrate(int duration){
			// Vibrates for half the requested duration; any failure turns vibration off until the
			// next surfaceCreated sets it again.
			if (vibration){

				try{
					((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration/2);
				}catch(Exception e){
					vibration=false;
				}
			}
	}

	protected void doSmarts(int time){
		// Nothing runs until started is true; each sprite's doAmal gets the game and the loop
		// time, in array order.
		if (started){
			if (smarts!=null){
				for (int cnt=0; cnt<smarts.length; cnt++){
					smarts[cnt].doAmal(this, time);
				}
			}
		}
	}


	protected void drawSmarts(BBSSmartSprite[] series, Canvas g, int zorder, int tx, int ty){
		if (started){
			if (series!=null){
				for (int cnt=0; cnt<series.length; cnt++){
					if (series[cnt].zorder==zorder && series[cnt].rSprite!=null){
						for (int subcnt=0; subcnt<series[cnt].rSprite.length; subcnt++){
							// Layer 0 sprites are drawn only in the tile (tx, ty) that holds their
							// pixel position, at 32 pixels per tile, so x 70 is tile column 2;
							// other layers draw every part regardless of tile.
							if ((zorder!=0) || 
									(zorder==0 && 
									tx==series[cnt].rSprite[subcnt].x/32 &&
									ty==series[cnt].rSprite[subcnt].y/32)){
								series[cnt].draw(this, g, subcnt);
							}
						}
					}
				}
			}
		}

	}

	public void drawEnergyBar(Canvas canvas, int x, int y, int rate, int size){

		paint.setARGB(255, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		// The bar spans 2*size pixels centred on x and sits 4 pixels tall just above y, in screen
		// coordinates after subtracting the tile set offset. The fill is red at rate 50 or below,
		// green above, and (2*size-2)*rate/100 wide: size 10 and rate 75 give 13 pixels.
		canvas.drawRect(x-tileSet.x-(size), y-tileSet.y-4, x-tileSet.x-(size) + (size*2), y-tileSet.y-4+4, paint);
		if (rate<=50){
			paint.setARGB(255, 255, 0, 0);
		}
		else {
			paint.setARGB(255, 0, 220, 0);
		}

		canvas.drawRect(x-tileSet.x-(size)+1, y-tileSet.y-4+1, 
				x-tileSet.x-(size)+1 + ((((size*2)-2)*rate)/100), 
				y-tileSet.y-4+1+2, paint);


	}

	/**
	 * Offers the action to every other sprite in order, skipping the same id, and returns the
	 * first positive answer; if none is positive, the value from the last sprite asked is
	 * returned, or 0 when there are no sprites.
	 */
	public int interract(BBSSmartSprite sprite, int action){
		int ret=0;
		if (smarts!=null){
			for (int cnt=0; cnt<smarts.length; cnt++){
				if (smarts[cnt].id!=sprite.id){
					ret=smarts[cnt].interract(this, sprite, action);
					if (ret>0){
						return ret;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * True only when time is an exact multiple of duration; with time stepping by delayTime 30, a
	 * 120 duration fires every fourth pass.
	 */
	protected boolean onceInMs(long time, int duration){
		return (time%duration)==0;
	}

	protected void drawLayerSprites(Canvas g, int zorder){

	};

	protected void drawSpriteLayerSprites(Canvas g, int tx, int ty){

	}

	protected void drawScreen(Canvas canvas){

	}

	@Override
	public void onDraw(Canvas canvas) {
			canvas.drawARGB(255, 0, 0, 0);
			drawScreen(canvas);

			// A message stays up for 5 seconds of loop time after showMessage, drawn in font 4
			// near the bottom.
			if (mainMessage!=null && (currentTimeMillis-messageTime)<5000){
				drawText(canvas, 2, h-16,mainMessage, null, 4, 0);
			}
		
	}


	protected void doAnimation(int time){
		
	}
	

	public void doAnim() {
		int time=0;
		long wMs=0;

		while (alive){
			if (clicked || dblclicked || moved){
				doTouch();
				// A single click stays pending, and doTouch keeps seeing it, until dblClickSpeed
				// has passed since the click.
				if (clicked){
					if (currentTimeMillis - lastClick>dblClickSpeed){
						clicked=false;
					}
				}
				if (moved){
					if (onceInMs(time, 120)){
						if (mox>0){mox--;}
						else if (mox<0){mox++;}
						if (moy>0){moy--;}
						else if (moy<0){moy++;}
						if (mox==0 && moy==0){
							moved = false;
						}
					}
				}
				// A double click is handled by exactly one doTouch call.
				if (dblclicked){
					dblclicked = false;
				}
			}
			
			doAnimation(time);

			forceDraw();
			time+=delayTime;
			// The counter goes back to 0 once it passes 120000 ms, which keeps it bounded.
			if (time>120000){
				time=0;
			}

			// Time since the previous pass's sleep ended is subtracted from delayTime. Minimum 1 ms.
			// Example: 10 ms elapsed gives a 20 ms sleep.
			wMs = Math.max(delayTime - ((currentTimeMillis = System.currentTimeMillis()) - lastDo ),1);
			currentTimeMillis = System.currentTimeMillis();

			if (wMs>0){
				sleepDelay(wMs);
			}
			lastDo=System.currentTimeMillis();
		}

	}
	protected void forceDraw(){
		SurfaceHolder sHolder = holder;
		Canvas canvas = null;
		try {
			// lockCanvas can return null while the surface is unavailable; that pass then draws
			// nothing, and only a locked canvas is posted.
			canvas = sHolder.lockCanvas();
			if (canvas!=null){
				synchronized (sHolder) {
					onDraw(canvas);
				}
			}
		} finally {
			if (canvas != null) {
				sHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	protected static void sleepDelay(long duration){
		try {
			Thread.sleep(duration);
		} catch(Exception e){}
	}

	public void playSound(int no){
		if (sounds){
			soundFx(no, 1);
		}
	}

	public void playMusic(int no){
		if (music){
			soundFx(no, 1);
		}
	}

	public void stopSound(int no){
		soundFx(no, 2);
	}


	public void showMessage(String message){
		mainMessage = message;
		messageTime = currentTimeMillis;
	}


	/**
	 * Splits on every literal occurrence of seperator, keeps empty pieces and always returns at
	 * least one: "a,,b" on "," gives a, an empty string and b, and a string without the separator
	 * comes back alone.
	 */
	protected String[] splitString(String original,String seperator) {  
		Vector nodes = new Vector();  
		int index = original.indexOf(seperator);  
		while (index >= 0) {  
			nodes.addElement(original.substring(0, index));  
			original=original.substring(index + seperator.length());
			index = original.indexOf(seperator);  
		}  
		nodes.addElement(original);  
		String[] result = new String[nodes.size()];  
		if (nodes.size() > 0) {  
			for (int loop = 0; loop < nodes.size(); loop++)  
			{  
				result[loop] = (String)nodes.elementAt(loop);  

			}  
			return result;  
		}  
		else{
			return result;
		}
	}  

	protected void doTouch(){

	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Touch-down records the start point, clears move and release state, and timestamps the
		// touch in loop time.
		if (event.getAction()==MotionEvent.ACTION_DOWN){
			px = (int)event.getX();
			py = (int)event.getY();
			msx = (int)event.getX();
			msy = (int)event.getY();
			mox=0;
			moy=0;
			rx=0;
			ry=0;
			clickTime = currentTimeMillis;
		}

		// A release counts only within dblClickSpeed/2 (250 ms) of the down timestamp, and then
		// only if it is within 30 pixels of the down point on both axes or the event's own
		// down-to-up time exceeds dblClickSpeed.
		if (event.getAction()==MotionEvent.ACTION_UP && currentTimeMillis - clickTime < (dblClickSpeed/2)){
			rx = (int)event.getX();
			ry = (int)event.getY();
			if ((Math.abs(rx-px) < 30 && Math.abs(ry-py) < 30) || (event.getEventTime() - event.getDownTime())>dblClickSpeed){
				mox = 0;
				moy = 0;
				px = rx;
				py = ry;
				clicked = true;
				// A tap within dblClickSpeed of the previous one becomes a double click and
				// replaces the single click.
				if (currentTimeMillis-lastClick<dblClickSpeed){
					dblclicked = true;
					clicked = false;
				}
				lastClick = currentTimeMillis;
				if (sounds){
					playClick();
				}

			}
		}

		if (event.getAction()==MotionEvent.ACTION_MOVE){
			// The move step is doubled: a 5-pixel drag to the right sets mox to 10, and any move
			// cancels a pending click.
			mox = (int)(event.getX()-msx)*2;
			moy = (int)(event.getY()-msy)*2;
			msx = (int)event.getX();
			msy = (int)event.getY();
			moved = true;
			clicked = false;
		}
		// Always returns true, so the view keeps receiving the rest of the gesture.
		return true;
	}


	public BBSReader createReader(String iText, String[] iList, int iLineNo){
		return new BBSReader(iText, iList, iLineNo);
	}

}
