/*
 * Turns JSON strings into the intro, notice and game model objects using Gson, with a new parser
 * for each call. Results are returned typed as Object, so callers must cast them to the model
 * class.
 */
package com.sec.game.vgamepad.common.util;

import com.google.gson.Gson;
import com.sec.game.vgamepad.common.model.JsonGameData;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.model.JsonNoticeData;

public class JsonUtil {

    public static JsonUtil jsonUtil = null;

    public static JsonUtil getInstance() {
        if (jsonUtil == null) {
            return new JsonUtil();
        }
        return jsonUtil;
    }

    /**
     * Convert JSON String to JsonIntroData
     */
    public Object jsonToIntroData(String jsonString) {
        // Gson returns null for an empty input string and throws JsonSyntaxException when the text
        // is not valid JSON for the model.
        Gson gson = new Gson();
        JsonIntroData introData = gson.fromJson(jsonString, JsonIntroData.class);
        return introData;
    }

    /**
     * Convert JSON String to JsonNoticeData
     */
    public Object jsonToNoticeData(String jsonString) {
        Gson gson = new Gson();
        JsonNoticeData noticeData = gson.fromJson(jsonString, JsonNoticeData.class);
        return noticeData;
    }

    public Object jsonToGameData(String jsonString) {
        Gson gson = new Gson();
        JsonGameData gameData = gson.fromJson(jsonString, JsonGameData.class);
        return gameData;
    }
}
