package model

/** The areas of competence, each with its books, or why they could not be loaded. */
data class ProgressResult(val result: network.Result<Map<String, List<ReadingItem>>>)
