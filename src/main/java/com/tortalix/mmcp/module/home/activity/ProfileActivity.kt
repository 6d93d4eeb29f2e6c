/*
 * Shows an employee's profile: at bind time it builds label/content rows from cached account data,
 * then rewrites them whenever the profile view model emits a loaded profile. Rows are found again
 * through contentViews, keyed by their label text, so a later update only reaches rows that
 * buildProfileRows created. Changing the avatar runs from a bottom dialog to PictureHelper, then
 * to a local file that is uploaded through ProfileViewModel. The upload reply is parsed into a
 * URL, shown in the avatar view, and followed by a fresh profile load. The intro and specialty
 * rows open an edit screen, and an OK result from it triggers the same reload.
 */
package com.tortalix.mmcp.module.home.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri

import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.ImageUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.util.PictureHelper
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.model.ProfileViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityProfileBinding
import com.tortalix.mmcp.util.showApprovalStatusTip

import java.io.File

import org.koin.androidx.viewmodel.ext.android.viewModel

import com.google.gson.JsonParser

class ProfileActivity : BaseActivity<ActivityProfileBinding>() {

    /**
     * CommonViewModel supplies cached account and employee data, the watermark and formatUrl.
     * ProfileViewModel loads the profile and uploads the avatar, and its two state flows are
     * collected in observer.
     */
    private val commonViewModel: CommonViewModel by viewModel()
    private val profileViewModel: ProfileViewModel by viewModel()
    /**
     * Assigned at the start of bindView, before setupClickListeners makes showAvatarPicker
     * reachable, so the picker never touches it uninitialised.
     */
    private lateinit var pictureHelper: PictureHelper

    /** 存储动态创建的 content TextView 引用，用于刷新 */
    private val contentViews = mutableMapOf<String, TextView>()

    // ==================== 编辑页面回调 ====================

    /**
     * 从编辑页面返回且 resultCode == RESULT_OK 时，
     * 调用 loadEmployeeProfile() 重新拉取最新数据。
     */
    private val editLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The reload is emitted on profileState, where parseAndUpdateProfile rewrites the
                // existing rows in place rather than building new ones.
                profileViewModel.loadEmployeeProfile()
            }
        }

    override val statusView: View get() {
        return vBinding.customBar
    }

    override fun bindView() {
        // Every camera or gallery result, in whatever form PictureHelper delivers it, goes to
        // handleImageResult.
        this.pictureHelper = PictureHelper(this) { handleImageResult(it) }

        // 标题栏
        vBinding.customBar.title.text = "个人资料"

        // 水印
        vBinding.root.setWaterMark(commonViewModel.waterMark, this, R.drawable.theme_bg)

        // 根据账号信息动态构建行
        buildProfileRows()

        // 设置点击事件
        setupClickListeners()

        // 加载员工信息
        profileViewModel.loadEmployeeProfile()
    }

    override fun observer() {

        // 员工信息
        profileViewModel.profileState.xCollect {
            // A successful emission carrying a null bean is ignored, so the rows keep their
            // current text.
            it.onSuccess { bean ->
                if (bean != null) parseAndUpdateProfile(bean)
            }
        }

        // 更新结果
        profileViewModel.avatarState.xCollect {
            it.onSuccess { result ->
                if (result != null) handleAvatarResult(result)
            }
            // Uses the server message when present and falls back to a fixed text when msg is
            // null.
            it.onFail { fail ->
                ToastManager.showToast(
                    this@ProfileActivity,
                    fail.msg ?: "头像修改失败",
                    ToastManager.ToastType.FAIL
                )
            }
        }
    }

    // ==================== 动态构建行 ====================

    /**
     * 根据账号信息和员工信息，动态构建个人资料行。
     * - 姓名、类型
     * - isProfilePartDisplay 为 true 时：额外显示个人介绍、个人特长行（可点击编辑）
     */
    private fun buildProfileRows() {
        val account = commonViewModel.account
        val employee = commonViewModel.employeeInfo

        // 设置默认头像
        vBinding.ivAvatar.setImageResource(defaultAvatarRes)

        // 解析 empInfoList 获取员工详细信息
        val empInfoItem = account?.empInfoList?.firstOrNull()
        // When this is false the intro and specialty rows are never created, and their later
        // updates find no map entry and are skipped.
        val isProfilePartDisplay = commonViewModel.isProfilePartDisplay()

        // Rows are only appended here; calling this method a second time would duplicate every row
        // and point contentViews at the newer views.
        val container = vBinding.llInfoContainer

        // 1. 姓名
        container.addView(createInfoRow("姓名", employee?.empName.nullTOEmpty()))

        // 2. 分隔线
        container.addView(createDivider())

        // 3. 类型
        container.addView(createInfoRow("类型", employee?.empTypeCodeDesc.nullTOEmpty()))

        // 4. 个人介绍、个人特长
        if (isProfilePartDisplay) {
            container.addView(createDivider())
            // An intro that is null or empty shows the placeholder "暂无" rather than a blank cell.
            val empIntroValue = empInfoItem?.empIntro.nullTOEmpty().ifEmpty { "暂无" }
            container.addView(createInfoRow("个人介绍", empIntroValue, hasArrow = true) {
                // The intro row passes 0 and the specialty row passes 1 to buildIntent, which is
                // the only thing that tells the two launches apart.
                editLauncher.launch(this.buildIntent(com.tortalix.mmcp.module.home.activity.ProfileEditActivity::class.java, 0)
                )
            })
            container.addView(createDivider())
            // The initial text comes from the first empInfoList entry, while parseAndUpdateProfile
            // later fills this row from the profile bean's empProfile field.
            val specialtyValue = (empInfoItem?.empSpecialty).nullTOEmpty().ifEmpty { "暂无" }
            container.addView(createInfoRow("个人特长", specialtyValue, hasArrow = true) {
                editLauncher.launch(this.buildIntent(com.tortalix.mmcp.module.home.activity.ProfileEditActivity::class.java, 1)
                )
            })
        }
    }

    private fun createDivider(): View {
        val divider = View(this)
        // The divider height is 1 raw pixel, not 1 dp, so it stays a hairline on every screen
        // density.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            1
        )
        divider.layoutParams = params
        divider.setBackgroundColor(divider.resources.getColor(R.color.cl_666666, theme))
        return divider
    }

    private fun createInfoRow(
        label: String,
        content: String,
        hasArrow: Boolean = false,
        onClick: (() -> Unit)? = null
    ): View {
        val row = LinearLayout(this)
        val rowParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        row.layoutParams = rowParams
        // Vertical padding only; the horizontal spacing comes from the label's fixed width and the
        // content margin.
        row.setPadding(0, dpToPx(15), 0, dpToPx(15))
        row.gravity = Gravity.CENTER_VERTICAL
        row.orientation = LinearLayout.HORIZONTAL

        // The click listener is attached only to arrow rows, so an onClick passed with hasArrow =
        // false is never called.
        if (hasArrow) {
            row.setOnClickListener { onClick?.invoke() }
        }

        // Label
        val labelView = TextView(this)
        // The fixed 100 dp label width keeps the content column aligned across all rows.
        val labelParams = LinearLayout.LayoutParams(
            dpToPx(100),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        labelView.layoutParams = labelParams
        labelView.text = label
        labelView.setTextColor(labelView.resources.getColor(R.color.black, theme))
        labelView.textSize = 18f
        row.addView(labelView)

        // Content — 带箭头时占满剩余宽度
        val contentView = TextView(this)
        // Arrow rows use width 0 with weight 1, so the content fills what remains after the 100 dp
        // label, its 15 dp margin and the 8 + 10 dp arrow. Plain rows wrap their text.
        val contentParams = LinearLayout.LayoutParams(
            if (hasArrow) 0 else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (hasArrow) 1f else 0f
        )
        contentParams.marginStart = dpToPx(15)
        contentView.layoutParams = contentParams
        contentView.text = content
        contentView.textSize = 18f
        // Keyed by label, so two rows with the same label would leave only the later view
        // reachable for updates.
        contentViews[label] = contentView
        row.addView(contentView)

        if (hasArrow) {
            val arrowIcon = androidx.appcompat.widget.AppCompatImageView(this)
            val arrowParams = LinearLayout.LayoutParams(
                dpToPx(10),
                dpToPx(15)
            )
            arrowParams.marginStart = dpToPx(8)
            arrowIcon.layoutParams = arrowParams
            arrowIcon.setImageResource(R.drawable.right_arrow)
            row.addView(arrowIcon)
        }

        return row
    }

    /**
     * 默认头像资源
     */
    private val defaultAvatarRes: Int
        get() = R.drawable.user_advar

    // ==================== 图像处理 ====================

    /**
     * 处理图片选择/拍照结果
     */
    private fun handleImageResult(result: Any?) {
        // A null result, for example a cancelled pick, is dropped silently with no toast.
        if (null == result) return

        try {
            when (result) {
                is Uri -> {
                    // result是Uri
                    val filePath = ImageUtil.getImageAbsolutePath(this, result)
                    // A content Uri with no resolvable file path is decoded straight from the
                    // stream and re-saved through uploadAvatarBitmap.
                    if (!filePath.isNullOrEmpty()) {
                        val file = File(filePath)
                        uploadAvatarFile(file)
                    } else {
                        // 尝试直接通过Uri读取
                        val inputStream = contentResolver.openInputStream(result)
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        if (bitmap != null) {
                            uploadAvatarBitmap(bitmap)
                        } else {
                            ToastManager.showToast(this, "无法读取图片", ToastManager.ToastType.FAIL)
                        }
                    }
                }

                is String -> {
                    // result是文件路径
                    val file = File(result)
                    // A string that is not an existing file is retried as a Uri string, so both
                    // plain paths and content or file URIs are accepted.
                    if (file.exists()) {
                        uploadAvatarFile(file)
                    } else {
                        val uri = result.toUri()
                        val filePath = ImageUtil.getImageAbsolutePath(this, uri)
                        if (!filePath.isNullOrEmpty()) {
                            uploadAvatarFile(File(filePath))
                        } else {
                            ToastManager.showToast(this, "无法读取图片", ToastManager.ToastType.FAIL)
                        }
                    }
                }

                else -> {
                    ToastManager.showToast(this, "不支持的图片格式", ToastManager.ToastType.FAIL)
                }
            }
        } catch (e: Exception) {
            ToastManager.showToast(this, "图片处理失败", ToastManager.ToastType.FAIL)
        }
    }

    /**
     * 上传头像文件
     */
    private fun uploadAvatarFile(file: File) {
        // The image is compressed toward roughly 25 KB at quality 80 before upload. A null or
        // missing output is treated as failure.
        val compressFile = ImageUtil.compressImage(
            context = this@ProfileActivity,
            desiredSizeKB = 25,
            quality = 80,
            inputFile = file
        )

        if (null != compressFile && compressFile.exists()) {
            profileViewModel.updateAvatar(compressFile)
        } else {
            ToastManager.showToast(this, "图片处理失败", ToastManager.ToastType.FAIL)
        }
    }

    /**
     * 上传头像Bitmap
     */
    private fun uploadAvatarBitmap(bitmap: Bitmap) {
        // The millisecond timestamp keeps each temporary upload file name distinct inside the
        // cache directory.
        val tempFile = File(
            cacheDir,
            "${File.separator}avatar_upload_${System.currentTimeMillis()}.jpg"
        )
        ImageUtil.saveBitmapToFile(
            bitmap = bitmap,
            filePath = tempFile.absolutePath,
            format = Bitmap.CompressFormat.JPEG,
            quality = 80
        )

        // The file's existence is the only success check, because the result of saveBitmapToFile
        // is not read.
        if (tempFile.exists()) {
            profileViewModel.updateAvatar(tempFile)
        } else {
            ToastManager.showToast(this, "图片处理失败", ToastManager.ToastType.FAIL)
        }
    }

    // ==================== 点击事件 ====================

    private fun setupClickListeners() {
        // 头像点击 - 弹出底部菜单（拍照 / 从相册选择）
        vBinding.ivAvatar.setOnClickListener {
            showAvatarPicker()
        }
    }

    /**
     * 显示底部弹窗选择头像来源：
     * - 拍照：打开相机，拍照后裁剪
     * - 从相册选择：打开相册，选择后裁剪
     */
    private fun showAvatarPicker() {
        BottomDialog.builder(this) {
            setPeekHeightProportion(0.3f)
            // The callback matches on the displayed text, so renaming a list entry without
            // changing its when branch makes that choice do nothing.
            simpleList(
                data = listOf("拍照", "从相册选择"),
                autoDismiss = true,
            ) { _, _, str, _ ->
                when (str) {
                    "拍照" -> {
                        pictureHelper.cameraWithCrop(isBack = true, isCrop = true)
                    }

                    "从相册选择" -> {
                        pictureHelper.picture(isCrop = true)
                    }
                }
            }
            oneButton(buttonText = "取消")
        }
    }

    /**
     * 解析头像上传结果（纯字符串或含 empPhoto 的 JSON），
     * 加载头像并重新拉取个人信息。
     */
    private fun handleAvatarResult(json: String) {
        // A JSON string such as "/a.jpg" yields /a.jpg, and {"empPhoto":"/a.jpg"} yields the same
        // value. An array, a JSON null or an object without empPhoto yields "". Text that fails to
        // parse is used as it is.
        val url = try {
            val element = JsonParser.parseString(json)
            when (element) {
                is JsonPrimitive -> element.asString
                is JsonObject -> (element.get("empPhoto") as? JsonPrimitive)?.asString
                    .nullTOEmpty()

                else -> ""
            }
        } catch (_: Exception) {
            json
        }
        // The success toast and the reload still happen when no URL could be extracted; in that
        // case the avatar view is simply left unchanged.
        if (url.isNotEmpty()) {
            val formatUrl = commonViewModel.formatUrl(url)
            ImageHelper.loadImage(
                this,
                formatUrl,
                placeHolder = defaultAvatarRes,
                view = vBinding.ivAvatar,
                isCircleCrop = true
            )
        }
        ToastManager.showToast(this@ProfileActivity, "头像修改成功", ToastManager.ToastType.SUCCESS)
        // The reload returns the stored empPhoto, which parseAndUpdateProfile loads into the
        // avatar again.
        profileViewModel.loadEmployeeProfile()
    }

    private fun parseAndUpdateProfile(empProfileBean: EmpProfileDetailBean) {
        // 头像
        val empPhoto = empProfileBean.empPhoto.nullTOEmpty()
        // An empty photo leaves the current avatar in place, whether that is the default image or
        // one loaded earlier.
        if (empPhoto.isNotEmpty()) {
            val formatUrl = commonViewModel.formatUrl(empPhoto)
            ImageHelper.loadImage(
                this,
                formatUrl,
                placeHolder = defaultAvatarRes,
                view = vBinding.ivAvatar,
                isCircleCrop = true
            )
        }

        // 基本信息
        val empName = empProfileBean.empName.nullTOEmpty()
        // Name and type keep their earlier text when the bean's value is empty. Intro and
        // specialty are overwritten, so an empty value shows "暂无".
        if (empName.isNotEmpty()) {
            contentViews["姓名"]?.text = empName
        }

        val empTypeDesc = empProfileBean.empTypeDesc.nullTOEmpty()
        if (empTypeDesc.isNotEmpty()) {
            contentViews["类型"]?.text = empTypeDesc
        }

        // 扩展信息
        val empIntro = empProfileBean.empIntro.nullTOEmpty()
        // The safe call skips this update when isProfilePartDisplay was false and the row was
        // never built.
        contentViews["个人介绍"]?.text = empIntro.ifEmpty { "暂无" }

        val empProfile = empProfileBean.empProfile.nullTOEmpty()
        contentViews["个人特长"]?.text = empProfile.ifEmpty { "暂无" }

        // The pending-tip container, its text view and the whole bean are passed on, so the tip is
        // decided outside this screen.
        showApprovalStatusTip(vBinding.llPendingTip, vBinding.tvStatusTip, empProfileBean)
    }


}
