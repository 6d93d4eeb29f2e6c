/*
 * Registers fifteen view model types with Koin, each built from the single shared AppRepository
 * object, so callers can resolve them by type. Because every entry is a factory, each request
 * builds a fresh model, while all models share that one repository. The module must be loaded into
 * Koin before any of these types can be injected.
 */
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

    // The params argument carries parameters passed at injection time, but every factory here
    // ignores it, so supplied parameters do not affect construction.
    factory { params ->
        MainViewModel(AppRepository)
    }
    factory { params ->
        MainTabViewModel(AppRepository)
    }
    // WebModel comes from the bridge library, unlike the app's own models above, yet takes the
    // same repository.
    factory { params ->
        WebModel(AppRepository)
    }
    factory { params ->
        LoginViewModel(AppRepository)
    }
    factory { params ->
        FaceViewModel(AppRepository)
    }
    factory { params ->
        AddressModel(AppRepository)
    }

    factory { params ->
        CommonViewModel(AppRepository)
    }
    factory { params ->
        LanguageViewModel(AppRepository)
    }
    factory { params ->
        ProfileViewModel(AppRepository)
    }
    factory { params ->
        CloudViewModel(AppRepository)
    }
    factory { params ->
        ScheduleModel(AppRepository)
    }
    factory { params ->
        MemorandumModel(AppRepository)
    }
    factory { params ->
        AgoraModel(AppRepository)
    }
    factory { params ->
        ExamineModel(AppRepository)
    }
    // A type missing from this module fails to resolve at injection time, so each new view model
    // needs its own factory entry.
    factory { params ->
        WinTalkModel(AppRepository)
    }
}
