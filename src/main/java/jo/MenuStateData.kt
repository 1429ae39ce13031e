package jo

/** The quiz chosen in the menu, null while none is open; [attempt] tells apart each time one is chosen. */
data class MenuStateData(val quiz: AssessmentMenuViewData.Menu.Item?, val attempt: Int)
