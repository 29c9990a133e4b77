/*
 * An event thread holds one handler, which invoke replaces and the bus calls on emit.
 */
package ru.veldaren.event.threads

enum class EventType { modification }

abstract class EventThread<T : Any> : AutoCloseable {

    internal var handler: (Any) -> Unit = {}

    operator fun invoke(type: EventType, handler: (Any) -> Unit) {
        this.handler = handler
    }
}
