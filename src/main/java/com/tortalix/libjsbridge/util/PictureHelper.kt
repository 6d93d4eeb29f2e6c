/*
 * Lets a WebFragment or BaseActivity host take photos, pick images, documents or video, and send
 * each result to a single callback. Construction finds the host activity and registers three
 * result launchers: one for the crop editor, one for the content picker and one for the custom
 * camera contract. Because of that registration, it has to be built while the host can still
 * register for results. The camera and the single picker either send a result straight to
 * mCallback or route it through cropLauncher to PictureEditActivity, whose result also ends in
 * mCallback. The needCrop and isDocument fields are set by the entry methods before a launch and
 * read when the result comes back.
 */
package com.tortalix.libjsbridge.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.vachel.editor.PictureEditActivity
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.activity.camera.CameraType
import com.tortalix.libjsbridge.activity.camera.XCameraContract
import com.tortalix.libjsbridge.activity.camera.XCameraPosition
import com.tortalix.libmmcpapi.api.util.ImageHelper
import java.util.ArrayList

class PictureHelper {
    /**
     * Set in initContext and used as the context for permission checks, PictureSelector and the
     * editor Intents.
     */
    private lateinit var mActivity: BaseActivity<*>
    /**
     * The type of value passed depends on the flow: a Uri or null from the picker or camera, a
     * String from the editor, a List<Uri?> from multiple selection, or a file path from video.
     */
    lateinit var mCallback: (Any?) -> Unit
    /**
     * Set by picture() and cleared by document() or by the picker callback, so that a later plain
     * pick does not open the editor.
     */
    private var needCrop: Boolean = false
    /**
     * This is true only after document() and stays true until another entry method resets it, so
     * callers can tell a document pick from an image pick.
     */
    var isDocument: Boolean = false
        private set
    private var cameraId = 0

    private lateinit var videoLauncher: ActivityResultLauncher<XCameraPosition>
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>
    private lateinit var pictureLauncher: ActivityResultLauncher<String>

    constructor(webFragment: WebFragment, callback: (Any?) -> Unit) {
        initContext(webFragment, callback)
    }

    constructor(activity: BaseActivity<*>, callback: (Any?) -> Unit) {
        initContext(activity, callback)
    }

    fun camera(isBack: Boolean) {
        isDocument = false
        cameraWithCrop(isBack, false)
    }

    fun cameraWithCrop(isBack: Boolean, isCrop: Boolean = false) {
        isDocument = false
        cameraId = if (isBack) 0 else 1
        // The block runs only if permission is granted, so a refusal produces no callback at all.
        mActivity.checkCameraPermission { granted ->
            if (granted) {
                val builder = PictureSelector.create(mActivity).openCamera(SelectMimeType.ofImage())
                //获取全路径
                val cameraPath = mActivity.getExternalFilesDir("image")?.path
                builder.setOutputCameraDir(cameraPath)
                // The captured image reaches this class through the crop engine, which sends
                // srcUri either to the editor or straight to mCallback.
                builder.setCropEngine { _, srcUri, _, _, _ ->
                    if (isCrop) {
                        //裁切
                        val intent = Intent(mActivity, PictureEditActivity::class.java)
                        intent.putExtra("image_uri", srcUri)
                        cropLauncher.launch(intent)
                    } else {
                        mCallback.invoke(srcUri)
                    }
                }
                // This listener is left empty because the result was already delivered by the crop
                // engine above.
                builder.forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia?>?) {
                    }

                    override fun onCancel() {
                    }
                })
            }
        }
    }

    fun document() {
        isDocument = true
        needCrop = false
        pictureLauncher.launch("*/*")
    }

    fun picture(isCrop: Boolean = false) {
        isDocument = false
        needCrop = isCrop
        pictureLauncher.launch("image/*")
    }

    fun pictureMultiple(maxSize: Int) {
        mActivity.checkStorePermission {
            isDocument = false
            val builder = PictureSelector.create(mActivity).openGallery(SelectMimeType.ofImage())
            builder.isPreviewImage(false)
            builder.setMaxSelectNum(maxSize)
            builder.setImageEngine(imageEngine) //加载图片
            builder.forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    result?.run {
                        // Each entry is mapped to a Uri, and a null entry or null path becomes a
                        // null element, so selecting 3 items always gives a list of 3.
                        val uris = map { it?.path?.let { it1 -> Uri.parse(it1) } }.toList()
                        mCallback.invoke(uris)
                    }
                }

                override fun onCancel() {

                }

            })
        }
    }

    fun startVideo() {
        // The result comes back through videoLauncher to the callback passed to the constructor.
        videoLauncher.launch(XCameraPosition(CameraType.FILE))
    }

    /** 加载图片 */
    private val imageEngine: ImageEngine by lazy {
        object : ImageEngine {
            override fun loadAlbumCover(
                context: Context?, url: String?, imageView: ImageView?
            ) {
                if (context != null && imageView != null) {
                    ImageHelper.loadImage(context, url, R.drawable.load_fail, imageView)
                }
            }

            override fun loadGridImage(context: Context?, url: String?, imageView: ImageView?) {
                if (context != null && imageView != null) {
                    ImageHelper.loadImage(context, url, R.drawable.load_fail, imageView)
                }
            }

            override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
                if (context != null && imageView != null) {
                    ImageHelper.loadImage(context, url, R.drawable.load_fail, imageView)
                }
            }

            override fun pauseRequests(context: Context?) {
            }

            override fun resumeRequests(context: Context?) {
            }

            override fun loadImage(
                context: Context?, imageView: ImageView?, url: String?, maxWidth: Int, maxHeight: Int
            ) {
                if (context != null && imageView != null) {
                    ImageHelper.loadImage(context, url, R.drawable.load_fail, imageView)
                }
            }
        }
    }

    private fun initContext(context: IBase<*>, callback: (Any?) -> Unit) {
        // A fragment supplies its baseActivity, while any other IBase type throws.
        mActivity = when (context) {
            is BaseFragment<*> -> {
                context.baseActivity
            }
            is BaseActivity<*> -> {
                context
            }
            else -> {
                throw IllegalArgumentException("仅支持BaseActivity和BaseFragment")
            }
        }
        mCallback = callback
        // The cast assumes the host implements ActivityResultCaller.
        cropLauncher = (context as ActivityResultCaller).registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The editor returns the result as a String extra named "output", not as a Uri.
                val imageUri = it.data?.getStringExtra("output").nullTOEmpty()

                //剪裁完成数据返回
                XLog.d(
                    "裁剪数据返回:$imageUri", LogTag.OTHER
                )
                mCallback(imageUri)
            } else {
                // A cancelled or failed edit reports null.
                mCallback(null)
            }
        }
        pictureLauncher = (context as ActivityResultCaller).registerForActivityResult(ActivityResultContracts.GetContent()) {
            //相册返回
            if (needCrop && it != null) {
                //裁切
                needCrop = false
                val intent = Intent(mActivity, PictureEditActivity::class.java)
                intent.putExtra("image_uri", it)
                cropLauncher.launch(intent)
            } else {
                // This branch covers two cases: no crop was requested, or the picker was
                // cancelled, in which case GetContent gives null and null is passed on.
                mCallback(it)
            }
        }
        videoLauncher = (context as ActivityResultCaller).registerForActivityResult(XCameraContract()) {
            // This uses the constructor parameter rather than mCallback, so reassigning mCallback
            // does not change where video results go.
            callback(it.filePath)
        }
    }
}
