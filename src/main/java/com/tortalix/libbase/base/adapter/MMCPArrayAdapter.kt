package com.tortalix.libbase.base.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import java.util.Locale
import kotlin.jvm.JvmOverloads

/**
 * BaseAdapter that binds each item's text to a TextView. Once filter() has been called, it also
 * colours the first case-insensitive match of the filter text red.
 */
open class MMCPArrayAdapter<T> private constructor(
    private val context: Context,
    @LayoutRes resource: Int,
    @IdRes textViewResourceId: Int,
    objects: MutableList<T>,
    objsFromResources: Boolean,
) : BaseAdapter(), Filterable {

    /**
     * With a field id of 0, the whole item layout must itself be a TextView.
     */
    constructor(context: Context, @LayoutRes resource: Int, objects: MutableList<T>) : this(context, resource, 0, objects)

    @JvmOverloads
    constructor(context: Context, @LayoutRes resource: Int, @IdRes textViewResourceId: Int, objects: MutableList<T>) : this(context, resource, textViewResourceId, objects, false)

    /**
     * Lock used to modify the content of [mObjects]. Any write operation
     * performed on the array should be synchronized on this lock. This lock is also
     * used by the filter (see [getFilter]) to make a synchronized
     * copy of the original array of data.
     */
    private val mLock = Any()

    // A copy of the original mObjects array, initialized from and then used instead as soon as
    // the mFilter ArrayFilter is used. mObjects will then only contain the filtered values.
    private var mOriginalValues: ArrayList<T>? = null
    private var mFilterText: String? = null
    private val mInflater: LayoutInflater

    /**
     * Indicates whether or not [notifyDataSetChanged] must be called whenever
     * [clear] is called.
     */
    private var mNotifyOnChange = true
    private var mDropDownInflater: LayoutInflater? = null
    private var mDropDownResource = 0
    private val mResource: Int
    private var mObjects: MutableList<T>

    /**
     * Whether the contents of [mObjects] came from resources.
     */
    private var mObjectsFromResources = false

    /**
     * The field in the custom layouts from which values should be taken.
     */
    private var mFieldId = 0

    private var mFilter: ArrayFilter? = null

    init {
        mInflater = LayoutInflater.from(context)
        mDropDownResource = resource
        mResource = resource
        mObjects = objects
        mObjectsFromResources = objsFromResources
        mFieldId = textViewResourceId
    }

    /**
     * Every change notification leaves mNotifyOnChange set, so the next clear() notifies again.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        mNotifyOnChange = true
    }

    /**
     * Removes all elements from the list, the original values while a filter is active.
     */
    fun clear() {
        // While a filter is active, only the unfiltered snapshot is emptied. The shown filtered
        // list keeps its items until the next filter run replaces it.
        synchronized(mLock) {
            val originalValues = mOriginalValues
            if (originalValues != null) {
                originalValues.clear()
            } else {
                mObjects.clear()
            }
            mObjectsFromResources = false
        }
        if (mNotifyOnChange) notifyDataSetChanged()
    }

    /**
     * Filters the items by the given text and highlights it in the shown items.
     *
     * @param filterText The text to filter and highlight.
     */
    fun filter(filterText: String) {
        // Stored before filtering starts so that views bound after the results arrive use the same
        // text for highlighting.
        mFilterText = filterText
        filter.filter(filterText)
    }

    override fun getCount(): Int {
        return mObjects.size
    }

    override fun getItem(position: Int): T {
        return mObjects[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(mInflater, position, convertView, parent, mResource)
    }

    /**
     * Reuses convertView when given. Otherwise it inflates the layout without attaching it to
     * parent, as adapters must.
     */
    private fun createViewFromResource(inflater: LayoutInflater, position: Int, convertView: View?, parent: ViewGroup, resource: Int): View {
        val view: TextView
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false)
        }
        try {
            // A cast failure on the root view is reported as IllegalStateException. A missing
            // field id throws RuntimeException with the resource name.
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                view = convertView as TextView
            } else {
                //  Otherwise, find the TextView field within the layout
                view = convertView.findViewById<TextView>(mFieldId) ?: throw RuntimeException("Failed to find view with ID "
                            + context.resources.getResourceName(mFieldId)
                            + " in item layout")
            }
        } catch (e: ClassCastException) {
            throw IllegalStateException(
                "ArrayAdapter requires the resource ID to be a TextView", e)
        }
        val item = getItem(position)
        // CharSequence items keep their own spans under the highlight. Other items are shown
        // through toString().
        if (item is CharSequence) {
            view.text = getHighlightText(item)
        } else {
            view.text = getHighlightText(item.toString())
        }
        return convertView
    }

    /**
     * Only the first match is coloured. Example: filter "ab" on "xAbyab" gives start 1 and colours
     * "Ab" at 1..3. With no filter text set, the input comes back unchanged.
     */
    private fun getHighlightText(text: CharSequence): CharSequence {
        if (mFilterText != null) {
            val highlighted = SpannableStringBuilder(text)
            val start = text.indexOf(mFilterText!!, ignoreCase = true)
            if (start >= 0) {
                highlighted.setSpan(ForegroundColorSpan(Color.RED), start, start + mFilterText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return highlighted
        }
        return text
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Uses the drop-down inflater when set, else the item inflater. The drop-down resource
        // starts out equal to the item resource.
        return createViewFromResource(mDropDownInflater ?: mInflater, position, convertView, parent, mDropDownResource)
    }

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a text. Each item that does not contain the supplied text
     * is removed from the list.</p>
     */
    inner class ArrayFilter : Filter() {
        /**
         * Runs on the Filter's worker thread. The first run copies mObjects into mOriginalValues,
         * and every later run works from that copy, so items filtered out earlier can return. An
         * empty prefix returns a copy of all original items.
         */
        override fun performFiltering(prefix: CharSequence): FilterResults {
            val results = FilterResults()
            if (mOriginalValues == null) {
                synchronized(mLock) { mOriginalValues = ArrayList(mObjects) }
            }
            if (prefix.isEmpty()) {
                synchronized(mLock) {
                    val list = ArrayList(mOriginalValues!!)
                    results.values = list
                    results.count = list.size
                }
            } else {
                // Both sides are lowercased with the default locale and matched anywhere in the
                // text, not only at the start. Example: "an" keeps "Banana".
                val prefixString = prefix.toString().lowercase(Locale.getDefault())
                var values: ArrayList<T>
                synchronized(mLock) { values = ArrayList(mOriginalValues!!) }
                val count = values.size
                val newValues = ArrayList<T>()
                for (i in 0 until count) {
                    val value = values[i]
                    val valueText = value.toString().lowercase(Locale.getDefault())

                    // First match against the whole, non-splitted value
                    if (valueText.contains(prefixString)) {
                        newValues.add(value)
                    }
                }
                results.values = newValues
                results.count = newValues.size
            }
            return results
        }


        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The result list becomes the shown list. A zero count invalidates the adapter instead
            // of reporting a change.
            mObjects = results.values as MutableList<T>
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    /**
     * Created once, so every call shares one filter and the same original-values snapshot.
     */
    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = ArrayFilter()
        }
        return mFilter!!
    }

    companion object
}
