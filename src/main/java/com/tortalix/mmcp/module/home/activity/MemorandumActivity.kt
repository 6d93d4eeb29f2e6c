/*
 * Screen for writing or editing a memo: a title, content, a memo type chosen by radio buttons
 * built from the "args" list, a date and a remind time from pickers, photos and audio recordings
 * in two horizontal lists, and speech input into the content. Each edit goes into
 * memorandumModel.memorandumRequest or into its photoList and recordList. The save button copies
 * the text fields and the checked type, then calls saveMemorandum. observer shows the outcome, and
 * it also fills the form when an EDIT_ID leads to a detail load. mediaPlayer is released and
 * speech is destroyed in onDestroy.
 */
package com.tortalix.mmcp.module.home.activity

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.date.SimpleDate
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import com.tortalix.datepicker.bean.TimeEntity
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libjsbridge.speech.SpeechHelper
import com.tortalix.libjsbridge.util.initPicker
import com.tortalix.libjsbridge.util.PictureHelper
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libmmcpcommon.bean.TaskListBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.format
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMemorandumBinding
import com.tortalix.mmcp.databinding.ItemImageTextBinding
import com.tortalix.mmcp.databinding.RadioItemBinding
import com.tortalix.mmcp.module.home.model.MemorandumModel
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.koin.androidx.viewmodel.ext.android.viewModel

class MemorandumActivity : BaseActivity<ActivityMemorandumBinding>() {

    companion object

    /**
     * Assigned only inside bindView, so every dialog and adapter callback that uses pictureHelper
     * or recordHelper relies on bindView having run first.
     */
    private lateinit var pictureHelper: PictureHelper
    lateinit var recordHelper: RecordUtil

    //viewModel
    internal val memorandumModel by viewModel<MemorandumModel>()
    private val commonViewModel by viewModel<CommonViewModel>()

    /**
     * Null when the intent has no "args" extra. Its order fixes the order of the radio buttons,
     * and both save and detail loading match a radio index back to an element of this list.
     */
    internal val optionS: ArrayList<TaskListBean>? by lazy {
        intent?.getSerializableExtra("args") as ArrayList<TaskListBean>?
    }

    //选择日期
    private val datePicker: BottomDialog by lazy {
        // Besides filling the date title and memoAt (seconds fixed to ":00"), a pick also opens
        // the remind switch. It sets the remind time to ten minutes after the picked time, keeping
        // only hour and minute: a pick of 23:55 gives a remind time of 00:05.
        initPicker(commonViewModel.waterMark, 2022, { y, M, d, H, m, _, _ ->
            val curM = M.format()
            val curD = d.format()
            val curH = H.format()
            val curMinute = m.format()
            val dateTime = "${y}-${curM}-${curD} ${curH}:${curMinute}"
            vBinding.dateTitle.text = dateTime
            vBinding.switchBt.isOpened = true
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.set(y, M, d, H, m)
            // 1000 * 60 * 10 = 600000 ms, which is ten minutes, added to the epoch millis of the
            // picked time.
            val time = calendar.time.time + (1000 * 60 * 10)
            calendar.time = Date(time)
            val times = "${calendar[Calendar.HOUR_OF_DAY].format()}:${
                calendar[Calendar.MINUTE].format()
            }"
            vBinding.remindTitle.text = times
            memorandumModel.memorandumRequest.apply {
                memoAt = "$dateTime:00"
                remindData = times
            }
        }, 3)
    }
    /**
     * Only the hour and minute from this picker are used; they overwrite remindData without
     * touching memoAt.
     */
    private val remindPicker: BottomDialog by lazy {
        initPicker(commonViewModel.waterMark, 2022, { _, _, _, H, m, _, _ ->
            vBinding.remindTitle.text = "${H.format()}:${m.format()}"
            memorandumModel.memorandumRequest.remindData = "${H.format()}:${m.format()}"
        }, 1)
    }
    /**
     * Recording controls. The pause button starts recording when none is running; otherwise it
     * toggles between pause and resume. ok stops recording, and the RecordUtil callback in
     * bindView then receives the file and closes this dialog.
     */
    internal val radioDialog: BottomDialog by lazy {
        BottomDialog.builder(this) {
            peekHeightProportion = 0.335f
            content(object : ContentBuilder() {
                override fun getLayoutRes(): Any = -1

                override fun init(view: View) {
                    val binding = RadioItemBinding.inflate(this@MemorandumActivity.layoutInflater)
                    binding.pause.setOnClickListener {
                        if (!recordHelper.isRecord()) recordHelper.startRecord()
                        else {
                            if (recordHelper.isPause()) recordHelper.resumeRecord()
                            else recordHelper.pauseRecord()
                        }
                    }
                    binding.ok.setOnClickListener {
                        recordHelper.stopRecord()
                    }
                    binding.close.setOnClickListener {
                        radioDialog.dismiss()
                    }
                    binding.reset.setOnClickListener {
                        recordHelper.reset()
                    }
                    setContentView(binding.root)
                }

                override fun updateContent(type: Int, data: Any?) {}
            })
        }
    }
    /**
     * Index 0 ("拍照") opens the camera and any other index opens the album; the picked result
     * arrives in the PictureHelper callback set in bindView.
     */
    internal val photoPicker: BottomDialog by lazy {
        BottomDialog.builder(this) {
            peekHeightProportion = 0.25f
            isExpandable = false
            simpleList(
                listOf(
                    "拍照", "相册"
                )
            ) { dialog, index, text, isCheck ->
                if (index == 0) {
                    pictureHelper.camera(true)
                } else {
                    pictureHelper.picture()
                }
            }
            oneButton("取消")
            topBackGround = WaterMarkLinearLayout(context).apply {
                setWaterMark(
                    commonViewModel.waterMark,
                    context,
                    bg = android.R.color.transparent
                )
            }
        }
    }
    /**
     * Adapter position 0 is the camera tile and position p shows photoList[p - 1], so the count is
     * size + 1. Each delete listener captures the position from bind time. After a removal, the
     * rows that follow are rebound so their listeners pick up the new positions. Example: with 3
     * photos, deleting position 2 removes photoList[1] and rebinds 2 + 1 - 2 = 1 row from position
     * 2.
     */
    private val photoAdapter = object : BaseRecyclerViewAdapter<ItemImageTextBinding>() {
        override fun bindView(holder: ItemImageTextBinding, position: Int) {
            holder.text.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the camera tile the same size as the photo tiles.
            holder.delete.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            holder.delete.setOnClickListener {
                memorandumModel.photoList.removeAt(position - 1)
                vBinding.photoRl.adapter?.notifyItemRemoved(position)
                vBinding.photoRl.adapter?.notifyItemRangeChanged(position, memorandumModel.photoList.size + 1 - position)
            }
            if (position == 0) {
                holder.icon.setImageResource(R.drawable.camera)
                holder.root.setOnClickListener {
                    photoPicker.show()
                }
            } else {
                val uri = memorandumModel.photoList[position - 1]
                ImageHelper.loadImage(this@MemorandumActivity, uri, R.drawable.load_fail, holder.icon)
            }
        }

        override fun getItemCount() = memorandumModel.photoList.size + 1

    }
    /**
     * When playback ends, every row is rebound so the playing row's icon returns to the play
     * image.
     */
    internal val mediaPlayer: MediaPlayer = MediaPlayer().apply {
        setOnCompletionListener {
            recordAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Same layout as the photo list: position 0 is the record tile, whose icon reflects isRecord,
     * and position p plays recordList[p - 1].
     */
    private val recordAdapter = object : BaseRecyclerViewAdapter<ItemImageTextBinding>() {
        override fun bindView(holder: ItemImageTextBinding, position: Int) {
            holder.text.visibility = View.GONE
            holder.delete.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            holder.delete.setOnClickListener {
                memorandumModel.recordList.removeAt(position - 1)
                vBinding.recordRl.adapter?.notifyItemRemoved(position)
                vBinding.recordRl.adapter?.notifyItemRangeChanged(position, memorandumModel.recordList.size + 1 - position)
            }
            if (position == 0) {
                holder.icon.setBackgroundResource(if (!recordHelper.isRecord()) R.drawable.record_start else R.drawable.record_stop)
                holder.icon.setOnClickListener {
                    radioDialog.show()
                }
            } else {
                holder.icon.setBackgroundResource(if (mediaPlayer.isPlaying) R.drawable.pause else R.drawable.play)
                holder.icon.setOnClickListener {
                    // Only one clip plays at a time; a tap during playback shows a toast instead
                    // of stopping or switching clips.
                    if (mediaPlayer.isPlaying) {
                        ToastManager.showToast(this@MemorandumActivity, "当前正在播放中")
                        return@setOnClickListener
                    }
                    val file = memorandumModel.recordList[position - 1]
                    // reset returns the reused player to its idle state so that a new data source
                    // can be set; prepare runs synchronously before start.
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(file)
                    mediaPlayer.prepare()
                    mediaPlayer.start()
                    // The icon is changed directly because no rebind happens when playback starts.
                    holder.icon.setBackgroundResource(R.drawable.pause)
                }
            }
        }

        override fun getItemCount() = memorandumModel.recordList.size + 1
    }

    @SuppressLint("SetTextI18n")
    override fun bindView() {
        // An EDIT_ID parameter means an existing memo is being edited; its detail arrives through
        // memorandumDetailState in observer.
        val params = getMapParams(intent)
        params?.let {
            val item = it["EDIT_ID"]
            item?.let {
                val id = item as String
                memorandumModel.getMemorandumDetail(id)
            }
        }
        // One button is added per option in list order, so child index i of optioner corresponds
        // to optionS[i].
        optionS?.forEach {
            vBinding.optioner.addView(RadioButton(this).apply {
                setBackgroundResource(R.drawable.memorandum_radio_select_bg)
                buttonDrawable = null
                text = it.title
                gravity = Gravity.CENTER
                val colorStateList: ColorStateList =
                    resources.getColorStateList(R.color.memorandum_text_select, null)
                setTextColor(colorStateList)
            }, RadioGroup.LayoutParams(dpToPx(40), dpToPx(32)).also {
                it.setMargins(dpToPx(15), 0, 0, 0)
            })
        }
        vBinding.customBar.apply {
            rightView.addView(TextView(this@MemorandumActivity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).also {
                    it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    it.setMargins(0, dpToPx(10), 0, 0)
                }
                text = "保存"
                setTextColor(getXColor(R.color.white))
                setOnClickListener {
                    memorandumModel.memorandumRequest.apply {
                        memoSummary = vBinding.title.text.toString()
                        memoContent = vBinding.content.text.toString()
                    }
                    // The result is -1 when no button is checked, and getOrNull then leaves
                    // memoTypeId and memoType null.
                    val index = vBinding.optioner.children.indexOfFirst {
                        it.id == vBinding.optioner.checkedRadioButtonId
                    }
                    memorandumModel.memorandumRequest.apply {
                        memoTypeId = optionS?.getOrNull(index)?.memoTypeId
                        memoType = optionS?.getOrNull(index)?.memoTypeName
                    }
                    // The outcome is reported through saveState.
                    memorandumModel.saveMemorandum()
                }
            })
        }
        vBinding.clear.setCompoundDrawables(
            getDrawableWH(R.drawable.clear, 15, 15),
            null,
            null,
            null
        )
        vBinding.clear.setOnClickListener {
            vBinding.content.setText("")
        }
        // The title shows the current date and time, but memoAt stays unset until the date picker
        // is used.
        TimeEntity.now()?.let {
            val time = "${it.hour.format()}:${it.minute.format()}"
            val date = SimpleDate.today()
            vBinding.dateTitle.text =
                "${date.year}-${date.month.format()}-${date.day.format()} $time"
        }
        // Speech is authorised here, before the speech button can be tapped.
        SpeechHelper.auth(application)
        vBinding.watermark.setWaterMark(
            commonViewModel.waterMark,
            this,
            bg = android.R.color.transparent
        )
        vBinding.photoRl.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        vBinding.photoRl.adapter = photoAdapter
        vBinding.recordRl.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        vBinding.recordRl.adapter = recordAdapter
        vBinding.remind.setOnClickListener {
            remindPicker.show()
        }
        vBinding.dater.setOnClickListener {
            datePicker.show()
        }
        // Only Uri results are added. The new photo sits at list index size - 1, which is adapter
        // position size because of the camera tile.
        pictureHelper = PictureHelper(this) {
            if (it != null && it is Uri) {
                memorandumModel.photoList.add(it)
                photoAdapter.notifyItemInserted(memorandumModel.photoList.size)
            }
        }
        // A non-null file marks a finished recording. Its path is appended and inserted at
        // position size, row 0 is refreshed so the record icon resets, and the dialog closes. A
        // null file is a progress tick that updates the dialog's timer; a duration of 7.9 is
        // truncated to 7.
        recordHelper = RecordUtil(this) { duration, file ->
            if (file != null) {
                memorandumModel.recordList.add(file.absolutePath)
                vBinding.recordRl.adapter?.notifyItemInserted(memorandumModel.recordList.size)
                vBinding.recordRl.adapter?.notifyItemChanged(0)
                radioDialog.dismiss()
            } else {
                // The lookup targets the time view inside the RadioItemBinding layout, and the
                // safe call skips it when that view is not found.
                val recordtime = radioDialog.findViewById<TextView>(R.id.time)
                recordtime?.text = "00:" + duration.toInt().format()
            }
        }
        // One button both starts and stops recognition; recognised text replaces the whole content
        // field.
        vBinding.speech.setOnClickListener {
            if (!SpeechHelper.isSpeech()) {
                SpeechHelper.startSpeech { // 开始说话
                    vBinding.content.setText(it)
                }
            } else {
                SpeechHelper.stop()
            }
        }
    }

    override val statusView: View get() {
        return vBinding.customBar
    }

    /**
     * The save state shows a "创建中" loader, then either finishes the screen on success or shows the
     * server message, or a default message when that is empty. The detail state copies the loaded
     * memo into the form.
     */
    override fun observer() {
        memorandumModel.saveState.xCollect {
            it.onLoading {
                autoLoading("创建中", it)
            }.onSuccess {
                ToastManager.showToast(this@MemorandumActivity, "创建成功", ToastManager.ToastType.SUCCESS)
                finish()
            }.onFail {
                ToastManager.showToast(this@MemorandumActivity, it.msg.ifEmpty { "服务异常，请联系技术支持" })
            }
        }
        memorandumModel.memorandumDetailState.xCollect {
            it.onLoading { autoLoading(isLoading = it) }.onSuccess { data ->
                vBinding.title.setText(data?.memoSummary.nullTOEmpty())
                vBinding.dateTitle.text = data?.memoAt
                optionS?.let {
                    // The radio button at the same index as the option whose memoTypeId matches
                    // the loaded memo gets checked.
                    val index = it.indexOfFirst {
                        it.memoTypeId == data?.memoTypeId
                    }
                    (vBinding.optioner[index] as RadioButton).isChecked = true
                }
                vBinding.remindTitle.text = data?.remindData
                // A loaded memo always shows the remind switch as on, whatever its remindData
                // holds.
                vBinding.switchBt.isOpened = true
                vBinding.content.setText(data?.memoContent?.nullTOEmpty())
            }
        }
    }

    /**
     * Player and speech resources are freed before the base class teardown.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        SpeechHelper.destroy()
        super.onDestroy()
    }
}
