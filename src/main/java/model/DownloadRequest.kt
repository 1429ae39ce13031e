package model

/** A signed-in user's id. */
data class UserId(val id: String)

/** A micro app to download for a user; automatic when the app asked on its own. */
data class DownloadRequest(val microAppId: MicroAppId, val userId: UserId, val isAutomatic: Boolean)
