/*
 * Hosts the Stage game view and a hidden banner ad, and keeps the highest unlocked level in
 * preferences under "LastLevel". A first launch (no key yet) starts a background HTTP GET and
 * saves the default. On pause or stop, the activity clears the view's alive flag, releases its
 * sounds, saves the level and finishes itself.
 */
package identity.bbs.towerdefense;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TowerDefense extends Activity {

    BBSGame drawView = null;

    public int availLevel = 1;

    public boolean isTest = false;

    public AdView adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // Mode 0 opens this activity's private preferences. A missing LastLevel key marks a
            // first launch, which sends the request and stores the default level 1.
            SharedPreferences mPrefs = getPreferences(0);
            if (mPrefs.contains("LastLevel")) {
                availLevel = mPrefs.getInt("LastLevel", 1);
            }  else {
                logDownload();
                saveState();
            }
        } catch (Exception e) {
            // Any failure while reading preferences sets availLevel to 40.
            availLevel = 40;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both window settings come before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawView = new Stage(this);
        setContentView(R.layout.main);
        AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.drawLayout);
        layout.addView(drawView);

        this.adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        layout.addView(adView);
        // The banner starts hidden, and its request object is kept on the game view as lastAd.
        adView.setVisibility(View.INVISIBLE);
        drawView.lastAd = new AdRequest();
        drawView.lastAd.setTesting(this.isTest);
        adView.loadAd(drawView.lastAd);
        drawView.requestFocus();
        // Keeps the banner drawn above the game view that was added first.
        adView.bringToFront();
    }
    
    public void onPause() {
        drawView.alive = false;
    	drawView.removeSounds();
    	saveState();
    	this.finish();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		drawView.keyPress(keyCode, event);
    	}
    	// Returning false leaves every key to default handling, so Back still reaches the activity
    	// after the game sees it.
    	return false;
    }
    
    public void onStop() {
    	saveState();
    	adView.stopLoading();
        drawView.alive = false;
    	drawView.removeSounds();
    	this.finish();
        super.onStop();
    }

    private void saveState() {
        try {
            SharedPreferences mPrefs = getPreferences(0);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("LastLevel", availLevel);
            editor.commit();
        } catch (Exception e) {}
    }
    
    private void logDownload () {
        try {
            // Sends the GET off the UI thread with 30-second connect and read timeouts. The
            // response is ignored and any error is swallowed.
            Thread t = new Thread() {
                @Override
                public void run () {
                    try {
                        HttpParams httpParameters = new BasicHttpParams();
                        int timeoutConnection = 30000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        int timeoutSocket = 30000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        HttpClient httpclient = new DefaultHttpClient(httpParameters);
                        String requestURL = "http://log.example/logger.aspx?app=tower";
                        HttpGet httpget = new HttpGet(requestURL);
                        httpclient.execute(httpget);
                    } catch (Exception e) {}
                }
            };
            t.start();
        } catch (Exception e) {}
    }
}
