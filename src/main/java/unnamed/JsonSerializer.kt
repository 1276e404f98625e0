package unnamed

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer

/** JSON encoding of the values the app keeps in its preferences (kotlinx.serialization Json). */
class JsonSerializer(private val json: Json) {

    /** The serializers the encoder knows. */
    class Settings(val module: SerializersModule)

    val settings = Settings(json.serializersModule)

    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    fun <T> decode(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)

    companion object {
        @JvmField
        val instance = JsonSerializer(Json)
    }
}

/** Finds the serializer of a class; null values encode as JSON null. */
object SerializerLookup {
    @JvmStatic
    fun serializerFor(module: SerializersModule, type: Type): KSerializer<Any?> = module.serializer(type).nullable

    @JvmStatic
    fun serializer(module: SerializersModule, kClass: KClass<*>): KSerializer<Any?> = serializerFor(module, kClass.java)
}

/** The JVM type of a class, for SerializerLookup. */
object ClassRefs {
    @JvmStatic
    fun typeOf(cls: Class<*>): Type = cls
}

/** The Kotlin class of a Java class. */
object ReflectionBridge {
    @JvmStatic
    fun <T : Any> kotlinClass(cls: Class<T>): KClass<T> = cls.kotlin
}
