package photo.translate.camera.translator.travel.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends androidx.appcompat.widget.AppCompatTextView {

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Starts at 100px and shrinks the text one pixel at a time until it fits the view's height.
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fit always restarts from 100px, so text in a large view never grows past that size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);

        float trySize = getTextSize();

        float widthLimit = (getWidth() - getPaddingLeft() - getPaddingRight());
        float heightLimit = (getHeight() - getPaddingTop() - getPaddingBottom());

        // A view that has not been laid out yet has zero size, so the text keeps the 100px size.
        if ((widthLimit < 1) || (heightLimit < 1)) {
            return;
        }

        float textHeight = getHeight(getLineCount(widthLimit, getText()));

        while (textHeight > heightLimit) {
            trySize--;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            textHeight = getHeight(getLineCount(widthLimit, getText()));
        }

        requestLayout();
    }

    private float getHeight(int count) {
        // Line height times lines; the line height already holds the font spacing. For example, 3
        // lines at 20px give 60px.
        return getLineHeight() * count;
    }

    private int getLineCount(float widthLimit, CharSequence text) {
        int line = 0;
        TextPaint textPaint = getPaint();
        int length = text.length();
        int index = 0;
        while (index < length) {
            // breakText counts characters, not words, so a line can break inside a word. Empty
            // text gives 0 lines and skips the loop. A glyph wider than the view takes a line alone.
            index += Math.max(1, textPaint.breakText(text, index, length, true, widthLimit, null));
            line++;
        }
        return line;
    }

}
