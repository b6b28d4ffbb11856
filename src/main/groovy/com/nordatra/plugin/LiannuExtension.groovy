/*
 * Holds one named shootline entry's settings: platform name, packaged file path, keys and publish
 * password.
 */
package com.nordatra.plugin

public class LiannuExtension {

    //标识平台类型

    final String name

    //打包后的完整路径
    String fileName

    //测试用户key
    String uKey

    //api_key
    String _api_key

    //发布密码
    String password

    LiannuExtension(String name) {
        this.name = name
    }
}
