/*
 * Keeps the single player view pair as a singleton, so the media service and the video screens
 * draw into the same surface. inflate builds a ConstraintLayout root with a TextureView tied to
 * all four edges, records both and returns them. Calling it again replaces the stored pair.
 */
package playback

import android.content.Context
import android.view.TextureView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import javax.inject.Inject
import javax.inject.Singleton

/** The one view the player draws video into, shared by the media service and the video screens. */
@Singleton
class ExoPlayerViewHolder @Inject constructor() {
    var rootView: View? = null
    var textureView: TextureView? = null

    /**
     * Creates a new root and texture view and keeps both. The texture view fills the root; an
     * aspect ratio set on its constraint layout params fits it inside.
     */
    fun inflate(context: Context): Pair<View, TextureView> {
        val texture = TextureView(context).apply {
            // Each texture view gets a fresh generated id, since ConstraintLayout resolves
            // constraints by view id.
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        val root = ConstraintLayout(context).apply { addView(texture) }
        rootView = root
        textureView = texture
        return root to texture
    }
}
