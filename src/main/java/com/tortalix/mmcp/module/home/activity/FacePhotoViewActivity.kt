/*
 * Shows the user's registered face photo and lets them register a new one. bindView asks
 * FaceViewModel for the photo list, and observer collects facePhotoListState to toggle loading,
 * load the newest URL into the image view, or switch to the error layout. The modify button opens
 * FaceDetectOrRegisterActivity through modifyFaceResultLauncher, and on RESULT_OK the list is
 * requested again, so the refreshed result flows back through the same observer.
 */
package com.tortalix.mmcp.module.home.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityFacePhotoViewBinding
import com.tortalix.mmcp.module.login.model.FaceViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 *  description :查看人脸照片 & 修复人脸注册失败
 */
class FacePhotoViewActivity : BaseActivity<ActivityFacePhotoViewBinding>() {
    /**
     * Koin-provided view model, shared by both fetch paths (initial bind and post-registration
     * refresh).
     */
    private val faceViewModel by viewModel<FaceViewModel>()
    override fun bindView() {
        vBinding.customBar.title.text = "人脸照片"
        faceViewModel.getFacePhotoList()
        vBinding.btnModifyFace.setOnClickListener {
            val intent: Intent? = buildIntent(FaceDetectOrRegisterActivity::class.java, true)
            // The outcome is handled by the modifyFaceResultLauncher callback, not here.
            modifyFaceResultLauncher.launch(intent)
        }
    }

    override fun observer() {
        faceViewModel.facePhotoListState.xCollect {
            it.onLoading {
                autoLoading(isLoading = it)
            }.onSuccess {
                //获取到的人脸数据不为空
                if (!it.isNullOrEmpty()) {
                    // Only the final entry is displayed; with three URLs, the third one is shown.
                    val url = it.last()
                    vBinding.ivFacePhoto.visibility = View.VISIBLE
                    vBinding.tvError.visibility = View.GONE
                    // The progress bar is hidden on success here, and on failure by showError, so
                    // it never stays visible after a load attempt.
                    ImageHelper.loadImage(
                        this,
                        url,
                        R.drawable.loading,
                        vBinding.ivFacePhoto,
                        success = {
                            vBinding.progressBar.visibility = View.GONE
                        },
                        failed = {
                            //有任何异常都直接报错
                            showError()
                        })
                } else {
                    //人脸照片列表为空
                    showError()
                }
            }.onFail {
                // A blank server message falls back to the default failure text.
                with(ToastManager) {
                    showToast(
                        it.msg.ifEmpty { "获取人脸照片失败" }
                    )
                }
                showError()
            }

        }
    }

    /**
     * Shared error layout for an empty list, an image load failure and a failed request; it also
     * hides the hint text.
     */
    private fun showError() {
        vBinding.progressBar.visibility = View.GONE
        vBinding.ivFacePhoto.visibility = View.GONE
        vBinding.tvHint.visibility = View.GONE
        vBinding.tvError.visibility = View.VISIBLE
    }

    /**
     * Created as a property initializer so registration happens before the activity starts, as
     * registerForActivityResult requires. A cancelled or failed registration leaves the current
     * display unchanged.
     */
    private val modifyFaceResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                //修改成功之后重新刷新人脸列表
                faceViewModel.getFacePhotoList()
            }
        }

}
