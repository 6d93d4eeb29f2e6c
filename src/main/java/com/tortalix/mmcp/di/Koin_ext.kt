package com.tortalix.mmcp.di

import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.model.LanguageViewModel
import com.tortalix.libmmcpcommon.model.ProfileViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.module.agora.model.AgoraModel
import com.tortalix.mmcp.module.home.model.AddressModel
import com.tortalix.mmcp.module.home.model.ExamineModel
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import com.tortalix.mmcp.module.home.model.MainViewModel
import com.tortalix.mmcp.module.home.model.MemorandumModel
import com.tortalix.mmcp.module.home.model.ScheduleModel
import com.tortalix.mmcp.module.home.model.WinTalkModel
import com.tortalix.mmcp.module.login.model.FaceViewModel
import com.tortalix.mmcp.module.login.model.LoginViewModel

import org.koin.dsl.module

/**
 * Koin module that creates every view model as a factory backed by [AppRepository].
 */
val viewModels = module {

    // Each factory builds a new instance on every lookup, so two injections never share view-model
    // state; only the AppRepository they all receive is the same single instance.
    factory { module ->
        MainViewModel(AppRepository)
    }
    factory { module ->
        MainTabViewModel(AppRepository)
    }
    factory { module ->
        WebModel(AppRepository)
    }
    factory { module ->
        LoginViewModel(AppRepository)
    }
    factory { module ->
        FaceViewModel(AppRepository)
    }
    factory { module ->
        AddressModel(AppRepository)
    }

    // The libmmcpcommon view models are registered in this module too, so this module must be
    // loaded before any of them can be injected.
    factory { module ->
        CommonViewModel(AppRepository)
    }
    factory { module ->
        LanguageViewModel(AppRepository)
    }
    factory { module ->
        ProfileViewModel(AppRepository)
    }
    factory { module ->
        CloudViewModel(AppRepository)
    }
    factory { module ->
        ScheduleModel(AppRepository)
    }
    factory { module ->
        MemorandumModel(AppRepository)
    }
    factory { module ->
        AgoraModel(AppRepository)
    }
    factory { module ->
        ExamineModel(AppRepository)
    }
    factory { module ->
        WinTalkModel(AppRepository)
    }
}
