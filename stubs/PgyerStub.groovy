/*
 * Stand-in for the Pgyer upload API (v1) at http://127.0.0.1:PORT/apiv1/app/upload; arg: PORT
 */
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import java.security.MessageDigest

def server = HttpServer.create(new InetSocketAddress('127.0.0.1', args[0] as int), 0)
server.createContext('/apiv1/app/upload') { exchange ->
    String boundary = exchange.requestHeaders.getFirst('Content-Type').split('boundary=')[1]
    String body = new String(exchange.requestBody.bytes, 'ISO-8859-1')
    Map fields = [:], file = null
    body.split("--${boundary}").each { part ->
        def name = part =~ /name="([^"]*)"(; filename="([^"]*)")?/
        if (!name.find()) {
            return
        }
        byte[] value = part.substring(part.indexOf('\r\n\r\n') + 4, part.length() - 2).getBytes('ISO-8859-1')
        if (name.group(3)) {
            file = [name: name.group(3), size: value.length, md5: MessageDigest.getInstance('MD5').digest(value).encodeHex().toString()]
        } else {
            fields[name.group(1)] = new String(value, 'UTF-8')
        }
    }
    Map answer = !fields._api_key ? [code: 1001, message: '_api_key is missing'] :
            !file ? [code: 1002, message: 'file is missing'] : [code: 0, message: '', data: [fields: fields, file: file]]
    exchange.sendResponseHeaders(200, 0)
    exchange.responseBody.withStream { it << JsonOutput.toJson(answer).getBytes('UTF-8') }
}
server.start()
println "listening on ${args[0]}"
