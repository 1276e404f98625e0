package unnamed

import com.google.gson.internal.ObjectConstructor
import io.reactivex.Observer

/** Makes a new instance each time (the JSON library's object constructor). */
typealias InstanceConstructor = ObjectConstructor<Any>

/** Receives the events (and the error) of a stream. */
typealias EventObserver = Observer<*>
