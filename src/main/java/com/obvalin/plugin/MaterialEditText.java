package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a floating label: the label is drawn small above the text once the field
 * holds text (while it is empty, the hint says the same).
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatingLabelText(CharSequence label) {
        // Only the first label sets the size and padding, so later calls change the text without
        // stacking padding. For example, 48 px text gives a 36 px label and 36 px more top
        // padding.
        if (floatingLabelText == null) {
            // The size is taken once, so a later setTextSize leaves the label as it was.
            labelPaint.setTextSize(getTextSize() * 0.75f);
            setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getTextSize(), getPaddingRight(), getPaddingBottom());
        }
        floatingLabelText = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (floatingLabelText != null && length() > 0) {
            labelPaint.setColor(getCurrentHintTextColor());
            // The baseline sits one label height below the top, inside the added padding. The
            // scroll offsets keep the label in place while the text scrolls.
            canvas.drawText(floatingLabelText.toString(), getScrollX() + getPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
