package com.tortalix.libbase

import android.os.Looper
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.AppStateUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiStateTest {
    // A page collecting a UiState sees loading, then the result (FAIL with its code and message);
    // the result is handled once, not again when the page comes back to the front.
    @Test
    fun pageSeesLoadingThenResultOnce() {
        AppStateUtil.setStateNormal()
        val controller = Robolectric.buildActivity(EventPage::class.java).setup()
        val page = controller.get()
        val state = UiState<String>()
        val seen = ArrayList<String>()
        with(page) {
            state.xCollect { data ->
                data.onLoading { seen.add("loading:$it") }
                    .onSuccess { seen.add("success:$it") }
                    .onFail { seen.add("fail:${it.code}:${it.msg}") }
            }
        }
        state.startLoading()
        shadowOf(Looper.getMainLooper()).idle()
        state.post(ErrorType.BackServiceError(10001, "账号不存在").buildResult())
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loading:true", "loading:false", "fail:10001:账号不存在"), seen)
        assertEquals(null, state.successValue)
    }
}
