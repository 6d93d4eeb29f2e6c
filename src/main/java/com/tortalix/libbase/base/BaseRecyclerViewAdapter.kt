/*
 * Builds each item's ViewBinding by reflection from the subclass's type argument.
 * onCreateViewHolder inflates the binding and stores it in the root view's tag. onBindViewHolder
 * reads it back from the tag and passes it, with the position, to bindView. context is set only
 * once the adapter is attached to a RecyclerView.
 */
package com.tortalix.libbase.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseRecyclerViewAdapter<V : ViewBinding> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context

    private fun initBinding(context: Context, group: ViewGroup?): V {
        // The subclass must extend this class directly with a concrete type, as in class A :
        // BaseRecyclerViewAdapter<ItemBinding>(), so that argument 0 is ItemBinding.
        val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        // Invokes the static inflate(LayoutInflater, ViewGroup, boolean) with attachToParent
        // false, because RecyclerView attaches item views itself.
        return (type as Class<V>).getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType).invoke(null, LayoutInflater.from(context), group, false) as V
    }

    abstract fun bindView(vb: V, p: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindView(holder.itemView.tag as V, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vb = initBinding(parent.context, parent)
        return object : RecyclerView.ViewHolder(vb.root.apply { tag = vb }) {}
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }
}
