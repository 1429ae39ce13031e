package model

/** The signed-in user. */
data class User(val id: String, val name: String?, val username: String?, val token: String?)
