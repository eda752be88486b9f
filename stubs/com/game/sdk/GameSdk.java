// Small replacement for the publisher SDK: the game parameters JSON, as stored in the app's preferences.
package com.game.sdk;

import android.content.Context;

public class GameSdk {

    public static String getGameParam(Context context) {
        return context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE).getString("game_param", "");
    }
}
