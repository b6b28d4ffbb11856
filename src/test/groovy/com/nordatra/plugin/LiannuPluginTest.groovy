/*
 * Tests the liannu Gradle plugin on throwaway ProjectBuilder projects, setting ext.envir before
 * the plugin is applied. They check that the shoot task's dependency follows the envir and that
 * initParams picks fields per environment. They also check that startup posts a multipart upload
 * to a local HttpServer whose reply code the test switches. The pgyer.url system property
 * redirects the upload and stays set for the rest of the JVM.
 */
package com.nordatra.plugin

import com.sun.net.httpserver.HttpServer
import org.gradle.api.GradleException
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Test

import static org.junit.Assert.assertThrows

class LiannuPluginTest {

    def project(String envir) {
        def project = ProjectBuilder.builder().build()
        // A null or empty envir is left unset; the first test expects that case to depend on
        // assembleSitRelease.
        if (envir) {
            project.ext.envir = envir
        }
        project.apply plugin: 'com.nordatra.liannu'
        return project
    }

    @Test
    void shootDependsOnTheEnvirsAssemble() {
        // The null key needs parentheses in a map literal, and an unknown envir such as other gets
        // no dependency at all.
        [(null): ['assembleSitRelease'], productpre: ['assembleProductpreRelease'],
         product: ['assembleProductRelease'], other: []].each { envir, depends ->
            assert project(envir).tasks.shoot.dependsOn as List == depends
        }
    }

    @Test
    void initParamsFollowsTheEnvir() {
        def shoot = project(null).tasks.shoot
        def line = new LiannuExtension('pgyer')
        line.uKey = 'u'
        assert shoot.initParams(line, 'sit') == [uKey: 'u']
        line.with { _api_key = 'k'; uKey = ''; password = 'p' }
        // For productpre the empty uKey is dropped, leaving only _api_key and password.
        assert shoot.initParams(line, 'productpre') == [_api_key: 'k', password: 'p']
        shoot.project.file('ReleaseNote.txt').text = 'note'
        // For product, password is dropped, isPublishToPublic becomes '1' and ReleaseNote.txt is
        // read into updateDescription.
        assert shoot.initParams(line, 'product') == [_api_key: 'k', isPublishToPublic: '1', updateDescription: 'note']
    }

    @Test
    void shootUploadsEachEntry() {
        String received
        int code = 0
        def server = HttpServer.create(new InetSocketAddress('127.0.0.1', 0), 0)
        server.createContext('/') { exchange ->
            received = new String(exchange.requestBody.bytes, 'ISO-8859-1')
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.withStream { it << '{"code":' + code + ',"message":"refused"}' }
        }
        server.start()
        System.setProperty('pgyer.url', "http://127.0.0.1:${server.address.port}/")
        def project = project('productpre')
        project.file('app.apk').bytes = [0, 1, -1] as byte[]
        project.shootline { pgyer { fileName = project.file('app.apk').path; uKey = 'u'; _api_key = 'k'; password = 'p' } }
        project.tasks.shoot.startup()
        [_api_key: 'k', uKey: 'u', password: 'p'].each { assert received.contains("name=\"$it.key\"\r\n\r\n$it.value\r\n") }
        assert received.contains('filename="app.apk"') && received.contains('\r\n\r\n\u0000\u0001\u00ff\r\n')
        // The next reply carries code 1, so the trigger throws with the reply's 'refused' message.
        code = 1
        assert assertThrows(GradleException) { project.tasks.shoot.startup() }.message.contains('refused')
        server.stop(0)
        // Startup with an entry named nosuch is expected to throw ClassNotFoundException.
        project.shootline.create('nosuch')
        assertThrows(ClassNotFoundException) { project.tasks.shoot.startup() }
    }
}
