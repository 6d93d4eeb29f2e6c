/*
 * Lets the user pick a hospital from a bottom dialog and submit an examine request with a name and
 * an employee number. Tapping the hospital field asks ExamineModel for the hospital list. When
 * hospListState succeeds, a dialog backed by examineModel.hospList is shown; ExamineSearchHeader
 * also rewrites that shared list of names while the user searches. Picking a row puts the hospital
 * name into the field and its interface id into the field's tag, which onSubmitClick reads back. A
 * successful submit closes the screen, and a failure shows its message as a toast.
 */
package com.tortalix.mmcp.module.home.activity

import android.view.View

import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.mutableList

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.bean.ExamineBean
import com.tortalix.libmmcpcommon.bean.HospList
import com.tortalix.mmcp.databinding.ActivityExamineBinding
import com.tortalix.mmcp.databinding.LayoutHosplistBinding
import com.tortalix.mmcp.module.home.model.ExamineModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class ExamineActivity : BaseActivity<ActivityExamineBinding>() {
    /**
     * Built on the first show, after the list has loaded, and then reused for every later show.
     */
    private val searchDialog: BottomDialog by lazy {
        createSearchDialog()
    }
    override fun bindView() {
        vBinding.hospName.setOnClickListener(this::onHospListClick)
        vBinding.submit.setOnClickListener(this::onSubmitClick)
    }

    override fun observer() {
        examineModel.hospListState.xCollect {
            it.onSuccess { showSearchDialog(it) }
        }
        examineModel.examineState.xCollect {
            it.onSuccess { onExamineSuccess(it) }.onFail { onExamineFail(it) }
        }
    }

    fun onHospListClick(view: View) {
        examineModel.getHospList_2()
    }

    fun onSubmitClick(view: View) {
        if (vBinding.hospName.text.isEmpty()) {
            with(ToastManager) { showToast("请选择医院") }
        } else {
            // The tag holds the interface id stored when a hospital was picked in the dialog.
            val hospId = vBinding.hospName.tag as String
            examineModel.submitExamine(
                hospId,
                vBinding.name.text.toString().nullTOEmpty(),
                vBinding.empNo.text.toString().nullTOEmpty()
            )
        }

    }

    val examineModel by viewModel<ExamineModel>()

    private fun createSearchDialog(): BottomDialog {
        return BottomDialog.builder(this) {
            val headBinding = LayoutHosplistBinding.inflate(layoutInflater)
            setExpandable(false)
            setPeekHeightProportion(0.7f)
            header(ExamineSearchHeader(headBinding, this@ExamineActivity))
            // The search header may have filtered hospList, so position is resolved to a name
            // first and that name is then matched against the full success list. For example,
            // after searching "人民", position 0 is the first name containing that text.
            mutableList(examineModel.hospList, false) { dialog, position, item, isChecked ->
                // Find the picked hospital by name and keep its interface id as the tag
                val hospListData = examineModel.hospListState.successValue?.list
                hospListData?.apply {
                    filter {
                        it.hospName == examineModel.hospList[position]
                    }.forEach {
                        vBinding.hospName.setText(it.hospName)
                        vBinding.hospName.tag = it.myCloudHospInterfaceId
                    }
                }
                // Dismisses after every pick, even when no hospital in the full list has that
                // name.
                dialog.dismiss()
            }
        }
    }

    fun dismissSearchDialog(view: View) {
        searchDialog.dismiss()
    }

    /**
     * Called each time hospListState reports success, so every tap on the hospital field reopens
     * the same dialog.
     */
    private fun showSearchDialog(list: HospList?) {
        searchDialog.show()
    }

    private fun onExamineSuccess(bean: ExamineBean?) {
        finish()
    }


    private fun onExamineFail(fail: XResult.FAIL<*>) {
        with(ToastManager) { showToast(fail.msg) }
    }


}
