/*
 * Gradle task that builds request parameters for each shootline entry and hands them, with the
 * packaged file path, to a Trigger chosen by the entry's name. The environment comes from the
 * envir project property and defaults to sit. The constructor makes the task depend on the
 * matching assemble…Release task, so the package is built first. An envir value other than the
 * three known ones adds no dependency.
 */
package com.nordatra.plugin

import com.nordatra.network.triggers.Trigger
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

/**
 * 对每个shootline配置执行对应Trigger的task
 */
public class LiannuTask extends DefaultTask {

    final String ENVIR_SIT = 'sit'
    final String ENVIR_PRODUCT_PRE = 'productpre'
    final String ENVIR_PRODUCT = 'product'

    LiannuTask() {

        def envir
        if (project.hasProperty('envir')) {
            envir = project.property('envir')
        } else {
            envir = ENVIR_SIT
        }

        setupDepends(envir)
    }

    @TaskAction
    def startup() {

        def envir
        if (project.hasProperty('envir')) {
            envir = project.property('envir')
        } else {
            envir = ENVIR_SIT
        }

        def shootline = getProject().getExtensions().getByName("shootline")
        shootline.each { line ->
            Trigger trigger = TriggerFactory.getTrigger(line.name)
            trigger.adjust(initParams(line, envir))
            trigger.squeeze(line.fileName)
        }
    }

    def setupDepends(String envir) {
        if (envir == ENVIR_SIT) {
            return dependsOn('assembleSitRelease')
        }

        if (envir == ENVIR_PRODUCT_PRE) {
            return dependsOn('assembleProductpreRelease')
        }

        if (envir == ENVIR_PRODUCT) {
            return dependsOn('assembleProductRelease')
        }
    }

    /**
     * _api_key and uKey are added only when non-empty. productpre adds the password, and product
     * adds the public-publish flag and the release-note text. For example, envir=product with only
     * _api_key set gives three entries.
     */
    def initParams(LiannuExtension extension, String envir) {
        Map<String, String> params = new HashMap<String, String>()
        if (extension._api_key) {
            params.put("_api_key", extension._api_key)
        }

        if (extension.uKey) {
            params.put("uKey", extension.uKey)
        }

        if (envir == ENVIR_PRODUCT_PRE) {
            params.put("password", extension.password)
        }

        if (envir == ENVIR_PRODUCT) {
            params.put("isPublishToPublic", '1')
            params.put("updateDescription", getUpdateDesc())
        }

        return params
    }

    def getUpdateDesc() {
        // Resolved against the project directory; getText throws if the file is missing.
        File targetFile = project.file("ReleaseNote.txt")
        return targetFile.getText("UTF-8")
    }
}
