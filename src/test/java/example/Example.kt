/*
 * Builds a sample holder with a nav scope and two String scopes, then shows it in a desktop
 * window: a title, and a widget over the nav scope's stack that shows the top screen, the stack
 * size and clickable texts that emit push and pop events through the holder.
 */
package example

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.singleWindowApplication
import kotlin.reflect.KClass
import ru.veldaren.event.threads.localScope
import ru.veldaren.event.threads.navgraph.*
import ru.veldaren.event.threads.scope
import ru.veldaren.event.threads.scopeholder.scopeHolder
import ru.veldaren.event.threads.widget.createWidget
import ru.veldaren.event.threads.widget.widget

object ToHome : NavigationDestination("home")

class ToDetails(vararg params: Pair<KClass<out Any>, () -> Any>) : NavigationDestination("details", mapOf(*params))

class HomeScreen : Screen("home") {

    /**
     * Named after its property, it shows the String container of scope greeting.
     */
    val greeting by widget<String> { data, modifier -> BasicText(data, modifier) }
}

class DetailsScreen : Screen("details", String::class)

val title = createWidget<String>("title") { data, modifier -> BasicText(data, modifier) }

fun exampleHolder() = scopeHolder {
    navGraph<NavigationDestination>("nav", ToHome) {
        screen(ToHome::class) { HomeScreen() }
        screen(ToDetails::class) { DetailsScreen() }
    }
    // Inferred as String, the type that greeting's widget looks up.
    scopeEmbedded("greeting") { datacontainer("Hello from scope greeting") }
    scopeEmbedded("title") { datacontainer("Event threads example") }
}

fun main() {
    val holder = exampleHolder()
    singleWindowApplication(title = "Event threads") {
        CompositionLocalProvider(localScope provides holder) {
            Column {
                title(Modifier)
                scope("nav") {
                    widget(List::class) { stack ->
                        val (screen, params) = stack.last() as Pair<*, *>
                        if (screen is HomeScreen) screen.greeting(Modifier)
                        else BasicText("Details of ${((params as Map<*, *>)[String::class] as Function0<*>)()}")
                        BasicText("Stack size: ${stack.size}")
                        // stack is the list shown when composed, so the pushed text counts the
                        // entries visible at the click.
                        BasicText("Push details", Modifier.clickable { holder.emit(ToDetails(String::class to { "item ${stack.size}" })) })
                        BasicText("Pop up", Modifier.clickable { holder.emit(PopUp) })
                        BasicText("Pop to details", Modifier.clickable { holder.emit(PopToScreen(DetailsScreen())) })
                    }
                }
            }
        }
    }
}
