package io

import common.TitleText

/** A message dialog over the login screen. */
data class DialogState(val title: TitleText, val message: TitleText)
