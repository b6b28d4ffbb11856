/*
 * Posts params and package to the Pgyer upload API (v1), or to the pgyer.url system property.
 */
package com.nordatra.network.triggers

import groovy.json.JsonSlurper
import org.gradle.api.GradleException

class PgyerTrigger implements Trigger {

    Map<String, String> params

    /**
     * Only keeps the map reference; squeeze reads it afterwards, so adjust has to be called before
     * squeeze or params.each runs on null.
     */
    @Override
    def adjust(Map<String, String> params) {
        this.params = params
    }

    @Override
    def squeeze(String filePath) {
        File file = new File(filePath)
        String boundary = "----liannu${System.currentTimeMillis()}"
        // The endpoint comes from the pgyer.url system property and falls back to the public Pgyer
        // v1 upload URL, which lets tests redirect uploads to a local server.
        def connection = new URL(System.getProperty('pgyer.url', 'https://www.pgyer.com/apiv1/app/upload')).openConnection()
        connection.requestMethod = 'POST'
        connection.doOutput = true
        connection.setRequestProperty('Content-Type', "multipart/form-data; boundary=${boundary}")
        // The body is written in this order: one text part per param, then the file part's
        // headers, the raw file bytes, and finally the closing boundary ending in "--".
        connection.outputStream.withStream { out ->
            params.each { key, value ->
                out << "--${boundary}\r\nContent-Disposition: form-data; name=\"${key}\"\r\n\r\n${value}\r\n".getBytes('UTF-8')
            }
            out << ("--${boundary}\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n" +
                    'Content-Type: application/octet-stream\r\n\r\n').getBytes('UTF-8')
            out << file.bytes << "\r\n--${boundary}--\r\n".getBytes('UTF-8')
        }
        // Reading the response is what sends the request and waits for the reply; with
        // HttpURLConnection, an error status throws IOException here before any JSON is parsed.
        String answer = connection.inputStream.getText('UTF-8')
        println answer
        def result = new JsonSlurper().parseText(answer)
        // Any nonzero code, such as 1, fails the build with the server's message, while code 0
        // returns normally.
        if (result.code != 0) {
            throw new GradleException("Pgyer upload failed: ${result.message}")
        }
    }
}
