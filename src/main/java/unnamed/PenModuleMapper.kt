package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.json.Json

class PenModuleMapper(private val source: KClass<*>) : (Json) -> Any? {
    /**
     * Feeds the class through the format's serializers module (getContextual), and the result may
     * be null.
     */
    override fun invoke(module: Json): Any? {
        return module.serializersModule.getContextual(source)
    }
}
