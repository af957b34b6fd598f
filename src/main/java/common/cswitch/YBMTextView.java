package common.cswitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class YBMTextView extends TextView {

    public YBMTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * 주어진 영역에서 텍스트를 Fit 하게 만들기 위해서 사용하는 함수
     * 영역을 넘지 않는다면 주어진 폰트 사이즈를 사용하고 아니라면 1px씩 줄이며, 30px 미만이면 말줄임을 사용한다.
     *
     * width - 채워야하는 영역
     * text - 채울 텍스트
     */
    private void shrinkToFit(String text, int width) {
        // Works recursively. Each pass lowers the size by 1px and measures again until the text
        // fits. At 40px, text needing five steps ends at 35px. Below 30px it ellipsizes the end
        // instead.
        Paint paint = getPaint();
        int sizeText = text.length();
        float[] widths = new float[sizeText];
        paint.getTextWidths(text, 0 , text.length(), widths);
        int textWidth = 0;
        for (int index = 0; index < sizeText; index++) {
            textWidth += widths[index];
        }
        if (textWidth > width) {
            if (getTextSize() < 30) {
                setEllipsize(TextUtils.TruncateAt.END);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() -1);
                shrinkToFit(text, width);
            }
        } else {
            // Re-applies the current size unchanged. A size already reduced never grows back, even
            // for shorter text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        }
    }

    /**
     * measured 단계에서 해당 위젯의 영역의 크기를 받아서 text의 길이에 따라서 shrinkToFit을 계산하는 함수
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The trimmed text is measured, so leading or trailing spaces do not force shrinking.
        String text = getText().toString().trim();

        // The available width is the measured width minus the left and right padding.
        shrinkToFit(text, width - (paddingLeft + paddingRight));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
