/*
 * The holder is the root scope: it keeps named scopes and, for each event class, the name of the
 * scope that consumes it. scopeHolder fills both through the builder, then runs every scope's
 * emitters once in insertion order; close closes every scope's bus.
 */
package ru.veldaren.event.threads.scopeholder

import kotlin.reflect.KClass
import ru.veldaren.event.threads.Scope

class ScopeHolder : Scope(null), AutoCloseable {

    internal val scopes = mutableMapOf<String, Scope>()

    internal val consumers = mutableMapOf<KClass<*>, String>()

    // Goes to the scope that consumes the event's class, else to every scope.
    override fun emit(event: Any) {
        // With several matching classes the first added wins, e.g. a superclass consumed before
        // its subclass.
        val consumer = consumers.entries.firstOrNull { it.key.isInstance(event) }
        (consumer?.let { listOf(scopes.getValue(it.value)) } ?: scopes.values).forEach { it.eventBus.emit(event) }
    }

    override fun close() {
        scopes.values.forEach { it.eventBus.close() }
    }
}

class ScopeHolderBuilder(private val holder: ScopeHolder) {

    fun consume(clazz: KClass<*>, name: String) {
        holder.consumers[clazz] = name
    }

    fun scopeEmbedded(name: String, block: Scope.() -> Unit) {
        holder.scopes[name] = Scope(holder).apply(block)
    }
}

fun scopeHolder(block: ScopeHolderBuilder.() -> Unit): ScopeHolder {
    val holder = ScopeHolder()
    ScopeHolderBuilder(holder).block()
    holder.scopes.values.forEach { scope -> scope.emitters.forEach { it() } }
    return holder
}
