/*
 * Builds an embedded navigation scope on a ScopeHolderBuilder, holding a graph resource, a stack
 * of screen and parameter pairs seeded from an observable, and three event threads that rewrite
 * that stack. Push events append a screen looked up by the event's class, PopUp removes the top
 * entry and PopToScreen trims trailing entries. The first destination is emitted through the
 * scope's emitters.
 */
package ru.veldaren.event.threads.navgraph

import kotlin.reflect.KClass

import ru.veldaren.event.threads.EventThread
import ru.veldaren.event.threads.EventType
import ru.veldaren.event.threads.scopeholder.ScopeHolderBuilder

inline fun <reified PUSH: NavigationDestination> ScopeHolderBuilder.navGraph(
    name: String,
    first: PUSH,
    noinline builder: NavGraphBuilder<PUSH>.()->Unit,
) {
    consume(PUSH::class, name)
    scopeEmbedded(name) {
        config { }
        val navGraph by resource { NavGraphBuilder<PUSH>().apply(builder).build() }
        val screens by observable { emptyList<Pair<Screen, Map<KClass<out Any>, () -> Any>>>() }
        emitters { emit(first) }
        val stack by datacontainer(screens())
        threads {

            object: EventThread<PUSH>() {
                init {
                    // Subscribes to the push type here, and close removes that same subscription.
                    eventBus(PUSH::class){this}
                }

                override fun close() {
                    eventBus.unsubscribe(PUSH::class)
                }

            }(EventType.modification) {
                if (it is PUSH) {
                    val stackVal = stack.value
                    // Screens are keyed by the event's concrete class, so a subtype of PUSH with
                    // no registered screen throws IllegalStateException from error.
                    val screen = navGraph()().screens[it::class]?.invoke()
                        ?: error("Missing screen with name ${it.name}")
                    screen.checkParams(it.params)
                    // Builds a new list, so update receives a new value instead of a mutated one.
                    val newStack = stackVal + (screen to it.params)
                    stack.update { newStack }
                }
            }

            object : EventThread<PopUp>() {
                init {
                    eventBus(PopUp::class) { this }
                }

                override fun close() {
                    eventBus.unsubscribe(PopUp::class)
                }

            }(EventType.modification) {
                if (it is PopUp) {
                    val stackVal = stack.value
                    // Never pops the last entry: a stack of three becomes two, but a stack of one
                    // stays one.
                    val newStack = if (stackVal.count() > 1) stackVal.dropLast(1)
                        else stackVal
                    stack.update { newStack }
                }
            }

            object : EventThread<PopToScreen>() {
                init {
                    eventBus(PopToScreen::class) { this }
                }

                override fun close() {
                    eventBus.unsubscribe(PopToScreen::class)
                }

            }(EventType.modification) {
                if (it is PopToScreen) {
                    val stackVal = stack.value
                    // A null target behaves like PopUp, keeping at least one entry.
                    val newStack = if (it.screen == null)
                            if (stackVal.count() > 1) stackVal.dropLast(1)
                            else stackVal
                        // drops trailing entries of the target screen unless it is the root screen
                        else stackVal.dropLastWhile { entry ->
                            entry.first.key == it.screen.key && stackVal.first().first.key != it.screen.key
                        }
                    stack.update { newStack }
                }
            }
        }
    }
}
