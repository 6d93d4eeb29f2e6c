/*
 * LayoutInflater factory that swaps stock widgets for the translating subclasses and then
 * translates the text and hints left untranslated. For each tag, onCreateView first maps the name
 * through translateViewMap and then tries createViewFromTag. If that gives nothing, it builds the
 * full class name. Both paths load the class and create it through a (Context, AttributeSet)
 * constructor. The constructors are kept in a static cache shared by every factory instance. The
 * new view then goes to translate.
 */
package com.tortalix.libbase.base.lanuage

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import java.lang.reflect.Constructor

//为LayoutInflater设置Factory，在解析xml控件的同时，解析自定控件
class TranslateFactory : LayoutInflater.Factory2 {

    companion object {
        /**
         * Keyed by fully qualified class name. Only lookups that succeed are stored, so a name
         * that fails is loaded again on each attempt.
         */
        private val mConstructorMap = HashMap<String, Constructor<out View>>()
        /**
         * Maps a tag name to the replacement class name. Tags that are not listed are created as
         * written.
         */
        private val translateViewMap = mapOf(
            //扩展其他的控件
            "com.google.android.material.button.MaterialButton" to CustomMaterialButton::class.java.name,
            "androidx.appcompat.widget.Toolbar" to CustomToolbar::class.java.name
        )
        private val mConstructorSignature = arrayOf<Class<*>>(
            Context::class.java, AttributeSet::class.java
        )
    }

    /**
     * A failed lookup leaves constructor null, and the `!!` then throws inside the try. That error
     * and any failure in newInstance both come out as a null view.
     */
    private fun createView(name: String, context: Context, attrs: AttributeSet): View? {
        val constructor = findConstructor(context, name)
        return try {
            constructor!!.newInstance(context, attrs)
        } catch (e: Throwable) {
            null
        }
    }

    private fun createViewFromTag(name: String, context: Context, attrs: AttributeSet): View? {
        // Names with a dot are full class names, so they are left to the caller's createView
        // fallback.
        if (-1 != name.indexOf('.')) {
            return null
        }
        if ("Button" == name) {
            return createView(CustomButton::class.java.name, context, attrs)
        }
        // Only the exact tag TextView becomes a plain CustomTextView.
        if ("TextView" == name) {
            return createView(CustomTextView::class.java.name, context, attrs)
        }
        // Bare tags are tried with each prefix in turn. For example, "View" first fails as
        // android.widget.View and then succeeds as android.view.View.
        val prefixes = arrayOf("android.widget.", "android.view.", "android.webkit.")
        var view: View? = null
        for (prefix in prefixes) {
            view = createView("$prefix$name", context, attrs)
            if (view != null) {
                break
            }
        }
        return view
    }

    private fun findConstructor(context: Context, name: String): Constructor<out View>? {
        var constructor = mConstructorMap[name]
        // On a cache miss the class is loaded with the context's class loader. Any loading or
        // lookup error leaves the result null.
        if (constructor == null) {
            try {
                val clazz = context.classLoader.loadClass(name).asSubclass(View::class.java)
                constructor = clazz.getConstructor(*mConstructorSignature)
                mConstructorMap[name] = constructor
            } catch (ignored: Throwable) {
            }
        }
        return constructor
    }

    @SuppressLint("SetTextI18n")
    private fun translate(view: View, attrs: AttributeSet) {
        // The custom branches come before the TextView branch because those buttons are TextView
        // subclasses, and their own setText has already translated the text. CustomTextView and
        // CustomButton only need their hint translated. The empty branches keep the button and
        // toolbar from reaching the generic branch.
        when (view) {
            is CustomTextView -> {
                view.hint = view.hint?.let { TranslateUtil.translateText(it) }
                return
            }

            is CustomMaterialButton -> {
                // 文本已在自身的setText中翻译
            }

            is CustomButton -> {
                view.hint = view.hint?.let {
                    TranslateUtil.translateText(it)
                }
                return
            }

            is CustomToolbar -> {
                // 标题已在自身的setTitle中翻译
            }

            is TextView -> {
                // Plain TextView subclasses have no translating setText, so their inflated text
                // and hint are translated here after construction.
                view.text = view.text?.let { TranslateUtil.translateText(it) }
                view.hint = view.hint?.let {
                    TranslateUtil.translateText(it)
                }
                return
            }
        }
    }

    //该方法对应LayoutInflater的tryCreateView方法，tryCreateView则会在一定条件下调用该方法
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // Creation is handled only in the four-argument overload.
        return null
    }

    //视图创建的对外接口，先用translateViewMap替换类名，再按标签名创建，失败则按完整类名创建
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        // Mapped names contain a dot, so createViewFromTag returns null for them and createView
        // builds them.
        var view = createViewFromTag(translateViewMap[name] ?: name, context, attrs)
        if (view == null) {
            view = createView(translateViewMap[name] ?: name, context, attrs)
        }
        view?.let {
            translate(it, attrs)
        }
        return view
    }
}
