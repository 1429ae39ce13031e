package org.iu.learn.ui

import androidx.compose.runtime.Composable

/** Placeholder until its issue joins the screen. */
@Composable
fun ExampleScreen() = PlaceholderScreen("Design components")
