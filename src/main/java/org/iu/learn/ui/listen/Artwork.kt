package org.iu.learn.ui.listen

import android.net.Uri

/** The authority of AudioContentProvider, as the manifest declares it. */
const val ARTWORK_AUTHORITY = "com.sydero.audioartwork"

/** The content URI under which AudioContentProvider serves the image file at [path], or its default icon when there is none. */
fun artworkUri(path: String?): Uri = Uri.Builder().scheme("content").authority(ARTWORK_AUTHORITY).path(path.orEmpty()).build()
