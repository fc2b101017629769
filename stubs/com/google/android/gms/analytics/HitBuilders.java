// Stand-in for Google Analytics' HitBuilders: a hit is the map of its parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        protected final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            // The hit type goes under the key "type" here, where the real HitBuilders uses the
            // "&t" parameter key.
            mHit.put("type", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class EventBuilder extends ScreenViewBuilder {

        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            // Category and action are stored under "category" and "action" here, not the real
            // library's "&ec" and "&ea" keys.
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }
    }
}
