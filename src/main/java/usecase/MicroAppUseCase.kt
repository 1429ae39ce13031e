package usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import model.MicroApp
import model.MicroAppId

/** Finds the micro apps stored on the device, each under files/microapps/<id>/index.html. */
class MicroAppUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    suspend fun getMicroApp(id: MicroAppId, forceDownload: Boolean): MicroApp? {
        val start = File(context.filesDir, "microapps/${id.value}/index.html")
        return if (start.isFile) MicroApp(id, start.toURI().toString()) else null
    }
}
