package com.zalnevan;

import androidx.fragment.app.Fragment;

import com.models.LoginResponse;
import com.welnonex.MainActivity;

import org.robolectric.Robolectric;

import app.data.ApiClient;
import app.data.PreferenceStore;
import app.data.ResponseCallback;
import testing.ServerTest;

/** Logs in on the server stand-in and shows a screen of the history area in the main screen. */
class HistoryScreens {

    static MainActivity show(Fragment fragment) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LoginResponse[] login = new LoginResponse[1];
        ApiClient.login("demo", "demo123", new ResponseCallback() {
            @Override
            public void onSuccess(int code, Object response) {
                login[0] = (LoginResponse) response;
            }
        });
        ServerTest.waitFor(() -> login[0] != null);
        PreferenceStore.getInstance().putString(login[0].getAccessToken(), "access_token");
        PreferenceStore.getInstance().putString(login[0].getTokenType(), "token_type");
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return main;
    }
}
