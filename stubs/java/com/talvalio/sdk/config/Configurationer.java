/*
 * Stand-in for the host framework (com.talvalio.sdk): the channel config that the host hands to a
 * plug-in. Not the real framework; the host (the example) sets it with setChannelConf, e.g.
 * {"appkey": "..."}.
 */
package com.talvalio.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {

    private static Configurationer channelConf = new Configurationer(new JSONObject());

    private final JSONObject values;

    private Configurationer(JSONObject values) {
        this.values = values;
    }

    public static void setChannelConf(JSONObject values) {
        channelConf = new Configurationer(values);
    }

    public static Configurationer getChannelConf() {
        return channelConf;
    }

    /**
     * Throws JSONException for a key the config does not hold.
     */
    public Object getValue(String key) throws JSONException {
        return values.get(key);
    }
}
