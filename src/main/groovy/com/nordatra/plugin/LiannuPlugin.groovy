/*
 * Registers a name-keyed container of LiannuExtension entries as the project's shootline
 * extension, then adds a shoot task of type LiannuTask to process them.
 */
package com.nordatra.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project

public class LiannuPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        def lines = project.container(LiannuExtension)

        //将LiannuExtension容器注册为扩展shootline，项目内的所有配置项都放入其中
        project.extensions.shootline = lines

        //自定义task
        project.task('shoot', type: LiannuTask)
    }
}
