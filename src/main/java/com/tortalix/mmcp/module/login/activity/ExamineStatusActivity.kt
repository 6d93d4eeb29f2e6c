/*
 * Declares an activity on ActivityExamineStatusBinding whose bindView override is empty and adds
 * no view setup.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.mmcp.databinding.ActivityExamineStatusBinding

class ExamineStatusActivity : BaseActivity<ActivityExamineStatusBinding>() {
    override fun bindView() {
    }
}
