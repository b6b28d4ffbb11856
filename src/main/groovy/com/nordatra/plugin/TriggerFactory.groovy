/*
 * Maps a platform name to a Trigger by reflection: "abc" becomes
 * com.nordatra.network.triggers.AbcTrigger, created through its no-arg constructor.
 */
package com.nordatra.plugin

import com.nordatra.network.triggers.Trigger

class TriggerFactory {

    private TriggerFactory() {
    }

    static Trigger getTrigger(String name) {
        String clzName = "com.nordatra.network.triggers.${name.capitalize()}Trigger"
        return Class.forName(clzName).newInstance()
    }
}
