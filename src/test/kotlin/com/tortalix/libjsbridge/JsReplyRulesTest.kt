package com.tortalix.libjsbridge

import com.google.gson.JsonParser
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libjsbridge.util.bigDataHandle
import com.tortalix.libjsbridge.util.getWrapBody
import com.tortalix.libjsbridge.util.isLegalDomain
import com.tortalix.libmmcpapi.api.util.jsonToUrlParams
import okhttp3.Headers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the bridge's request replies and the scanned-address check rest on (JsUtil). */
@RunWith(RobolectricTestRunner::class)
class JsReplyRulesTest {
    // J-51 winning.request: the server's envelope reaches the page as it came; bare data gets one
    @Test
    fun replyKeepsOrMakesTheEnvelope() {
        val enveloped = XResult.SUCCESS("x").apply { rawData = """{"code":0,"success":true,"data":"x"}""" }
        assertEquals(enveloped.rawData, enveloped.getWrapBody())
        val bare = XResult.SUCCESS("[1,2]").apply { rawData = "[1,2]" }
        val wrapped = JsonParser.parseString(bare.getWrapBody()).asJsonObject
        assertEquals(0, wrapped["code"].asInt)
        assertEquals("[1,2]", wrapped["data"].asString)
    }

    // J-51 winning.newrequest: the response headers travel with the body
    @Test
    fun headersTravelWithBody() {
        val reply = JsonParser.parseString("""{"code":0}""".bigDataHandle(Headers.headersOf("W-SEQ", "7"))).asJsonObject
        assertEquals("7", reply["headers"].asJsonObject["W-SEQ"].asString)
        assertEquals(0, reply["body"].asJsonObject["code"].asInt)
        assertEquals("plain", "plain".bigDataHandle(null))
    }

    // J-51 winning.request with method GET: the body's fields go as the query, a nested value as its JSON
    @Test
    fun getBodyBecomesQuery() {
        assertEquals("""a=1&b={"c":2}""", """{"a":1,"b":{"c":2}}""".jsonToUrlParams())
    }

    // J-54: a scanned or typed server address must be http(s) with a host
    @Test
    fun serverAddressCheck() {
        assertNull(isLegalDomain("https://mmcp.example.org:8443/app/"))
        assertNull(isLegalDomain("http://127.0.0.1:8080"))
        assertNotNull(isLegalDomain(""))
        assertNotNull(isLegalDomain("ftp://mmcp.example.org"))
        assertNotNull(isLegalDomain("https://"))
        assertNotNull(isLegalDomain("https://mmcp example.org"))
    }
}
