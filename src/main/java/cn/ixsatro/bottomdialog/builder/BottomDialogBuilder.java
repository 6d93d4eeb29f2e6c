/*
 * Holds the settings of one bottom dialog. BottomDialog applies them in its constructor, so they
 * must be set before it is built. The three part fields are package-private and the rest have
 * getters and setters. The dialog stores itself back through setDialog.
 */
package cn.ixsatro.bottomdialog.builder;

import android.content.Context;
import android.view.View;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder;

/** The settings of one {@link BottomDialog}: its parts and its sheet size and look. */
public class BottomDialogBuilder {
    private final Context context;
    ContentBuilder headerBuilder;
    ContentBuilder contentBuilder;
    ContentBuilder footerBuilder;
    /**
     * Share of the screen height used as the peek when peekHeight is not positive; 0 means no peek
     * is set.
     */
    private float peekHeightProportion = 0f;
    /**
     * Peek height in pixels; -1, like any value up to 0, defers to peekHeightProportion.
     */
    private int peekHeight = -1;
    /**
     * When false, the sheet is fixed at the peek height.
     */
    private boolean expandable = true;
    private boolean contentRound = false;
    /**
     * Null leaves the content background as it is; this colour also fills the rounded shape, which
     * is white when it is null.
     */
    private Integer backgroundColor;
    /**
     * Placed behind the content and filling it; it is detached from its old parent first.
     */
    private View topBackGround;
    /**
     * Null leaves the background of fillNav unchanged.
     */
    private Integer navBgColor;
    private BottomDialog dialog;

    public BottomDialogBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }

    public void header(ContentBuilder builder) { headerBuilder = builder; }

    public void content(ContentBuilder builder) { contentBuilder = builder; }

    public void footer(ContentBuilder builder) { footerBuilder = builder; }

    public ContentBuilder getHeaderBuilder() { return headerBuilder; }

    public ContentBuilder getContentBuilder() { return contentBuilder; }

    public ContentBuilder getFooterBuilder() { return footerBuilder; }

    public float getPeekHeightProportion() { return peekHeightProportion; }

    public void setPeekHeightProportion(float proportion) { peekHeightProportion = proportion; }

    public int getPeekHeight() { return peekHeight; }

    public void setPeekHeight(int height) { peekHeight = height; }

    public boolean getExpandable() { return expandable; }

    public boolean isExpandable() { return expandable; }

    public void setExpandable(boolean expandable) { this.expandable = expandable; }

    public boolean isContentRound() { return contentRound; }

    public void setContentRound(boolean round) { contentRound = round; }

    public Integer getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(int color) { backgroundColor = color; }

    public Integer getNavBgColor() { return navBgColor; }

    public void setNavBgColor(int color) { navBgColor = color; }

    public View getTopBackGround() { return topBackGround; }

    public void setTopBackGround(View view) { topBackGround = view; }

    public BottomDialog getDialog() { return dialog; }

    public void setDialog(BottomDialog dialog) { this.dialog = dialog; }
}
