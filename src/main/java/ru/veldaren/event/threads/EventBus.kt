/*
 * Maps event classes to thread factories; emit calls the handler of every thread whose class
 * matches the event, and close closes every registered thread.
 */
package ru.veldaren.event.threads

import kotlin.reflect.KClass

class EventBus : AutoCloseable {

    private val threads = mutableMapOf<KClass<*>, () -> EventThread<*>>()

    operator fun invoke(clazz: KClass<*>, thread: () -> EventThread<*>) {
        // Registering a class again replaces its factory.
        threads[clazz] = thread
    }

    fun unsubscribe(clazz: KClass<*>) {
        threads.remove(clazz)
    }

    fun emit(event: Any) {
        threads.filterKeys { it.isInstance(event) }.values.forEach { it().handler(event) }
    }

    // Copied first: a thread's close() unsubscribes it.
    override fun close() {
        threads.values.toList().forEach { it().close() }
    }
}
