/*
 * Stand-in for the vendor's release desk behind the app com.valvozo.company_18835's update check
 * (act citylist on www.vendor.example), for the tests: publishing a release changes what that act
 * answers as updateversion / updateinfo. The seed's release is the app's own version.
 */
package com.valvozo.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Releases {

    private Releases() {
    }

    /** Publishes a release: the update check then offers it to clients whose version code is lower. */
    public static void publish(int versionCode, String info) throws JSONException {
        synchronized (Store.class) {
            Store.release = new JSONObject().put("versionCode", versionCode).put("info", info);
        }
    }
}
