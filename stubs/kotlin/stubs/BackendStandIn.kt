// Stand-in for the app's backend, which can't be had here: a small server on 127.0.0.1 that serves
// the endpoints of network.BackendApi from the data files under stubs/data and the web content
// under stubs/web (micro apps, each also as its offline bundle, a zip made from its folder, and the
// settings pages), keeps what clients post, and hands sign-in to SignInStandIn.
// The student's endpoints answer only tokens the sign-in stand-in issued, all with the same data:
// data/student-context.json (course progress is a fraction from 0 to 1), data/last-positions.json
// (the course codes with a last reading position), data/feedback-questions.json and
// data/program-families.json.
// A course's details, videos and book (with its audio cycles and downloadable content) are
// data/courses/<code>/details.json, videos.json, book.json, data/books/<sourceId>/audios.json and
// web/books/<sourceId>/<file>; a course or book without its file answers 404. The videos' files
// are web/videos/<id>.mp4, placeholder bytes that download but don't play.
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
            path == "/student/context" -> signedIn(request) { data("student-context.json", path) }
            path.startsWith("/student/courses/") && path.endsWith("/last-position") -> signedIn(request) {
                val code = path.removePrefix("/student/courses/").removeSuffix("/last-position")
                if (code in lastPositions()) json(200, """{"courseCode":"$code"}""") else notFound(path)
            }
            path == "/feedback/questions" -> signedIn(request) { data("feedback-questions.json", path) }
            path == "/feedback/program-families" -> signedIn(request) { data("program-families.json", path) }
            request.method == "POST" && path.matches(Regex("/users/[^/]+/feedback")) -> signedIn(request) {
                MockResponse().setResponseCode(201)
            }
            path.startsWith("/microapps/") && path.endsWith("/properties") -> microAppProperties(path)
            path.startsWith("/microapps/") && path.endsWith("/offline.zip") -> offlineBundle(path)?.let { zip ->
                MockResponse().setHeader("Content-Type", "application/zip").setBody(Buffer().write(zip))
            } ?: notFound(path)
            path.matches(Regex("/courses/[^/]+/(details|videos|book)")) -> signedIn(request) {
                val (code, name) = path.removePrefix("/courses/").split("/")
                data("courses/$code/$name.json", path)
            }
            path.matches(Regex("/books/[^/]+/audios")) -> signedIn(request) {
                data("books/${path.split("/")[2]}/audios.json", path)
            }
            path.startsWith("/videos/") -> file("web$path")?.let { video ->
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(video.readBytes()))
            } ?: notFound(path)
            path.startsWith("/microapps/") || path.startsWith("/pages/") || path.startsWith("/books/") -> file("web$path")?.let { page ->
                MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(Buffer().write(page.readBytes()))
            } ?: notFound(path)
            else -> notFound(path)
        }
    }

    private fun signedIn(request: RecordedRequest, answer: () -> MockResponse): MockResponse =
        if (signIn.isSignedIn(request)) answer() else json(401, """{"statusCode":401,"error":"Unauthorized","message":"not signed in"}""")

    private fun data(name: String, path: String): MockResponse = file("data/$name")?.let { json(200, it.readText()) } ?: notFound(path)

    private fun lastPositions(): List<String> = file("data/last-positions.json")?.let {
        Moshi.Builder().build().adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java)).fromJson(it.readText())
    }.orEmpty()

    /** GET microapps/<id>/properties: where the micro app's offline bundle is, and its hash. */
    private fun microAppProperties(path: String): MockResponse {
        val bundle = offlineBundle(path.replace("/properties", "/offline.zip")) ?: return notFound(path)
        val hash = MessageDigest.getInstance("SHA-256").digest(bundle).joinToString("") { "%02x".format(it) }
        val zipPath = path.removePrefix("/").replace("/properties", "/offline.zip")
        return json(200, """{"offline":{"hash":"$hash","zipPath":"$zipPath"}}""")
    }

    /** The files of web/microapps/<id>/ zipped, paths relative to that folder. */
    private fun offlineBundle(path: String): ByteArray? {
        val folder = roots.map { File(it, "web" + path.removeSuffix("/offline.zip")) }.firstOrNull { it.isDirectory } ?: return null
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(folder).invariantSeparatorsPath))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun file(name: String): File? = roots.map { File(it, name) }.firstOrNull { it.isFile }

    private fun notFound(path: String) = json(404, """{"statusCode":404,"error":"Not Found","message":"$path"}""")

    companion object {
        /** The port of R.string.backend_base_url. */
        const val PORT = 8089
    }
}
