// Stand-in for Cobblemon's event observables: listeners subscribe with a priority and are called in order on emit.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.Cancelable
import java.util.function.Consumer

class EventObservable<T> {
    private class Listener<T>(val priority: Priority, val order: Int, val handler: Consumer<T>)

    private val listeners = mutableListOf<Listener<T>>()

    @JvmOverloads
    fun subscribe(priority: Priority = Priority.NORMAL, handler: Consumer<T>): Consumer<T> {
        synchronized(listeners) {
            listeners.add(Listener(priority, listeners.size, handler))
            listeners.sortWith(compareBy<Listener<T>> { it.priority.ordinal }.thenBy { it.order })
        }
        return handler
    }

    /** Calls every listener in priority order; a canceled event is not passed to later listeners. */
    fun emit(event: T) {
        val snapshot = synchronized(listeners) { listeners.toList() }
        for (listener in snapshot) {
            if (event is Cancelable && event.isCanceled) return
            listener.handler.accept(event)
        }
    }
}
