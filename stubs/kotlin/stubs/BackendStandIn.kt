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
// web/books/<sourceId>/<file> (a book page gets web/books/renderer.js inside it); a course or book
// without its file answers 404. The videos' files
// are web/videos/<id>.mp4, small playable videos with an English subtitle track that
// tools/make_videos.py writes. The video delivery's HLS streams of single videos
// (/videos/p/<id>/format/applehttp/.../flavorParamIds/<ids>/<file>, from a player URL
// /videos/p/<id>/format/url/...) are web/videos/hls/<id>/<file>: a low and a high rendition and an
// English subtitle rendition. The audio cycles' files, audio/<cycleId>.wav, are made here: silence
// as long as the cycle's duration in its audios.json (8 kHz, 8-bit mono PCM), which plays.
// Discovery: data/reading-list.json (the reading list of every user), data/books/<source id>.json
// (the books Discovery offers, by their source ids, which are course codes) and
// data/book-texts/<source id>.json (each book's units with their cycles' texts and keywords, its
// quiz questions and videos): the search searches them, case-insensitively, wrapping what it found
// in the request's highlight tag. Each Discovery book's content to download is the book page
// web/books/discovery/index.html.
// A book's self-check quizzes are in the folder its assessmentZipUrl names, web/books/<sourceId>/quizzes/
// (config.json lists them, quiz.html is the quiz page); it keeps the quiz states users post to
// users/<id>/quizzes/<quizId>.
// Anchors in books (bookmarks, highlights, notes, reading positions): POST
// users/<id>/books/<source id>/anchors takes a user's changed anchors and deleted anchor ids for a
// book and answers all the anchors it keeps for them, in memory, starting with none.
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
        val body = request.body.readUtf8()
        if (request.method == "POST") posts += path to body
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
            request.method == "POST" && path.matches(Regex("/users/[^/]+/quizzes/[^/]+")) -> signedIn(request) {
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
            path.matches(Regex("/audio/[^/]+\\.wav")) -> cycleDuration(path.removePrefix("/audio/").removeSuffix(".wav"))?.let { seconds ->
                MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(silentWav(seconds)))
            } ?: notFound(path)
            path.startsWith("/videos/p/") -> Regex("/videos/p/([^/]+)/.*/flavorParamIds/[^/]+/([^/]+)").matchEntire(path)
                ?.let { match -> file("web/videos/hls/${match.groupValues[1]}/${match.groupValues[2]}") }
                ?.let { part -> MockResponse().setHeader("Content-Type", hlsType(part.name)).setBody(Buffer().write(part.readBytes())) }
                ?: notFound(path)
            path.startsWith("/videos/") -> file("web$path")?.let { video ->
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(video.readBytes()))
            } ?: notFound(path)
            request.method == "POST" && path.matches(Regex("/users/[^/]+/books/[^/]+/anchors")) -> signedIn(request) {
                json(200, syncAnchors(path, body))
            }
            path.matches(Regex("/users/[^/]+/reading-list")) -> signedIn(request) { data("reading-list.json", path) }
            path == "/discovery/books" -> signedIn(request) { json(200, bookIds().joinToString(",", "[", "]") { file("data/books/$it.json")!!.readText() }) }
            request.method == "POST" && path == "/discovery/search" -> signedIn(request) { json(200, search(body)) }
            path.matches(Regex("/books/[^/]+")) -> signedIn(request) { data("books/${path.removePrefix("/books/")}.json", path) }
            path.startsWith("/microapps/") || path.startsWith("/pages/") || path.startsWith("/books/") -> file("web$path")?.let { page ->
                // A book page carries the shared renderer script (web/books/renderer.js) inside it.
                val bytes = if (path.matches(Regex("/books/[^/]+/index.html"))) page.readText().replace(RENDERER_TAG, "<script>\n${file("web/books/renderer.js")!!.readText()}</script>").toByteArray() else page.readBytes()
                MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(Buffer().write(bytes))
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

    /** The duration in seconds of the audio cycle [cycleId] in the audios.json of any book. */
    private fun cycleDuration(cycleId: String): Int? =
        roots.flatMap { File(it, "data/books").listFiles().orEmpty().filter { it.isDirectory } }.mapNotNull { File(it, "audios.json").takeIf(File::isFile) }
            .firstNotNullOfOrNull { Regex("\"cycleId\": *\"${Regex.escape(cycleId)}\"[^}]*\"duration\": *(\\d+)").find(it.readText())?.groupValues?.get(1)?.toInt() }

    /** A WAV file of [seconds] of silence: 8 kHz, 8-bit mono PCM, whose silence is the value 128. */
    private fun silentWav(seconds: Int): ByteArray {
        val rate = 8000
        val size = rate * seconds
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(size)
        return header.array() + ByteArray(size) { 128.toByte() }
    }

    /** The source ids of the books under data/books of every root. */
    private fun bookIds(): List<String> =
        roots.flatMap { File(it, "data/books").listFiles().orEmpty().filter { it.name.endsWith(".json") } }.map { it.name.removeSuffix(".json") }.distinct().sorted()

    /**
     * Searches the books' texts for the request's searchTerm: cycles whose title or text holds it,
     * keywords and quiz questions that hold it, and videos whose name does, each kind only when its
     * filter asks for it: at most limit keywords and books of passages or of questions, and at most
     * videoLimit videos.
     */
    @Suppress("UNCHECKED_CAST")
    private fun search(body: String): String {
        val request = anyAdapter.fromJson(body) as Map<String, Any?>
        val term = (request["searchTerm"] as String).trim()
        val tag = request["highlightTag"] as String
        val limit = (request["limit"] as Double).toInt()
        val filters = request["filters"] as Map<String, Any?>
        val match = Regex(Regex.escape(term), RegexOption.IGNORE_CASE)
        fun highlight(text: String) = match.replace(text) { "<$tag>${it.value}</$tag>" }
        val cycles = mutableListOf<Map<String, Any?>>()
        val keywords = mutableListOf<Map<String, Any?>>()
        val questions = mutableListOf<Map<String, Any?>>()
        val videos = mutableListOf<Map<String, Any?>>()
        for (id in bookIds()) {
            val book = anyAdapter.fromJson(file("data/books/$id.json")!!.readText()) as Map<String, Any?>
            val texts = anyAdapter.fromJson(file("data/book-texts/$id.json")?.readText() ?: continue) as Map<String, Any?>
            val title = book["title"]
            val found = mapOf("bookTitle" to title, "contentId" to book["contentId"], "lang" to book["bookLanguage"], "sourceId" to id)
            val units = texts["units"] as List<Map<String, Any?>>
            val cycleHits = units.flatMap { unit ->
                (unit["cycles"] as List<Map<String, Any?>>).filter { match.containsMatchIn("${it["title"]} ${it["content"]}") }.map { cycle ->
                    val content = cycle["content"] as String
                    val cycleTitle = cycle["title"] as String
                    mapOf(
                        "areaOfCompetence" to book["areaOfCompetence"], "bookTitle" to title, "content" to content, "cycleId" to cycle["cycleId"],
                        "highlights" to mapOf(
                            "content" to listOf(content).filter(match::containsMatchIn).map(::highlight),
                            "title" to listOf(cycleTitle).filter(match::containsMatchIn).map(::highlight),
                        ),
                        "sourceId" to id, "unitId" to unit["unitId"],
                    )
                }
            }
            if (cycleHits.isNotEmpty()) cycles += found + ("data" to cycleHits)
            keywords += units.flatMap { it["cycles"] as List<Map<String, Any?>> }.flatMap { cycle ->
                (cycle["keywords"] as List<String>).filter(match::containsMatchIn).map { keyword ->
                    mapOf("contentId" to book["contentId"], "cycleId" to cycle["cycleId"], "keyword" to keyword, "sourceId" to id)
                }
            }
            val questionHits = (texts["questions"] as List<Map<String, Any?>>).filter { match.containsMatchIn(it["statement"] as String) }
                .map { it + mapOf("bookTitle" to title, "sourceId" to id) }
            if (questionHits.isNotEmpty()) questions += found + ("data" to questionHits)
            videos += (texts["videos"] as List<Map<String, Any?>>).filter { match.containsMatchIn(it["name"] as String) }
        }
        fun <T> wanted(kind: String, results: List<T>, max: Int) = if (filters[kind] == true) results.take(max) else emptyList()
        val result = mapOf(
            "elasticResults" to mapOf(
                "cycleResults" to wanted("cycleResults", cycles, limit),
                "keywordResults" to wanted("keywordResults", keywords, limit),
                "questionResults" to wanted("questionResults", questions, limit),
            ),
            "videoResults" to wanted("videoResults", videos, (request["videoLimit"] as Double).toInt()),
        )
        return anyAdapter.toJson(result)
    }

    private val anyAdapter = Moshi.Builder().build().adapter(Any::class.java)

    /** The anchors kept per users/<id>/books/<source id>, by anchor id. */
    private val anchors = mutableMapOf<String, LinkedHashMap<String, Any?>>()

    /** Takes the request's anchors in place of those with the same id, drops the deleted ones, answers the rest. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun syncAnchors(path: String, body: String): String {
        val request = anyAdapter.fromJson(body) as Map<String, Any?>
        val kept = anchors.getOrPut(path) { LinkedHashMap() }
        (request["anchors"] as List<Map<String, Any?>>? ?: emptyList()).forEach { kept[it["id"] as String] = it }
        (request["deleted"] as List<String>? ?: emptyList()).forEach { kept.remove(it) }
        return anyAdapter.toJson(kept.values.toList())
    }

    private fun hlsType(name: String) = when (name.substringAfterLast('.')) {
        "m3u8" -> "application/vnd.apple.mpegurl"
        "vtt" -> "text/vtt"
        else -> "video/mp4"
    }

    private fun file(name: String): File? = roots.map { File(it, name) }.firstOrNull { it.isFile }

    private fun notFound(path: String) = json(404, """{"statusCode":404,"error":"Not Found","message":"$path"}""")

    companion object {
        /** The port of R.string.backend_base_url. */
        const val PORT = 8089

        /** Where a book page names the shared renderer script. */
        private const val RENDERER_TAG = "<script src=\"renderer.js\"></script>"
    }
}
