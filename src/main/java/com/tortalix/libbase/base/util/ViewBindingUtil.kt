/*
 * Inflates the ViewBinding named as a generic type argument on a class or any superclass, passing
 * a parent and attach flag; returns null when none is found.
 */
package com.tortalix.libbase.base.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

object ViewBindingUtil {
    /**
     * 以 clazz 泛型参数上的 ViewBinding 类型调用其静态 inflate(inflater, parent, attach); 没有时为 null
     */
    fun create(clazz: Class<*>, inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewBinding? {
        var current: Class<*>? = clazz
        while (current != null) {
            (current.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach { type ->
                if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                    // Looked up with a primitive boolean to match the generated three-argument
                    // inflate; the search starts at clazz, and the first match wins.
                    return type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                        .invoke(null, inflater, parent, attach) as ViewBinding
                }
            }
            current = current.superclass
        }
        return null
    }
}
