/*
 * A named piece of Compose UI; calling the widget like a function just draws its Content with the
 * given modifier.
 */
package ru.veldaren.event.threads.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface Widget {

    val name: String

    @Composable
    fun Content(modifier: Modifier)

    @Composable
    operator fun invoke(modifier: Modifier) {
        Content(modifier = modifier)
    }
}
