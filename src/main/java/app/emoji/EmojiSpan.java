/*
 * Draws one emoji glyph from a MetadataRepo in place of the spanned text. draw first settles which
 * paint to use. It then fills the span's background when that paint carries a background color.
 * Last, it draws the entry's two chars from the repo's char array with the repo's typeface and
 * restores the paint's own typeface afterwards.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class EmojiSpan extends BaseEmojiSpan {
    /**
     * Scratch paint owned by this span and reused by every draw that has to combine other
     * character styles.
     */
    public TextPaint textPaint;

    public EmojiSpan(EmojiMetadata emojiMetadata) {
        super(emojiMetadata);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint textPaint = null;
        boolean isSpanned = charSequence instanceof Spanned;
        if (isSpanned) {
            CharacterStyle[] characterStyles = (CharacterStyle[]) ((Spanned) charSequence).getSpans(start, end, CharacterStyle.class);
            // Skipped when the range has no character styles or only this span itself; in that
            // case the incoming paint is used directly if it is a TextPaint.
            if (characterStyles.length != 0 && (characterStyles.length != 1 || characterStyles[0] != this)) {
                // Merge the other character styles into a reusable paint
                textPaint = this.textPaint;
                if (textPaint == null) {
                    textPaint = new TextPaint();
                    this.textPaint = textPaint;
                }
                textPaint.set(paint);
                int i = 0;
                while (i < characterStyles.length) {
                    characterStyles[i].updateDrawState(textPaint);
                    i++;
                }
            } else if (paint instanceof TextPaint) {
                textPaint = (TextPaint) paint;
            }
        } else {
            textPaint = paint instanceof TextPaint ? (TextPaint) paint : null;
        }
        // A bgColor of 0 means no background; color and style are put back so later text drawn
        // with the same paint is unaffected.
        if (textPaint != null && textPaint.bgColor != 0) {
            float right = x + width;
            int color = textPaint.getColor();
            Paint.Style style = textPaint.getStyle();
            textPaint.setColor(textPaint.bgColor);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, right, bottom, textPaint);
            textPaint.setStyle(style);
            textPaint.setColor(color);
        }
        EmojiManager.get();
        if (textPaint != null) {
            paint = textPaint;
        }
        EmojiMetadata emojiMetadata = this.metadata;
        MetadataRepo metadataRepo = emojiMetadata.repo;
        Typeface typeface = metadataRepo.typeface;
        Typeface previousTypeface = paint.getTypeface();
        paint.setTypeface(typeface);
        // Entry 5, for example, draws chars 10 and 11 of the shared array.
        canvas.drawText(metadataRepo.chars, emojiMetadata.index * 2, 2, x, y, paint);
        paint.setTypeface(previousTypeface);
    }
}
