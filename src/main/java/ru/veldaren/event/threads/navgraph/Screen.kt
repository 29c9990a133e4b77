/*
 * Lets a screen declare the classes it needs and check them before a push, and builds named
 * widgets as delegated properties. Reading a property backed by widget gives a Widget named after
 * that property unless a name is given. Its Content draws inside scope(widgetName) and passes the
 * data of type T found there, with the caller's modifier, to the content lambda.
 */
package ru.veldaren.event.threads.navgraph

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import ru.veldaren.event.threads.scope
import ru.veldaren.event.threads.widget.Widget
import ru.veldaren.event.threads.widget.widget

// Screens with the same key are the same screen; a push to it must give each of params.
abstract class Screen(val key: String, private vararg val params: KClass<out Any>) {

    /**
     * Fails with IllegalArgumentException at the first declared class missing from the map's keys;
     * extra keys are ignored, and a screen with no params always passes.
     */
    fun checkParams(params: Map<KClass<out Any>, () -> Any>) {
        this.params.forEach { require(it in params) { "Missing param ${it.simpleName} for screen $key" } }
    }
}

inline fun <reified T : Any> widget(
    name: String? = null,
    noinline content: @Composable (data: T, modifier: Modifier) -> Unit
): ReadOnlyProperty<Any?, Widget> {

    return object : ReadOnlyProperty<Any?, Widget> {

        override fun getValue(
            thisRef: Any?,
            property: KProperty<*>
        ): Widget {
            // For example, `val header by widget<Foo> { ... }` with no name gives a widget named
            // "header".
            val widgetName = name ?: property.name
            // A new Widget object is built on every read of the property.
            return object : Widget {

                override val name: String = widgetName

                @Composable
                override fun Content(modifier: Modifier) {

                    scope(widgetName) {

                        widget(clazz = T::class, content = {

                            content(it, modifier)
                        })
                    }
                }
            }
        }
    }
}
