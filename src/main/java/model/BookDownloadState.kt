package model

/** Whether a book is on the device. */
data class BookDownloadState(val isDownloaded: Boolean)
