/*
 * Supplies the custom header of the hospital bottom dialog: a close button and a search box. Each
 * text change filters the full list from the last successful hospListState by substring. It then
 * replaces the contents of examineModel.hospList, the list the dialog displays, so the dialog
 * shows only matching names.
 */
package com.tortalix.mmcp.module.home.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.ixsatro.bottomdialog.interfaces.ContentBuilder

import com.tortalix.mmcp.databinding.LayoutHosplistBinding

class ExamineSearchHeader(
    private val headBinding: LayoutHosplistBinding,
    private val activity: ExamineActivity
) :
    ContentBuilder() {
    override fun getLayoutRes(): Any {
        return headBinding.root
    }

    override fun init(view: View) {
        // Routes close to the activity, which owns the dialog instance to dismiss.
        headBinding.close.setOnClickListener(activity::dismissSearchDialog)
        headBinding.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val hospListData =
                    activity.examineModel.hospListState.successValue?.list
                // If no list has loaded yet, the search text is ignored and hospList stays
                // unchanged.
                hospListData?.let { list ->
                    // Narrow the dialog list to hospital names containing the search text
                    val matchedNames = list.map { it.hospName }
                        .filter {
                            // Matching is a case-sensitive substring test, and an empty search
                            // keeps every name.
                            it.contains(headBinding.searchEdit.text.toString())
                        }
                    // Clearing and refilling in place keeps the same list object the dialog was
                    // built with.
                    activity.examineModel.hospList.clear()
                    activity.examineModel.hospList.addAll(matchedNames)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    override fun updateContent(type: Int, data: Any?) {

    }
}
