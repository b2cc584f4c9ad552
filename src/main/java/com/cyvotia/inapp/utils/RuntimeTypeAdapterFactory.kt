/*
 * A Gson factory: registerSubtype fills a label-to-class map, create builds one adapter per read
 * of baseType that picks the subtype's delegate adapter by label, and writing looks up the label
 * from the value's class.
 */
package com.cyvotia.inapp.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads a JSON object as the subtype of baseType whose label its typeFieldName field holds. The
 * field stays in the object, so a property of that name is read too. A missing or unregistered
 * label is a JsonParseException.
 */
class RuntimeTypeAdapterFactory<T : Any> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String
) : TypeAdapterFactory {
    /**
     * Registering a label again replaces its class.
     */
    private val labelToSubtype = LinkedHashMap<String, Class<out T>>()

    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        labelToSubtype[label] = type
        return this
    }

    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Only the exact base type is handled, so the subtypes get their own adapters and reading
        // does not loop back here.
        if (type.rawType != baseType) return null
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        // getDelegateAdapter skips this factory and returns the adapter Gson would use for each
        // subtype on its own.
        val delegates = labelToSubtype.mapValues { gson.getDelegateAdapter(this, TypeToken.get(it.value)) }
        // If two labels name one class, associate keeps the later label for writing.
        val labels: Map<Class<*>, String> = labelToSubtype.entries.associate { it.value to it.key }

        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R? {
                val element = elementAdapter.read(reader)
                // A JSON null reads as null.
                if (element == null || element.isJsonNull) return null
                // A non-object element makes asJsonObject throw before the label is read.
                val label = element.asJsonObject.get(typeFieldName)?.asString
                    ?: throw JsonParseException("No $typeFieldName in $element")
                val delegate = delegates[label]
                    ?: throw JsonParseException("Unregistered $typeFieldName '$label' of ${baseType.simpleName}")
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(element) as R
            }

            override fun write(writer: JsonWriter, value: R?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                // The lookup uses the exact runtime class, so a subclass of a registered subtype
                // is not found.
                val label = labels[value.javaClass]
                    ?: throw JsonParseException("Unregistered subtype ${value.javaClass.name}")
                @Suppress("UNCHECKED_CAST")
                val json = (delegates.getValue(label) as TypeAdapter<Any>).toJsonTree(value).asJsonObject
                // addProperty replaces any same-named field the delegate wrote, so the written
                // label is always the registered one.
                json.addProperty(typeFieldName, label)
                elementAdapter.write(writer, json)
            }
        }.nullSafe()
    }

    companion object {
        fun <T : Any> of(baseType: Class<T>, typeFieldName: String): RuntimeTypeAdapterFactory<T> {
            return RuntimeTypeAdapterFactory(baseType, typeFieldName)
        }
    }
}
