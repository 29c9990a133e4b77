/*
 * Scopes hold an event bus, state containers keyed by class and emitter blocks that the holder
 * runs once after building. Emit always forwards to the holder, which routes the event. The scope
 * composable makes a named scope current for its content, and DataContainer wraps a state flow
 * that update changes atomically.
 */
package ru.veldaren.event.threads

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import ru.veldaren.event.threads.scopeholder.ScopeHolder

val localScope = staticCompositionLocalOf<Scope> { error("No scope was provided.") }

@Composable
fun scope(name: String, content: @Composable () -> Unit) {
    // Names are looked up in the holder, so a nested scope call still finds a sibling scope; an
    // unknown name makes getValue throw.
    val scope = localScope.current.holder.scopes.getValue(name)
    CompositionLocalProvider(localScope provides scope, content = content)
}

class DataContainer<T>(initial: T) {

    val flow = MutableStateFlow(initial)

    val value: T get() = flow.value

    fun update(block: (T) -> T) = flow.update(block)
}

open class Scope(holder: ScopeHolder?) {

    // The holder, the root scope, passes null.
    val holder: ScopeHolder = holder ?: this as ScopeHolder

    val eventBus = EventBus()

    @PublishedApi
    internal val containers = mutableMapOf<KClass<*>, DataContainer<*>>()

    internal val emitters = mutableListOf<() -> Unit>()

    fun config(block: Scope.() -> Unit) = block()

    // The value is made on the first call and kept.
    fun <T> resource(block: () -> T): Lazy<() -> T> = lazyOf(lazy(block)::value)

    // The value is computed anew on each call.
    fun <T> observable(block: () -> T): Lazy<() -> T> = lazyOf(block)

    fun emitters(block: () -> Unit) {
        emitters += block
    }

    open fun emit(event: Any) = holder.emit(event)

    inline fun <reified T : Any> datacontainer(initial: T): Lazy<DataContainer<T>> {
        val container = DataContainer(initial)
        // A second container of the same class replaces the first for get.
        containers[T::class] = container
        return lazyOf(container)
    }

    fun threads(block: () -> Unit) = block()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(clazz: KClass<T>): StateFlow<T>? = containers[clazz]?.flow as StateFlow<T>?
}
