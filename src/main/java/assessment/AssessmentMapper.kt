package assessment

import javax.inject.Inject

/** The quiz's mapper; the quiz needs none of its own members yet. */
class AssessmentMapper @Inject constructor()
