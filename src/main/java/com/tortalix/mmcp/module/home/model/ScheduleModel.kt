package com.tortalix.mmcp.module.home.model

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.ChildData
import com.tortalix.libmmcpcommon.bean.DateBean
import com.tortalix.libmmcpcommon.bean.SaveConfigRequest
import com.tortalix.libmmcpcommon.bean.TaskBean
import com.tortalix.libmmcpcommon.bean.TaskCount
import com.tortalix.libmmcpcommon.bean.TaskFrame
import com.tortalix.libmmcpcommon.bean.TaskItemListBean
import com.tortalix.libmmcpcommon.bean.TaskListBean
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * The schedule tab's data: marked days per month, the task groups (frames) with their counts,
 * each group's task types with a paged to-do or memo list, and the group order (config).
 * calenderData keeps the last successful list for each month, and a failed request does not
 * remove it.
 */
class ScheduleModel(val repository: AppRepository) : IViewModel() {
    //存储每天的日程数据
    val calenderData = HashMap<String, List<DateBean>>()
    val taskCountData = HashMap<String, List<TaskCount>>()
    /** Per group id: one entry per task type, with the rows loaded so far. */
    val taskData = HashMap<String, List<ChildData>>()
    /** Child requests still running; the last one to finish posts taskIsInitState. */
    val count = AtomicInteger(0)
    var currentGroupId = ""
    val dateState = UiState<List<DateBean>>()
    val taskFrameState = UiState<List<TaskFrame>>()
    val taskCountState = UiState<List<TaskCount>>()
    val taskIsInitState = UiState<Boolean>()
    val configState = UiState<MutableList<TaskBean>>()
    val groupData: List<ChildData> get() = taskData[currentGroupId] ?: emptyList()

    /** 按月份请求日程数据，成功时缓存数据并回传请求结果 */
    fun getScheduleFromDate(month: String) {
        calenderData[month]?.let { dateState.postSuccess(it) }
        requestApi<List<DateBean>>({ repository.getScheduleFromDate((calenderRequest() + ("month" to month)).toJson()) }, true, false) {
            it.successValue()?.let { list -> calenderData[month] = list }
            dateState.post(it)
        }
    }

    /** The task groups; with [isCache] a loaded list is shown again without a request; [toast] shows "拉取赛程中..." while loading. */
    fun getTaskFrame(isCache: Boolean = true, toast: Boolean = true) {
        if (isCache && taskFrameState.successValue != null) {
            taskFrameState.postSuccess(taskFrameState.successValue)
            return
        }
        if (toast) taskFrameState.startLoading()
        requestApi<List<TaskFrame>>({ repository.getTaskFrame((calenderRequest() + accountRequest()).toJson()) }, true, false) {
            val counts = taskCountState.successValue
            val frames = it.successValue()
            if (counts != null && frames != null) initCount(counts, frames)
            taskFrameState.post(it)
        }
    }

    fun getTaskCount(date: String) {
        requestApi<List<TaskCount>>({ repository.getTaskCount((calenderRequest() + ("beginAt" to date) + ("endAt" to date)).toJson()) }, true, false) {
            val frames = taskFrameState.successValue
            it.successValue()?.let { counts ->
                taskCountData[date] = counts
                if (frames != null) initCount(counts, frames)
            }
            taskCountState.post(it)
        }
    }

    /** Puts each group's and each task type's count from [counts] on [frames]. */
    private fun initCount(counts: List<TaskCount>, frames: List<TaskFrame>) {
        frames.forEach { frame ->
            val groupCount = counts.firstOrNull { it.taskGroupId == frame.taskGroupId }
            frame.count = groupCount?.count ?: 0
            frame.types.forEach { type ->
                type.taskCount = groupCount?.types?.firstOrNull { it.taskTypeId == type.taskTypeId }?.count ?: if (type.memoTypeId != null) type.taskCount else 0
            }
        }
    }

    /** Opens group [groupId]: its task types become the parent rows and their first pages load. */
    fun getTaskType(groupId: String, date: String) {
        currentGroupId = groupId
        val frame = taskFrameState.successValue?.firstOrNull { it.taskGroupId == groupId } ?: return
        taskData[groupId] = frame.types.map { ChildData(it.copy(page = 1, state = 0)) }
        getTaskChild(groupData.map { it.key }, date, false)
    }

    fun getCurrentChildData(id: String): ChildData? = groupData.firstOrNull { it.key.id == id }

    /** Loads the next page (or, not [isLoadMore], the first) of each of [keys]. */
    fun getTaskChild(keys: List<TaskListBean>, date: String, isLoadMore: Boolean) {
        if (keys.isEmpty()) return taskIsInitState.postSuccess(!isLoadMore)
        val groupId = currentGroupId
        count.addAndGet(keys.size)
        keys.forEach { key ->
            val page = if (isLoadMore) key.page + 1 else 1
            val paging = mapOf("index" to page, "size" to 10)
            val isMemo = groupId.startsWith("-1")
            requestApi<TaskItemListBean>({
                if (isMemo) repository.getMemorandum((accountRequest() + mapOf("empId" to employeeId(), "memoDate" to date, "memoTypeId" to key.id, "paging" to paging)).toJson())
                else repository.getToDoList((calenderRequest() + mapOf("date" to date, "taskTypeId" to key.id, "paging" to paging)).toJson())
            }, true, false) {
                taskData[groupId]?.firstOrNull { c -> c.key.id == key.id }?.let { child ->
                    val list = it.successValue()?.list
                    child.key.state = if (list == null) 3 else {
                        child.key.page = page
                        if (!isLoadMore) child.data.clear()
                        child.data.addAll(list)
                        // Page size is 10: a full page may have more after it.
                        if (list.isEmpty() || list.size % 10 != 0) 1 else 0
                    }
                }
                if (count.addAndGet(-1) == 0) taskIsInitState.postSuccess(!isLoadMore)
            }
        }
    }

    /** Reloads the memo rows of the open group when it is the memo group. */
    fun refreshMemorandum(date: String) {
        if (currentGroupId.startsWith("-1")) getTaskChild(groupData.map { it.key }, date, false)
    }

    /** The group order and visibility of this account, for the tag management dialog. */
    fun getTaskConfig() {
        requestApi<MutableList<TaskBean>>({ repository.getTaskConfig(accountRequest().toJson()) }, true, false) {
            configState.post(it)
        }
    }

    fun swapTaskFrame(i: Int, j: Int) {
        configState.successValue?.let { Collections.swap(it, i, j) }
    }

    /** Saves the order from the dialog, then reloads the groups. */
    fun saveTaskConfig() {
        val list = configState.successValue ?: return
        val request = SaveConfigRequest(repository.currentAccount?.accountId, list).toJson()
        requestApi<String>({ repository.saveTaskConfig(request) }, true, false) {
            if (it.isSuccessful()) getTaskFrame(false, false)
        }
    }

    /** Drops the cached data of [date], or all of it. */
    fun clearCache(date: String? = null) {
        if (date == null) {
            calenderData.clear()
            taskCountData.clear()
        } else {
            calenderData.remove(date)
            taskCountData.remove(date)
        }
        taskData.clear()
    }

    private fun employeeId() = repository.workInfo?.data?.employee?.empId

    private fun accountRequest() = mapOf("accountId" to repository.currentAccount?.accountId)

    private fun <T> XResult<T>.successValue(): T? = (this as? XResult.SUCCESS<T>)?.data

    /**
     * 日历请求的基础参数
     */
    fun calenderRequest(): HashMap<String, String> = hashMapOf(
        "empId" to employeeId().orEmpty(),
        "groupOrgId" to repository.workInfo?.data?.employee?.groupOrgId.orEmpty(),
        "regionOrgId" to repository.workInfo?.data?.workingRegionOrgId.orEmpty()
    )
}
