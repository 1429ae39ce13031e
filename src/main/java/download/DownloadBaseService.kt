package download

import androidx.lifecycle.LifecycleService

/** A service with a lifecycle, so that it can observe its downloads' LiveData. */
open class DownloadBaseService : LifecycleService()
