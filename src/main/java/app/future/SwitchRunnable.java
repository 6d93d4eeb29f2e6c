/*
 * Runs one of many small deferred actions, chosen by an integer kind fixed at construction and
 * applied to a payload that run casts to the type that kind expects. Most kinds hand the payload
 * to a single method or static helper. The long branch loads an emoji font, builds its metadata
 * and reports the result or the error to a callback guarded by a lock. Any kind outside 0 to 28
 * falls to the default branch, which treats the payload as a side-sheet settling task, and any
 * throwable escaping a branch is rethrown unchanged through sneakyThrow.
 */
package app.future;

import app.completer.FutureListener;
import app.drag.DragHelper;
import app.emoji.FontRequestState;
import app.emoji.Invoker;
import app.emoji.MetadataParser;
import app.emoji.MetadataRepo;
import app.emoji.TypefaceRequest;
import app.font.FontCache;
import app.font.FontEntry;
import app.font.FontLoader;
import app.font.FontRequester;
import app.proto.ProtoContext;
import app.resource.Closeable2;
import app.sheet.SheetCallback;
import app.sidesheet.SideSheetTask;
import app.surface.FontInfo;
import app.task.TaskHandle;
import app.task.TaskWrapper;
import app.typeface.FontFileReader;
import app.typeface.TypefaceCompatHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import androidx.core.util.Consumer;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.google.android.gms.internal.mlkit_vision_face_bundled.ic;
import com.google.android.gms.internal.mlkit_vision_face_bundled.wf_2;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.herewhite.sdk.WhiteboardView;
import com.huawei.hms.network.embedded.ad_2;
import com.huawei.hms.network.embedded.fb_2;
import com.hyphenate.chat.EMClient;
import com.veltevex.camaralib.controll.CameraXControl;
import com.plugin.veltevex.bluetoothlib.factory.EMFactory;
import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libjsbridge.WebFragment;
import com.tortalix.libjsbridge.activity.camera.CameraVideoActivity;
import com.tortalix.libjsbridge.activity.camera.CameraVideoActivity$initTimer$1;
import com.tortalix.libjsbridge.activity.documentscan.CameraDocumentScanManager;
import com.tortalix.libjsbridge.view.MyWebView;
import com.tortalix.libmmcpcommon.app.ScreenShotHandleHelper;

import java.nio.MappedByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

public final class SwitchRunnable implements Runnable {
  /**
   * Chooses the branch in run; a payload of the wrong type for its kind makes run throw
   * ClassCastException.
   */
  public final int kind;
  public final Object payload;

  public SwitchRunnable(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    try {
      switch (this.kind) {
        // Kind 0 cancels a scheduled future, passing true so a running task is interrupted.
        case 0:
          ((ScheduledFuture) this.payload).cancel(true);
          return;
        case 1: {
          FontRequestState fontRequestState = (FontRequestState) this.payload;
          // With no callback registered there is nobody to receive the result, so the font is not
          // fetched at all.
          synchronized (fontRequestState.lock) {
            if (fontRequestState.callback == null) {
              return;
            }
          }
          try {
            FontInfo fontInfo = fontRequestState.fetchFont();
            int resultCode = fontInfo.resultCode;
            if (resultCode == 2) {
              synchronized (fontRequestState.lock) {
              }
            }
            // Any result code other than 0 becomes an exception, which the catch below delivers to
            // the callback instead of propagating.
            if (resultCode != 0) {
              throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo metadataRepo;
            try {
              Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
              TypefaceRequest typefaceRequest = fontRequestState.typefaceRequest;
              Context context = fontRequestState.context;
              typefaceRequest.getClass();
              FontInfo[] fontInfos = new FontInfo[]{fontInfo};
              ic.a("TypefaceCompat.createFromFontInfo");
              Typeface typeface;
              try {
                typeface = TypefaceCompatHolder.impl.createFromFontInfo(context, fontInfos, 0);
              } finally {
                Trace.endSection();
              }
              // The font file is memory-mapped; a null buffer and a null typeface from the step
              // above both end in the same failure path.
              MappedByteBuffer buffer = FontFileReader.mapFile(fontRequestState.context, fontInfo.uri);
              if (buffer == null || typeface == null) {
                throw new RuntimeException("Unable to open file.");
              }
              Trace.beginSection("EmojiCompat.MetadataRepo.create");
              try {
                // The repository pairs the typeface with metadata parsed from the mapped buffer;
                // the nested finally blocks end each trace section begun here even when parsing
                // throws.
                metadataRepo = new MetadataRepo(typeface, MetadataParser.parse(buffer));
              } finally {
                Trace.endSection();
              }
            } finally {
              Trace.endSection();
            }
            // The callback is read again under the lock because it may have become null after the
            // first check; if it is null, the repository is dropped.
            synchronized (fontRequestState.lock) {
              com.bumptech.glide.d_2 imageRequestCallback = fontRequestState.callback;
              if (imageRequestCallback != null) {
                imageRequestCallback.b(metadataRepo);
              }
            }
            // cleanUp runs on both the success and the failure path, after the callback has been
            // notified.
            fontRequestState.cleanUp();
            return;
          } catch (Throwable throwable) {
            synchronized (fontRequestState.lock) {
              com.bumptech.glide.d_2 imageRequestCallback2 = fontRequestState.callback;
              if (imageRequestCallback2 != null) {
                imageRequestCallback2.a(throwable);
              }
            }
            fontRequestState.cleanUp();
            return;
          }
        }
        // Kinds 2 and 3 both clear a task handle and then finish it; kind 3 reaches the handle
        // through its wrapper.
        case 2:
          TaskHandle taskHandle = (TaskHandle) this.payload;
          taskHandle.clear();
          taskHandle.finish();
          break;
        case 3:
          TaskHandle taskHandle2 = ((TaskWrapper) this.payload).handle;
          taskHandle2.clear();
          taskHandle2.finish();
          break;
        // Kinds 4 to 7 and 15 to 23 only pass the payload to a static helper of its own class.
        case 4:
          WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.payload);
          break;
        case 5:
          ExtensionWindowBackendApi0.a((Consumer) this.payload);
          break;
        case 6:
          ad_2.a((ad_2) this.payload);
          break;
        case 7:
          fb_2.a((fb_2) this.payload);
          break;
        case 8:
          ((SheetCallback) this.payload).update(true);
          break;
        case 9:
          ((com.google.android.material.textfield.c) this.payload).s(true);
          break;
        case 10:
          com.google.android.material.textfield.h_2 dropdownTextField = (com.google.android.material.textfield.h_2) this.payload;
          // Kind 10 reads whether the dropdown popup is showing and passes that same value both to
          // s and into the m field.
          boolean popupShowing = dropdownTextField.h.isPopupShowing();
          dropdownTextField.s(popupShowing);
          dropdownTextField.m = popupShowing;
          break;
        case 11:
          ((TextInputLayout) this.payload).f.requestLayout();
          break;
        case 12:
          // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
          // during the loop cause no ConcurrentModificationException; each is notified with a null
          // state.
          Iterator it = ((CopyOnWriteArrayList) ((com.herewhite.sdk.g_2) this.payload).g).iterator();
          while (it.hasNext()) {
            ((com.herewhite.sdk.h_2) it.next()).onPlayerStateChanged(null);
          }
          break;
        case 13:
          com.herewhite.sdk.n_2 roomStateListener = ((com.herewhite.sdk.m_2) this.payload).i;
          // A missing room state listener is skipped without error.
          if (roomStateListener != null) {
            roomStateListener.onRoomStateChanged(null);
          }
          break;
        // Kind 14 calls the invoker's whiteboard view's h with the name displayer.refreshViewSize
        // and an empty argument array.
        case 14:
          ((WhiteboardView) ((Invoker) this.payload).target).h("displayer.refreshViewSize", new Object[0], null);
          break;
        case 15:
          EMClient.b((EMClient) this.payload);
          break;
        case 16:
          CameraXControl.forwardInitCamera((CameraXControl) this.payload);
          break;
        case 17:
          EMFactory.runDeviceInfoTimeout((EMFactory) this.payload);
          break;
        case 18:
          WebFragment.destroyWebView((MyWebView) this.payload);
          break;
        case 19:
          CameraVideoActivity$initTimer$1.onTick((CameraVideoActivity) this.payload);
          break;
        case 20:
          CameraDocumentScanManager.runScheduled((CameraDocumentScanManager) this.payload);
          break;
        case 21:
          ScreenShotHandleHelper.disableInitScreenShot((ScreenShotHandleHelper) this.payload);
          break;
        case 22:
          ScreenShotHandleHelper.showNoticeDialog((BaseActivity) this.payload);
          break;
        case 23:
          BaseLoadMoreModule.a((BaseLoadMoreModule) this.payload);
          break;
        // Kind 24 fails the listener with an exception reporting that the renderer was not ready
        // for a snapshot.
        case 24:
          ((FutureListener) this.payload).setException(new Exception("Failed to snapshot: OpenGLRenderer not ready."));
          break;
        case 25:
          ((Closeable2) this.payload).close();
          break;
        case 26:
          FontLoader fontLoader = (FontLoader) this.payload;
          // The requested flag is set before process runs, so process already sees it.
          fontLoader.requested = true;
          fontLoader.process();
          break;
        case 27:
          ((FontRequester) this.payload).request();
          break;
        case 28:
          // Kind 28 releases every cached font entry and marks each as released; a null cache does
          // nothing.
          FontCache fontCache = (FontCache) ((ProtoContext) this.payload).entries;
          if (fontCache != null) {
            Iterator it2 = fontCache.values().iterator();
            while (it2.hasNext()) {
              FontEntry fontEntry = (FontEntry) it2.next();
              fontEntry.getClass();
              wf_2.a();
              fontEntry.release();
              fontEntry.released = true;
            }
            break;
          }
          break;
        default:
          // Clearing posted first means it is already false when settleTo or x run below.
          SideSheetTask sideSheetTask = (SideSheetTask) this.payload;
          sideSheetTask.posted = false;
          SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sideSheetTask.behavior;
          DragHelper dragHelper = sideSheetBehavior.k;
          // While the drag helper still reports settling, the task settles again toward the same
          // target state; otherwise, only when the behavior's j field equals 2, x is called with
          // that target state.
          if (dragHelper != null && dragHelper.continueSettling()) {
            sideSheetTask.settleTo(sideSheetTask.targetState);
            break;
          } else if (sideSheetBehavior.j == 2) {
            sideSheetBehavior.x(sideSheetTask.targetState);
            break;
          }
          break;
      }
    } catch (Throwable throwable) {
      // sneakyThrow never returns; writing throw here lets the compiler treat this as the end of
      // run.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows checked exceptions from the calls above without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged with no
    // wrapping.
    throw (T) thrown;
  }
}
