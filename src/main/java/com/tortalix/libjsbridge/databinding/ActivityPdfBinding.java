package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.libjsbridge.R;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity pdf binding.
 */
public final class ActivityPdfBinding implements ViewBinding {
    /**
     * bind casts the given view to FrameLayout, so the layout root must be one.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CustomBar customBar;

    @NonNull
    public final PDFView pdf;

    @NonNull
    public final TextView pdfTip;

    @NonNull
    public final WaterMarkLinearLayout watermark;

    /**
     * Private, so only bind creates instances, after all four views were found.
     */
    private ActivityPdfBinding(@NonNull FrameLayout rootView, @NonNull CustomBar customBar, @NonNull PDFView pdf, @NonNull TextView pdfTip, @NonNull WaterMarkLinearLayout watermark) {
        this.rootView = rootView;
        this.customBar = customBar;
        this.pdf = pdf;
        this.pdfTip = pdfTip;
        this.watermark = watermark;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate activity pdf binding.
     *
     * @param inflater the inflater
     * @return the activity pdf binding
     */
    @NonNull
    public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the root element's layout_* attributes are not applied.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate activity pdf binding.
     *
     * @param inflater       the inflater
     * @param parent         the parent
     * @param attachToParent the attach to parent
     * @return the activity pdf binding
     */
    @NonNull
    public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the root, not the parent, comes back and goes to bind. The
        // parent only shapes the root's layout params.
        View root = inflater.inflate(R.layout.activity_pdf, parent, false);
        // parent must be non-null whenever attachToParent is true. Otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind activity pdf binding.
     *
     * @param rootView the root view
     * @return the activity pdf binding
     */
    @NonNull
    public static ActivityPdfBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A lookup returning null breaks out with id set to that view's id. Later lookups are
        // skipped, so only the first missing view is named.
        missingId:
        {
            id = R.id.custom_bar;
            CustomBar customBar = ViewBindings.findChildViewById(rootView, id);
            if (customBar == null) {
                break missingId;
            }

            id = R.id.pdf;
            PDFView pdf = ViewBindings.findChildViewById(rootView, id);
            if (pdf == null) {
                break missingId;
            }

            id = R.id.pdf_tip;
            TextView pdfTip = ViewBindings.findChildViewById(rootView, id);
            if (pdfTip == null) {
                break missingId;
            }

            id = R.id.watermark;
            WaterMarkLinearLayout watermark = ViewBindings.findChildViewById(rootView, id);
            if (watermark == null) {
                break missingId;
            }

            return new ActivityPdfBinding((FrameLayout) rootView, customBar, pdf, pdfTip, watermark);
        }
        // Resolves the id to its "package:type/name" form for the message. An id these resources
        // do not know throws Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
