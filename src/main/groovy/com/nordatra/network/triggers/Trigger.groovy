/*
 * A platform's upload: adjust takes the params, squeeze sends the package.
 */
package com.nordatra.network.triggers

interface Trigger {

    def adjust(Map<String, String> params)

    def squeeze(String filePath)
}
