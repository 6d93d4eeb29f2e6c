/*
 * Routes a click to one of sixteen static handlers, chosen by type, across the seal activity, list
 * adapters, dialog builders and several app screens. Each case casts the two stored targets to
 * what its handler takes and appends the clicked view. Argument order is set per handler, not by a
 * shared rule. Most take the owning object first, but cases 1 to 4, 10, 13 and the default put a
 * holder, binding or callback first, so the constructor's first and second must match the chosen
 * case.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.o2_2;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;
import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;
import cn.ixsatro.bottomdialog.builder.ButtonsBuilder;
import cn.ixsatro.bottomdialog.builder.ListAdapter;
import cn.ixsatro.bottomdialog.builder.VH;

import com.chad.library.adapter.base.BaseBinderAdapter;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.plugin.veltevex.bluetoothlib.bean.BluetoothData;
import com.tortalix.libbase.base.view.MessageFlipperHelper;
import com.tortalix.libjsbridge.databinding.LayoutSpeechNewBinding;
import com.tortalix.libjsbridge.util.JsUtilKt$initPicker$2$2;
import com.tortalix.libjsbridge.view.SpeechComponentsDialog;
import com.tortalix.libmmcpcommon.bean.App;
import com.tortalix.libmmcpcommon.bean.BottomConfig;
import com.tortalix.mmcp.databinding.ItemAgoraBinding;
import com.tortalix.mmcp.databinding.LayoutFilterLogBinding;
import com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment;
import com.tortalix.mmcp.module.home.activity.AppDetailActivity;
import com.tortalix.mmcp.module.home.activity.LogActivity;
import com.tortalix.mmcp.module.home.activity.adapter.TabMoreGridAdapter;
import com.tortalix.mmcp.module.wintalk.WinTalkStartActivity;
import com.youth.banner.adapter.BannerAdapter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Dispatches a click to the handler selected by type, passing both stored targets.
public final class TwoTargetClickListener implements View.OnClickListener {
  /**
   * Values 0 to 14 each have a case; 15 and any other value, negative included, reach the
   * grid-adapter default.
   */
  public final int type;

  public final Object first;

  public final Object second;

  public TwoTargetClickListener(int type, Object first, Object second) {
    this.type = type;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0: {
        SignetSealApiActivity.onSignatureViewClick((SignetSealApiActivity) first, (AnySignSignatureView) second, view);
        break;
      }
      case 1: {
        // The view holder is first and the adapter second, both in this case and in case 2.
        BaseBinderAdapter.b((BaseViewHolder) first, (BaseBinderAdapter) second, view);
        break;
      }
      case 2: {
        BaseProviderMultiAdapter.a((BaseViewHolder) first, (BaseProviderMultiAdapter) second, view);
        break;
      }
      case 3: {
        // second is passed as a plain Object with no cast, so this case never fails on the second
        // target's type.
        MessageFlipperHelper.onItemClick((Function1) first, second, view);
        break;
      }
      case 4: {
        // A no-argument callback comes first and the dialog builder second.
        JsUtilKt$initPicker$2$2.onPickerClick((Function0) first, (BottomDialogBuilder) second, view);
        break;
      }
      case 5: {
        SpeechComponentsDialog.onBindingViewClick((SpeechComponentsDialog) first, (LayoutSpeechNewBinding) second, view);
        break;
      }
      case 6: {
        AgoraScreenFragment.onItemBindingClick((AgoraScreenFragment) first, (ItemAgoraBinding) second, view);
        break;
      }
      case 7: {
        AgoraScreenFragment.onBottomConfigClick((AgoraScreenFragment) first, (BottomConfig) second, view);
        break;
      }
      case 8: {
        AppDetailActivity.onAppClick((AppDetailActivity) first, (App) second, view);
        break;
      }
      case 9: {
        LogActivity.onImageClick((LogActivity) first, (ImageView) second, view);
        break;
      }
      case 10: {
        // Unlike case 9, the activity is the second target here and the binding is the first.
        LogActivity.onFilterClick((LayoutFilterLogBinding) first, (LogActivity) second, view);
        break;
      }
      case 11: {
        // The handler sits on the nested adapter class but takes the outer activity and the tapped
        // device data.
        WinTalkStartActivity.BlueToothDeviceAdapter.onDeviceClick((WinTalkStartActivity) first, (BluetoothData) second, view);
        break;
      }
      case 12: {
        BannerAdapter.b((BannerAdapter) first, (o2_2) second, view);
        break;
      }
      case 13: {
        ButtonsBuilder.onButtonClick((Function1) first, (ButtonsBuilder) second, view);
        break;
      }
      case 14: {
        ListAdapter.onItemClick((ListAdapter) first, (VH) second, view);
        break;
      }
      default: {
        // The view holder comes first and its adapter second, the reverse of cases 12 and 14,
        // where the adapter is first.
        TabMoreGridAdapter.ViewHolder.onItemClick((TabMoreGridAdapter.ViewHolder) first, (TabMoreGridAdapter) second, view);
        break;
      }
    }
  }
}
