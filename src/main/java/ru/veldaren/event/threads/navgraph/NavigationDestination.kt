/*
 * Destinations carry a name and parameter factories keyed by class; PopUp and PopToScreen are pop
 * events.
 */
package ru.veldaren.event.threads.navgraph

import kotlin.reflect.KClass

abstract class NavigationDestination(
    val name: String,
    val params: Map<KClass<out Any>, () -> Any> = emptyMap(),
)

object PopUp

class PopToScreen(val screen: Screen?)
