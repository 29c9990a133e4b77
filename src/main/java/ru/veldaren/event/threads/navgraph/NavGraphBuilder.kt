/*
 * Collects one screen factory per destination class; build returns a function that wraps them in a
 * NavGraph.
 */
package ru.veldaren.event.threads.navgraph

import kotlin.reflect.KClass

class NavGraph(val screens: Map<KClass<out Any>, () -> Screen>)

class NavGraphBuilder<PUSH : NavigationDestination> {

    private val screens = mutableMapOf<KClass<out Any>, () -> Screen>()

    fun screen(destination: KClass<out PUSH>, factory: () -> Screen) {
        screens[destination] = factory
    }

    /**
     * The graph shares the builder's map rather than copying it.
     */
    fun build(): () -> NavGraph = { NavGraph(screens) }
}
