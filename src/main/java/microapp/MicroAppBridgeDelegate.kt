package microapp

import com.squareup.moshi.Moshi
import common.WebCommandQueue
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessageData
import org.iu.learn.ui.microapp.common.model.MicroAppInitialMessageData

/**
 * Speaks the micro-app protocol. The page calls postMessage(prefix, json) with a [MicroAppApiMessageData]
 * (or, first, a [MicroAppInitialMessageData] naming itself); the app's answers go out through [messenger]
 * as JavaScript for the WebView, `window.postMessage(json)`.
 */
class MicroAppBridgeDelegate @Inject constructor(moshi: Moshi, val messenger: Messenger) : MicroAppBridge {
    var scope: CoroutineScope = MainScope()
    private val incoming = MutableSharedFlow<MicroAppApiMessage>(extraBufferCapacity = 64)
    private val messageAdapter = moshi.adapter(MicroAppApiMessageData::class.java)
    private val initialAdapter = moshi.adapter(MicroAppInitialMessageData::class.java)
    private val stringAdapter = moshi.adapter(String::class.java)
    private val mutableState = MutableStateFlow(MicroAppState())
    val state: StateFlow<MicroAppState> = mutableState

    fun messages(): Flow<MicroAppApiMessage> = incoming

    override fun postMessage(command: String, payload: String) {
        val data = runCatching { messageAdapter.fromJson(payload) }.getOrNull()
        if (data == null) {
            val initial = runCatching { initialAdapter.fromJson(payload) }.getOrNull() ?: return
            mutableState.value = mutableState.value.copy(name = initial.payload.clientName)
            return
        }
        // A payload that is a JSON string reaches the app as the string itself.
        val payloadText = data.payload?.let { raw -> if (raw.trimStart().startsWith('"')) stringAdapter.fromJson(raw) else raw }
        val message = MicroAppApiMessage(data.topic, if (data.type == REQUEST) 1 else 0, payloadText, data.id)
        mutableState.value = mutableState.value.copy(lastMessage = message)
        scope.launch { incoming.emit(message) }
    }

    override fun sendMessage(message: MicroAppApiMessage) {
        messenger.outgoing.send(message)
    }

    override fun state(): StateFlow<MicroAppState> = state

    /** Turns the app's messages into JavaScript for the page. */
    class Messenger @Inject constructor(moshi: Moshi, val queue: WebCommandQueue) {
        private val adapter = moshi.adapter(MicroAppApiMessageData::class.java)
        val outgoing = this

        fun send(message: MicroAppApiMessage) {
            val data = MicroAppApiMessageData(
                type = if (message.type == 1) REQUEST else RESPONSE,
                id = message.id.ifEmpty { UUID.randomUUID().toString() },
                topic = message.command,
                payload = message.payload,
            )
            queue.push("window.postMessage(${adapter.toJson(data)}, '*');")
        }
    }

    private companion object {
        const val REQUEST = "request"
        const val RESPONSE = "response"
    }
}
