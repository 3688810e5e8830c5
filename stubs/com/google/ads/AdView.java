// Stand-in for the ad SDK's AdView: no ad server is asked. A request "loads" on the view's next
// UI-thread turn, where a plain banner of the size's dimensions with the word AD fills the view,
// as a filled ad would; stopLoading drops a request that has not loaded yet.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final AdSize size;

    private final Runnable fill = new Runnable() {
        @Override
        public void run() {
            TextView banner = new TextView(getContext());
            banner.setText("AD");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.rgb(255, 215, 0));
            float density = getResources().getDisplayMetrics().density;
            addView(banner, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
        }
    };

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        size = adSize;
    }

    public void loadAd(AdRequest request) {
        stopLoading();
        removeAllViews();
        post(fill);
    }

    public void stopLoading() {
        removeCallbacks(fill);
    }
}
