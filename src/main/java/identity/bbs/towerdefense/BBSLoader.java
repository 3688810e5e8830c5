/*
 * Draws a stage loading screen: a background image, tip text wrapped by a BBSReader, and a
 * progress bar whose fill is the share of maxValue that progress() has counted so far. The label
 * reads LOADING until the count reaches maxValue, then shows the stage text.
 */
package identity.bbs.towerdefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;


public final class BBSLoader{
	private String stageText;
	private int maxValue;
	private int percentage=0;
	private Bitmap temp;
	private BBSReader howto; 
	private Paint dashed = new Paint();
	
	public boolean loading=false;
	/**
	 * allItems must not be zero, because draw divides by it; the bar fill is drawn with a green
	 * dashed 16-pixel stroke.
	 */
	public BBSLoader(BBSGame game, int allItems){
		maxValue=allItems;
		loading=true;
		DashPathEffect dashPath = new DashPathEffect(new float[]{6,1}, 1);
		dashed.setPathEffect(dashPath);
		dashed.setStrokeWidth(16);
		dashed.setARGB(255, 0, 180, 0);
		reCalculate(game);
	}
	
	public void progress(){
		percentage++;
	}
	
	public void reCalculate(BBSGame game){
		howto = game.createReader("Locate your towers next to tanks route to protect your headquarter from the enemies. " +
				"Double click on hills and mountains to open towers menu. " +
				"Kill as many enemies as you can in order to make more credits. " +
				"Click GO for early attack.", null, 1);
	}
	
	
	public void draw(BBSGame game, Canvas g, int stage){
		
		if (stageText==null){
			// Built once, from the stage passed to the first draw, and kept afterwards.
			stageText = "START STAGE " + String.valueOf(stage);
		}
		temp = game.loadImage("ground");
		g.drawBitmap(temp, (game.w - temp.getWidth())/2, 0.0F, game.paint);
		// Example: 3 of 12 items gives 25, so the dashed line ends at x = (w-6)*25/100.
		int perc = ((percentage*100)/maxValue);

		game.paint.setStyle(Paint.Style.FILL);
		game.drawText(g, game.w/2, 15, "GAME TIPS", null, 1, 1);
		game.drawReader(g, 5, 60, game.w-10, game.h-120, howto, 4);
		game.paint.setARGB(255, 80, 100, 80);
		g.drawRect(4, game.h-40, game.w-4, game.h-20, game.paint);
		game.paint.setARGB(255, 0, 0, 0);
		g.drawRect(5, game.h-39, game.w-5, game.h-19, game.paint);
		g.drawLine(6, game.h-29, (game.w-6)*perc/100, game.h-29, dashed);
		if (perc<100){
			game.drawText(g, game.w/2, game.h-80, "LOADING", null, 2, 1);
		}else{
			game.drawText(g, game.w/2, game.h-80, stageText, null, 2, 1);
		}

	}


}
