// Stand-in for the app's backend, which can't be had here: a small server on 127.0.0.1 that serves
// the endpoints of network.BackendApi from the data files under stubs/data and the web content
// under stubs/web, keeps what clients post, and hands sign-in to SignInStandIn.
package stubs

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** [roots] are searched in order for data/<name> and web/<path>; the first one holding a file wins. */
class BackendStandIn(private vararg val roots: File = arrayOf(File("stubs"))) {
    val signIn = SignInStandIn()
    private val server = MockWebServer()

    /** What clients posted, as (path, body). */
    val posts = CopyOnWriteArrayList<Pair<String, String>>()

    /** Starts serving on 127.0.0.1; [dispatcher] may wrap [answer]. */
    fun start(port: Int = PORT, dispatcher: Dispatcher = standIn): BackendStandIn {
        server.dispatcher = dispatcher
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = server.shutdown()

    private val standIn = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answer(request)
    }

    fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        if (path.startsWith("/auth/")) return signIn.answer(request, path)
        if (request.method == "POST") posts += path to request.body.readUtf8()
        return when {
            path == "/config/force-update" -> file("data/force-update.json")?.let { json(200, it.readText()) }
                ?: MockResponse().setResponseCode(204)
            path.startsWith("/microapps/") -> file("web$path")?.let { page ->
                MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(Buffer().write(page.readBytes()))
            } ?: notFound(path)
            else -> notFound(path)
        }
    }

    private fun file(name: String): File? = roots.map { File(it, name) }.firstOrNull { it.isFile }

    private fun notFound(path: String) = json(404, """{"statusCode":404,"error":"Not Found","message":"$path"}""")

    companion object {
        /** The port of R.string.backend_base_url. */
        const val PORT = 8089
    }
}
