/*
 * Checks navigation, routing and widgets on the example holder. Each test instance builds its own
 * holder, so every test starts from a stack holding only home. stack reads the nav scope's list
 * container, and render composes content in a small image scene with the holder provided.
 */
package ru.veldaren.event.threads

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import example.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import ru.veldaren.event.threads.navgraph.*
import ru.veldaren.event.threads.widget.createWidget
import ru.veldaren.event.threads.widget.widget

class EventThreadsTest {

    private val holder = exampleHolder()

    private val shown = mutableListOf<Any>()

    private fun stack() = holder.scopes.getValue("nav").get(List::class)!!.value.map { it as Pair<*, *> }

    /**
     * Each entry's first element is the Screen whose key names it.
     */
    private fun keys() = stack().map { (it.first as Screen).key }

    private fun render(content: @Composable () -> Unit) =
        ImageComposeScene(9, 9) { CompositionLocalProvider(localScope provides holder, content = content) }
            .apply { render() }

    /**
     * Carries the String param that DetailsScreen needs, so it can be pushed.
     */
    private val details = ToDetails(String::class to { "a" })

    @Test
    fun pushAddsANewScreenWithItsParams() {
        holder.emit(details)
        assertEquals(listOf("home", "details"), keys())
        assertEquals(details.params, stack().last().second)
    }

    @Test
    fun pushOfAnUnregisteredOrIncompleteDestinationThrowsAndKeepsTheStack() {
        assertFailsWith<IllegalStateException> { holder.emit(object : NavigationDestination("unknown") {}) }
        assertFailsWith<IllegalArgumentException> { holder.emit(ToDetails()) }
        assertEquals(listOf("home"), keys())
    }

    @Test
    fun popsDropTheTopRunButNeverTheRoot() {
        listOf(PopUp, details, details, details, PopUp, PopToScreen(null), ToHome).forEach(holder::emit)
        listOf(PopToScreen(DetailsScreen()), PopToScreen(HomeScreen())).forEach(holder::emit)
        assertEquals(listOf("home", "details", "home"), keys())
        listOf(PopUp, details, PopToScreen(DetailsScreen())).forEach(holder::emit)
        assertEquals(listOf("home"), keys())
    }

    @Test
    fun closedHolderChangesNothing() {
        // Closing shuts every scope's bus, so the push reaches no handler and the stack stays at
        // home.
        holder.close()
        holder.emit(details)
        assertEquals(listOf("home"), keys())
    }

    inner class Probe : Screen("probe") {
        /**
         * Inner so it can record into shown; its property name selects scope greeting.
         */
        val greeting by widget<String> { data, _ -> shown += data }
    }

    @Test
    fun widgetsShowTheScopeNamedAfterThem() {
        val probe = Probe()
        val title = createWidget<String>("title") { data, _ -> shown += data }
        render { probe.greeting(Modifier); title(Modifier) }
        assertEquals(listOf<Any>("Hello from scope greeting", "Event threads example"), shown)
    }

    @Test
    fun widgetShowsTheNewValueAfterAChangeAndThrowsWithoutContainer() {
        // The first render records the size 1; after the push, scene.render recomposes the changed
        // flow and records 2.
        val scene = render { scope("nav") { widget(List::class) { shown += it.size } } }
        holder.emit(details)
        scene.render()
        assertEquals(listOf<Any>(1, 2), shown)
        // The nav scope has no String container, so the widget throws while composing.
        assertFailsWith<IllegalStateException> { render { scope("nav") { widget(String::class) { } } } }
    }
}
