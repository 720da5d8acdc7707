// Stand-in for the ad/analytics SDK's event bus (com.obrinex.rxbase.Rx): nothing listens here, so
// a published event is only logged with its key/value pairs.
package com.obrinex.rxbase;

import com.obrinex.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Rx {
    private Rx() {
    }

    /**
     * keyValues alternate keys and values, e.g. "event_name", "x", "map", map.
     */
    public static void publish(String event, String tag, Object... keyValues) {
        Map<Object, Object> pairs = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            pairs.put(keyValues[i], keyValues[i + 1]);
        }
        Logger.d(tag, event + " " + pairs);
    }
}
