/*
 * Serves five bridge message types that show media and documents from the web page: a zoomable
 * image pager dialog, video and PDF screens, a bottom sheet that offers preview or opening with
 * another app, and handing a stored local file to a system viewer. handler parses the JSON payload
 * and dispatches on the type. The sheet, the image dialog and its binding are built lazily on
 * first use and then reused. The sheet reads its url from documentData, which each documentDialog
 * request overwrites before showing it. showDialog disables the fragment's back callback and calls
 * navigationBar with false, and the dialog's dismiss listener undoes both.
 */
package com.tortalix.libjsbridge.ability.extension

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList
import cn.ixsatro.bottomdialog.builder.title
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.JsonObject
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.changeSize
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.activity.PDFActivity
import com.tortalix.libjsbridge.activity.VideoActivity
import com.tortalix.libjsbridge.databinding.PreviewMediaBinding
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libmmcpapi.api.util.ImageHelper
import java.io.File

internal class DocumentAbility(web: WebFragment) : Ability(web) {

    /**
     * Payload of the latest documentDialog request; the sheet's click handler reads it at click
     * time, so the single sheet acts on the newest url.
     */
    private var documentData: JsonObject? = null

    /**
     * Built once, on the first documentDialog request, so the title computed here reflects only
     * that first payload; handler sets the title again on every request.
     */
    private val documentDialog: BottomDialog by lazy {
        BottomDialog.builder(web.requireActivity()) {
            peekHeightProportion = 0.4f
            val dialogTitle = if (documentData?.has("title") == true) documentData!!.get("title").asString else "文件预览"
            title(dialogTitle, true, true)
            val items = listOf("预览", "用其他应用打开")
            // Index 0 is preview and any other index is open with another app; the click lambda
            // branches on that index.
            simpleList(
                items,
                dividerDrawable = context.getDrawableWH(R.drawable.divider),
                itemConfig = {
                    it.setCompoundDrawables(null, null, context.getDrawableWH(R.drawable.right_arrow, 10, 16), null)
                    it.gravity = Gravity.START
                },
            ) { _, i, _, _ ->
                documentData?.let { data ->
                    val url = data.get("url")?.asString ?: return@let
                    val docName = url.split("/").last()
                    // Preview opens the PDF screen only when the url contains "pdf" anywhere; any
                    // other url gets a not-supported toast.
                    if (i == 0 && url.contains("pdf")) {
                        openPdf(data, docName)
                    } else if (i == 0) {
                        with(ToastManager) { web.showToast("当前文件不支持预览") }
                    } else {
                        // Open with another app first downloads into the app's files directory
                        // under docName, then passes the file to openDocument.
                        web.showLoadingView()
                        web.webModel.downLoadFile(
                            url,
                            "${context.filesDir}/$docName"
                        ) { file ->
                            web.activity?.runOnUiThread {
                                // The download result is posted to the UI thread; if the fragment
                                // was detached meanwhile, nothing further runs.
                                if (!web.isAdded) return@runOnUiThread
                                web.disMissLoadingView()
                                // A null file means the download did not produce a file, which is
                                // reported with a toast.
                                if (file != null) {
                                    openDocument(file)
                                } else {
                                    with(ToastManager) { web.showToast("文件打开失败") }
                                }
                            }
                        }
                    }
                }

            }
            oneButton("取消")
        }
    }
    /**
     * On pad devices the title bar is widened to the device width; tapping the title's left view
     * or the picture view closes the dialog.
     */
    private val previewMediaBinding: PreviewMediaBinding by lazy {
        PreviewMediaBinding.inflate(web.fragmentLayoutInflater).apply {
            if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD) {
                title.changeSize(
                    Size(
                        DeviceUtil.getDeviceWidthHeight(web.requireActivity())[0],
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                title.setPadding(10, 10, 10, 10)
            }
            title.leftView.setOnClickListener { dialog.dismiss() }
            picture.setOnClickListener { dialog.dismiss() }
        }
    }

    /**
     * The dismiss listener restores the navigation bar and the back callback that showDialog
     * changed.
     */
    private val dialog: Dialog by lazy {
        Dialog(
            web.requireActivity(),
            R.style.myDialog
        ).apply {
            setContentView(previewMediaBinding.root)
            setOnDismissListener {
                web.navigationBar(web.requireActivity().window, true)
                web.onBackPressedCallback.isEnabled = true
            }
        }
    }

    /**
     * handler receives exactly one of these strings as its type.
     */
    override fun getType(): Any = arrayOf(
        "winning.picturebrowser",
        "winning.playVideo",
        "winning.openPDF",
        "winning.systemOpen",
        "winning.documentDialog"
    )

    override fun handler(
        data: String,
        type: String,
        function: CallBackFunction,
    ) {
        // Branches that need "url" or "localUri" do nothing when that key is missing, and no
        // branch calls the callback.
        val jsonObject = data.toJsonObject()
        when (type) {
            "winning.picturebrowser" -> {
                if (jsonObject.has("url")) {
                    previewMediaBinding.title.visibility = View.GONE
                    previewMediaBinding.picture.visibility = View.VISIBLE
                    // "url" holds an array of image addresses; each becomes one full-size zoomable
                    // page, e.g. three urls give itemCount 3.
                    val images = jsonObject.get("url").asJsonArray
                    // A new adapter is created for every request and replaces the previous one on
                    // the shared picture view.
                    val photoAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(p: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                                return object : RecyclerView.ViewHolder(PhotoView(web.context).apply {
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    setOnClickListener { dialog.dismiss() }
                                }) {}
                        }

                        override fun getItemCount(): Int =
                            images.size()

                        override fun onBindViewHolder(
                            holder: RecyclerView.ViewHolder,
                            position: Int
                        ) {
                            ImageHelper.loadImage(web.context, images[position].asString, R.drawable.load_fail, holder.itemView as PhotoView)
                        }
                    }
                    previewMediaBinding.picture.adapter = photoAdapter
                    showDialog()
                }
            }

            "winning.playVideo" -> {
                if (jsonObject.has("url")) {
                    web.navigationActivity(
                        VideoActivity::class.java,
                        jsonObject.get("url").asString
                    )
                }
            }

            "winning.openPDF" -> {
                openPdf(jsonObject)
            }

            "winning.documentDialog" -> {
                // Stored before showing so the sheet's clicks use this request's url.
                documentData = jsonObject
                val bottomDialogBuilder = documentDialog.builder
                val dialogTitle = if (documentData?.has("title") == true) documentData!!.get("title").asString else "文件预览"
                bottomDialogBuilder.title(dialogTitle)
                documentDialog.show()
            }

            "winning.systemOpen" -> {
                if (jsonObject.has("localUri")) {
                    // Looks up a file registered earlier in the fragment's hashMapFile, such as
                    // the scanned pages stored under their path; an unknown key does nothing.
                    val docFile = web.hashMapFile[jsonObject.get("localUri").asString]
                    if (docFile != null) {
                        openDocument(docFile)
                    }
                }
            }
        }
    }

    /**
     * Wraps the private file in a FileProvider content uri and starts ACTION_VIEW with a read
     * grant, so the receiving app can open it; the MIME type comes from DeviceUtil.
     */
    private fun openDocument(docFile: File){
        val uri: Uri = FileProvider.getUriForFile(
            web.requireContext(),
            "com.tortalix.mmcp.fileProvider",
            docFile
        )
        val mime = DeviceUtil.getMIMEType(docFile)
        web.navigationActivity(null, flags = Intent.FLAG_GRANT_READ_URI_PERMISSION, action = Intent.ACTION_VIEW, data = uri, type = mime)
    }

    /**
     * Without "url" nothing opens; the title falls back to firstDocName, which handler's openPDF
     * branch leaves null, and the watermark flag defaults to true.
     */
    private fun openPdf(data: JsonObject, firstDocName: String? = null) {
        if (data.has("url")) {
            val url = data.get("url").asString
            val title =
                if (data.has("title")) data.get("title").asString else firstDocName.nullTOEmpty()
            val isShowWaterMark =
                if (data.has("IS_SHOW_WATER_MARK")) data.get("IS_SHOW_WATER_MARK")
                    .asBoolean else true
            web.navigationActivity(
                PDFActivity::class.java,
                params = mapOf(
                    "url" to url,
                    "title" to title,
                    "IS_SHOW_WATER_MARK" to isShowWaterMark
                )
            )
        }
    }

    /**
     * Back handling and the navigation bar are changed before the dialog appears, so the dialog
     * starts with that system bar state.
     */
    private fun showDialog() {
        web.onBackPressedCallback.isEnabled = false
        web.navigationBar(web.requireActivity().window, false)
        // Shown unfocusable first so the dialog keeps the system bar state set above
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        // Cleared right after showing so the dialog can receive focus and key input.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

}
