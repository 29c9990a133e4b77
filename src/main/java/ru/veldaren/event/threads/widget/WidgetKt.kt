/*
 * Draws composables from data kept in the current scope. createWidget wraps a block as a named
 * Widget that runs inside scope(name). widget looks up the source for a class and hands its latest
 * value to the content.
 */
@file:JvmName("WidgetKt")

package ru.veldaren.event.threads.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import kotlin.reflect.KClass
import ru.veldaren.event.threads.localScope
import ru.veldaren.event.threads.scope

inline fun <reified T : Any> createWidget(
    name: String,
    noinline block: @Composable (T, Modifier) -> Unit
): Widget {
    val widgetName = name
    return object : Widget {
        override val name: String = widgetName

        @Composable
        override fun Content(modifier: Modifier) {
            scope(name = widgetName) {
                // The modifier given to Content reaches the block unchanged, together with the
                // looked-up data.
                widget(clazz = T::class, content = { t ->
                    block(t, modifier)
                })
            }
        }
    }
}

@Composable
fun <T : Any> widget(
    clazz: KClass<T>,
    content: @Composable (T) -> Unit
) {
    val scope = localScope.current

    // Throws IllegalStateException, naming the class, when the scope has nothing for clazz.
    val datacontainer =
        checkNotNull(scope.get(clazz)?.collectAsState()) {
            "Container with name: ${clazz.simpleName} was missing."
        }

    // Reading the collected state here makes the content recompose whenever a new value arrives.
    content(datacontainer.value)
}
