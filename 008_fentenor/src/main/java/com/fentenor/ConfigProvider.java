package com.fentenor;

import org.json.JSONObject;

/**
 * The visual experiment of the last flags answer: the flag __autoexperiment__.
 */
public class ConfigProvider {

    public static JSONObject getRenderConfig() {
        Object flag = ExperimentManager.getInstance().getFlag("__autoexperiment__");
        // Null when the flag is absent or is not a JSON object.
        return flag instanceof JSONObject ? (JSONObject) flag : null;
    }
}
