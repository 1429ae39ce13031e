package org.iu.learn.ui

import androidx.compose.runtime.Composable

/** Placeholder until its issue joins the screen. */
@Composable
fun BookReaderScreen(bookCourseCode: String?, bookCycleId: String?, mainViewModel: MainViewModel) = PlaceholderScreen("Book reader")
