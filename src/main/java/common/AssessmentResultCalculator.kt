/*
 * Computes a quiz's percent by integer division, which rounds down: 7 of 15 points gives 700 / 15
 * = 46, which fails. A pass needs 50, and a null score counts as 0.
 */
package common

import javax.inject.Inject

/** A quiz's score in percent of its points, and whether it is passed. */
class AssessmentResultCalculator @Inject constructor() {
    /** Null without points or with no points to reach. */
    fun score(points: Int?, max: Int?): Int? {
        if (points == null || max == null || max <= 0) return null
        return points * 100 / max
    }

    fun passed(points: Int?, max: Int?): Boolean = (score(points, max) ?: 0) >= PASS_SCORE

    private companion object {
        const val PASS_SCORE = 50
    }
}
