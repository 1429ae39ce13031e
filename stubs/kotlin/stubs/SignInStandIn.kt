// Stand-in for the sign-in (OpenID Connect) service, which can't be had here: it issues a token to
// whoever signs in with a user name, and tells who a token belongs to.
package stubs

import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class SignInStandIn {
    private val userNames = ConcurrentHashMap<String, String>()

    /** Answers POST auth/token (form field username) and GET auth/user (Authorization: Bearer token). */
    fun answer(request: RecordedRequest, path: String): MockResponse = when (path) {
        "/auth/token" -> issueToken(request.body.readUtf8())
        "/auth/user" -> user(request.getHeader("Authorization")?.removePrefix("Bearer "))
        else -> json(404, """{"statusCode":404,"error":"Not Found","message":"$path"}""")
    }

    private fun issueToken(form: String): MockResponse {
        val userName = form.split("&").map { it.split("=", limit = 2) }
            .firstOrNull { it[0] == "username" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }?.trim()
        if (userName.isNullOrEmpty()) return json(400, """{"statusCode":400,"error":"Bad Request","message":"user name missing"}""")
        val token = UUID.randomUUID().toString()
        userNames[token] = userName
        val expiresAt = System.currentTimeMillis() + 3_600_000
        // Unlike an OpenID Connect provider, this stub ignores every form field but username,
        // including grant_type, and its id_token is a bare account id rather than a signed JWT;
        // the token also never expires here, whatever expires_at says.
        return json(200, """{"token_type":"Bearer","access_token":"$token","id_token":"${accountId(userName)}","scope":"openid","expires_at":$expiresAt}""")
    }

    private fun user(token: String?): MockResponse {
        val userName = token?.let { userNames[it] }
            ?: return json(401, """{"statusCode":401,"error":"Unauthorized","message":"unknown token"}""")
        val first = userName.substringBefore(' ').replaceFirstChar { it.uppercase() }
        val last = userName.substringAfter(' ', "").replaceFirstChar { it.uppercase() }
        val full = listOf(first, last).filter { it.isNotEmpty() }.joinToString(" ")
        return json(200, """{"accountId":"${accountId(userName)}","email":"${userName.replace(' ', '.')}@example.org","firstName":"$first","lastName":"$last","fullName":"$full"}""")
    }

    /** Takes [token] as issued to [userName] in an earlier run, as a stored session holds it. */
    fun remember(token: String, userName: String) {
        userNames[token] = userName
    }

    /** Whether a request carries a token this service issued. */
    fun isSignedIn(request: RecordedRequest): Boolean =
        request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { userNames.containsKey(it) } == true

    private fun accountId(userName: String) = "u-" + userName.lowercase().replace(' ', '-')
}

internal fun json(code: Int, body: String): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
