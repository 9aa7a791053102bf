/*
 * Both requests are answered synchronously, before doLoginReq or doLogoutReq returns, where a real
 * sign-in answers later.
 */
package com.pridarel.standin;

import android.util.Log;

import com.pridarel.login.ILoginInterface;
import com.pridarel.login.LoginApi;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in services, which are not rebuilt. Every request succeeds at once: the
 * result is {"errcode":0, "type":"StandInLogin", "action":"login"|"logout", "args":"<args>"}.
 */
public class StandInLogin extends ILoginInterface {
    private static final String TAG = "StandInLogin";

    @Override
    public void doLoginReq(final String args) {
        LoginApi.onLoginResult(result("login", args));
    }

    @Override
    public void doLogoutReq(final String args) {
        LoginApi.onLogoutResult(result("logout", args));
    }

    @Override
    public String getType() {
        return TAG;
    }

    private String result(String action, String args) {
        String ret = String.format("{\"errcode\":0, \"type\":\"%s\", \"action\":\"%s\", \"args\":%s}",
                getType(), action, JSONObject.quote(args));
        Log.i(TAG, ret);
        return ret;
    }
}
