// Stand-in for the ad SDK's AdRequest: a request for one ad, in test mode or not.
package com.google.ads;

public class AdRequest {

    boolean testing;

    public void setTesting(boolean testing) {
        this.testing = testing;
    }
}
