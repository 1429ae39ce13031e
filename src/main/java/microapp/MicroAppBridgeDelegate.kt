/*
 * Connects a micro app in a WebView with the app. postMessage parses each JSON message from the
 * page and records it in the state flow. It then either answers the message here through
 * MicroAppServices or emits it to messages(). A message that is not an API message is tried as the
 * page's introduction, which stores the page's name and starts the welcome reply. Every outgoing
 * message goes through Messenger, which pushes a window.postMessage call onto the web command
 * queue.
 */
package microapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import common.WebCommandQueue
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import model.MicroAppId
import org.iu.learn.ui.microapp.common.model.HostPropertiesData
import org.iu.learn.ui.microapp.common.model.IUConnectingSuccessPayloadData
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessage
import org.iu.learn.ui.microapp.common.model.MicroAppApiMessageData
import org.iu.learn.ui.microapp.common.model.MicroAppInitialMessageData
import org.iu.learn.ui.microapp.common.model.ReadStoredDataPayloadData
import org.iu.learn.ui.microapp.common.model.StoreDataPayloadData
import org.iu.learn.ui.microapp.common.model.TrackEventData

/**
 * Speaks the micro-app protocol. The page calls postMessage(prefix, json) with a [MicroAppApiMessageData]
 * (or, first, a [MicroAppInitialMessageData] naming itself); the app's answers go out through [messenger]
 * as JavaScript for the WebView, `window.postMessage(json)`. The host answers the introduction with its
 * properties and the features it supports, and answers those features' requests itself ([FEATURES]);
 * [messages] carries the rest to the view model.
 */
class MicroAppBridgeDelegate @Inject constructor(
    moshi: Moshi,
    val messenger: Messenger,
    private val services: MicroAppServices,
) : MicroAppBridge {
    /**
     * Replies and emits to messages() are launched here, and this class never cancels the scope.
     */
    var scope: CoroutineScope = MainScope()
    /**
     * There is no replay, so a message emitted while nothing collects messages() is lost. With a
     * collector, up to 64 undelivered messages are buffered before emit suspends.
     */
    private val incoming = MutableSharedFlow<MicroAppApiMessage>(extraBufferCapacity = 64)
    private val messageAdapter = moshi.adapter(MicroAppApiMessageData::class.java)
    private val initialAdapter = moshi.adapter(MicroAppInitialMessageData::class.java)
    private val stringAdapter = moshi.adapter(String::class.java)
    private val connectingAdapter = moshi.adapter(IUConnectingSuccessPayloadData::class.java)
    private val propertiesAdapter = moshi.adapter(HostPropertiesData::class.java)
    private val storeAdapter = moshi.adapter(StoreDataPayloadData::class.java)
    private val readAdapter = moshi.adapter(ReadStoredDataPayloadData::class.java)
    private val trackAdapter = moshi.adapter(TrackEventData::class.java)
    /**
     * name stays null until the introduction arrives. lastMessage records every API message,
     * whether it is answered here or not.
     */
    private val mutableState = MutableStateFlow(MicroAppState())
    val state: StateFlow<MicroAppState> = mutableState

    fun messages(): Flow<MicroAppApiMessage> = incoming

    /** Where the micro app [id] starts. */
    suspend fun startUrl(id: MicroAppId): String = services.startUrl(id)

    /**
     * Parsing is tried in order: first as an API message, then as an introduction. A payload that
     * is neither is dropped without a reply. The command argument is never read.
     */
    override fun postMessage(command: String, payload: String) {
        val data = runCatching { messageAdapter.fromJson(payload) }.getOrNull()
        if (data == null) {
            val initial = runCatching { initialAdapter.fromJson(payload) }.getOrNull() ?: return
            // The name is stored before welcome runs, so later requests store and read data under
            // it.
            mutableState.value = mutableState.value.copy(name = initial.payload.clientName)
            scope.launch { welcome(initial.topic) }
            return
        }
        // A payload that is a JSON string reaches the app as the string itself.
        val payloadText = data.payload?.let { raw -> if (raw.trimStart().startsWith('"')) stringAdapter.fromJson(raw) else raw }
        // Only the type "request" maps to 1. "response" and any other text map to 0, and such
        // messages are never answered here.
        val message = MicroAppApiMessage(data.topic, if (data.type == REQUEST) 1 else 0, payloadText, data.id)
        mutableState.value = mutableState.value.copy(lastMessage = message)
        // A request goes to answer first. Requests it declines, and all non-requests, are emitted
        // to messages().
        scope.launch { if (message.type != 1 || !answer(message)) incoming.emit(message) }
    }

    /** Answers the micro app's introduction: the host's properties and the features it answers. */
    private suspend fun welcome(topic: String) {
        // The host properties go in as a JSON string inside the connecting payload, together with
        // FEATURES, so the page learns which requests the host answers.
        val connected = IUConnectingSuccessPayloadData(propertiesAdapter.toJson(services.hostProperties()), FEATURES)
        messenger.outgoing.send(MicroAppApiMessage(topic, 0, connectingAdapter.toJson(connected)))
    }

    /**
     * Answers a request for one of [FEATURES], under the same topic and id; data is kept per micro app
     * (the name it introduced itself with). A request whose payload does not fit is logged and not
     * answered. False for the requests left to the view model.
     */
    private suspend fun answer(request: MicroAppApiMessage): Boolean {
        // A topic outside FEATURES is left for the view model.
        if (request.command !in FEATURES) return false
        // Before an introduction the name is empty, so a key "draft" is stored as "/draft".
        val app = mutableState.value.name.orEmpty()
        try {
            // The reply payload is the host properties as JSON for HOST_PROPERTIES, and null after
            // STORE_DATA and TRACK_EVENT. For READ_STORED_DATA it is the key and value, or null
            // when nothing is stored under the key.
            val payload = when (request.command) {
                HOST_PROPERTIES -> propertiesAdapter.toJson(services.hostProperties())
                STORE_DATA -> parse(storeAdapter, request).let { services.store(app, it.key, it.value); null }
                READ_STORED_DATA -> parse(readAdapter, request).key.let { key ->
                    services.read(app, key)?.let { storeAdapter.toJson(StoreDataPayloadData(key, it)) }
                }
                else -> parse(trackAdapter, request).let { services.track(app, it); null }
            }
            // The reply keeps the request's topic and id, so the page can match it to its request.
            messenger.outgoing.send(MicroAppApiMessage(request.command, 0, payload, request.id))
        } catch (e: JsonDataException) {
            // A missing or mistyped payload ends here: it is logged and gets no reply.
            AppLogger.log("micro app $app: ${request.command} not answered: ${e.message}")
        } catch (e: IOException) {
            AppLogger.log("micro app $app: ${request.command} not answered: ${e.message}")
        }
        // The result is true even after a failure, so a failed FEATURES request never reaches
        // messages().
        return true
    }

    /**
     * A null payload, or JSON that parses to null, becomes a JsonDataException, so answer handles
     * it like a payload of the wrong shape.
     */
    private fun <T> parse(adapter: JsonAdapter<T>, request: MicroAppApiMessage): T =
        request.payload?.let { adapter.fromJson(it) } ?: throw JsonDataException("no payload")

    override fun sendMessage(message: MicroAppApiMessage) {
        messenger.outgoing.send(message)
    }

    override fun state(): StateFlow<MicroAppState> = state

    /** Turns the app's messages into JavaScript for the page. */
    class Messenger @Inject constructor(moshi: Moshi, val queue: WebCommandQueue) {
        private val adapter = moshi.adapter(MicroAppApiMessageData::class.java)
        /**
         * outgoing is the Messenger itself, so messenger.outgoing.send is the same call as
         * messenger.send.
         */
        val outgoing = this

        fun send(message: MicroAppApiMessage) {
            // Type 1 goes out as "request" and every other type as "response". An empty id is
            // replaced by a random UUID, so every outgoing message carries an id.
            val data = MicroAppApiMessageData(
                type = if (message.type == 1) REQUEST else RESPONSE,
                id = message.id.ifEmpty { UUID.randomUUID().toString() },
                topic = message.command,
                payload = message.payload,
            )
            // The JSON is inlined as a JavaScript object literal argument, as in
            // window.postMessage({...}, '*').
            queue.push("window.postMessage(${adapter.toJson(data)}, '*');")
        }
    }

    /**
     * FEATURES is both announced in welcome and dispatched in answer. A new topic needs its own
     * branch in answer, because the else branch treats every unmatched topic as TRACK_EVENT.
     */
    private companion object {
        const val REQUEST = "request"
        const val RESPONSE = "response"
        const val HOST_PROPERTIES = "HOST_PROPERTIES"
        const val STORE_DATA = "STORE_DATA"
        const val READ_STORED_DATA = "READ_STORED_DATA"
        const val TRACK_EVENT = "TRACK_EVENT"
        val FEATURES = listOf(HOST_PROPERTIES, STORE_DATA, READ_STORED_DATA, TRACK_EVENT)
    }
}
