package org.iu.learn.ui.microapp.common.model

/** A micro-app message as the app handles it: [type] is 1 for a request and 0 for a response. */
data class MicroAppApiMessage(val command: String, val type: Int, val payload: String?, val id: String = "")
