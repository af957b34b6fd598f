/*
 * A custom toggle switch view. It inflates a layout with a track image, a thumb container and
 * on/off labels, sizes them from the screen's pixel dimensions, and slides the thumb when the
 * track is tapped. The boolean flagSwitch is the only state. It flips only when a slide animation
 * ends, not when it starts, so getSwitch reports the old value while an animation runs. Taps use
 * setAnimON/setAnimOFF, whose end listener notifies the OnSwitchListener; setSwitchChange uses the
 * "All" animations, whose listener flips the state and track image without notifying.
 */
package common.cswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class YBMSwitch extends RelativeLayout {

    /**
     * Receives each user-driven state change; it may stay null, and then changes are applied
     * without notice.
     */
    private OnSwitchListener mSwitchListener;
    /**
     * Starts off (false) and is toggled only inside the two animation end listeners.
     */
    private boolean flagSwitch = false;
    /**
     * Scratch params assigned twice in initView, first for the track and then for the thumb.
     */
    private LinearLayout.LayoutParams lparam;
    private LinearLayout mThumb;
    /**
     * Root of the inflated layout; the thumb, track and labels are all looked up inside it, and it
     * is the view passed to OnSwitchListener.
     */
    private View v;
    /**
     * Two animation objects per direction: the plain pair reports to the listener and the "All"
     * pair does not.
     */
    public Animation setAnimON, setAnimAllON, setAnimOFF, setAnimAllOFF;

    ImageView btnSwitch, imgThumb;
    YBMTextView textON, textOFF;
    private DisplayMetrics dm;

    public interface OnSwitchListener {

        public void onSwitch(View v, boolean isSwitch);
    }

    public YBMSwitch(Context context) {
        super(context);
        initView();
    }

    /**
     * Attributes are read after initView because setTypeArray writes into the child views that
     * initView creates.
     */
    public YBMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getAttrs(attrs);
    }

    /**
     * The style argument is used only when reading attributes here.
     */
    public YBMSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView();
        getAttrs(attrs, defStyle);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.btnSwitch);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.btnSwitch, defStyle, 0);
        setTypeArray(typedArray);
    }

    /**
     * Applies XML attributes with fallbacks: the track and thumb drawables default to the selector
     * and thumb resources, and both label colors default to white. A missing label text yields a
     * null string. The array is recycled at the end and must not be touched afterwards.
     */
    private void setTypeArray(TypedArray typedArray) {
        int imgID = typedArray.getResourceId(R.styleable.btnSwitch_bg, R.drawable.switch_track_selector);
        btnSwitch.setBackgroundResource(imgID);

        imgID = typedArray.getResourceId(R.styleable.btnSwitch_thumb, R.drawable.switch_thumb);
        imgThumb.setBackgroundResource(imgID);

        int textColor = typedArray.getColor(R.styleable.btnSwitch_textONColor, 0);
        textON.setTextColor(textColor);

        String textString = typedArray.getString(R.styleable.btnSwitch_textON);
        textON.setText(textString);

        textString = typedArray.getString(R.styleable.btnSwitch_textOFF);
        textOFF.setText(textString);

        textColor = typedArray.getColor(R.styleable.btnSwitch_textONColor, Color.parseColor("#FFFFFF"));
        textON.setTextColor(textColor);

        textColor = typedArray.getColor(R.styleable.btnSwitch_textOFFColor, Color.parseColor("#FFFFFF"));
        textOFF.setTextColor(textColor);

        // Required after reading, since a TypedArray is a pooled object.
        typedArray.recycle();
    }

    /**
     * Builds the children once per instance; inflating with attachToRoot false and calling addView
     * at the end adds the layout as a single child.
     */
    private void initView() {
        dm = getResources().getDisplayMetrics();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.view_switch, this, false);

        mThumb = (LinearLayout) v.findViewById(R.id.layoutThumb);

        setAnimON = AnimationUtils.loadAnimation(getContext(), R.anim.ani_rigth);
        // Fill before and after keep the thumb drawn at the start position before the slide and at
        // the end position after it, because view animations move only the drawing, not the layout
        // position.
        setAnimON.setFillBefore(true);
        setAnimON.setFillAfter(true);
        setAnimON.setRepeatCount(0);
        setAnimON.setRepeatMode(Animation.RESTART);
        setAnimON.setAnimationListener(setAniListener);

        setAnimAllON = AnimationUtils.loadAnimation(getContext(), R.anim.ani_rigth);
        setAnimAllON.setFillBefore(true);
        setAnimAllON.setFillAfter(true);
        setAnimAllON.setRepeatCount(0);
        setAnimAllON.setRepeatMode(Animation.RESTART);
        setAnimAllON.setAnimationListener(setAllAniListener);

        setAnimOFF = AnimationUtils.loadAnimation(getContext(), R.anim.ani_left);
        setAnimOFF.setFillBefore(true);
        setAnimOFF.setFillAfter(true);
        setAnimOFF.setRepeatCount(0);
        setAnimOFF.setRepeatMode(Animation.RESTART);
        setAnimOFF.setAnimationListener(setAniListener);

        setAnimAllOFF = AnimationUtils.loadAnimation(getContext(), R.anim.ani_left);
        setAnimAllOFF.setFillBefore(true);
        setAnimAllOFF.setFillAfter(true);
        setAnimAllOFF.setRepeatCount(0);
        setAnimAllOFF.setRepeatMode(Animation.RESTART);
        setAnimAllOFF.setAnimationListener(setAllAniListener);

        //기본 크기설정
        btnSwitch = (ImageView) v.findViewById(R.id.btnSwitch);
        // Track size follows the screen: on 1080x1920 px it is 136x75 px (1080 × 0.12666666 and
        // 1920 × 0.0390625, truncated by the int cast).
        lparam = new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.12666666), (int) (dm.heightPixels * 0.0390625), 0);
        btnSwitch.setLayoutParams(lparam);

        imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
        // The thumb is square and both sides come from the screen height; for example, 1920 ×
        // 0.0315625 gives 60 px.
        lparam = new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.0315625), (int) (dm.heightPixels * 0.0315625), 0);
        imgThumb.setLayoutParams(lparam);

        textON = (YBMTextView) v.findViewById(R.id.txtON);
        textOFF = (YBMTextView) v.findViewById(R.id.txtOFF);

        btnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The direction comes from the current state: on slides off, and off slides on. A
                // tap during an animation restarts it with the state not yet flipped.
                if (flagSwitch) {
                    mThumb.startAnimation(setAnimOFF);

                } else {
                    mThumb.startAnimation(setAnimON);
                }
            }
        });

        addView(v);
    }

    /**
     * Replaces the thumb container's layout params, overriding its inflated size.
     */
    public void setImgThumb(LinearLayout.LayoutParams layoutParams) {
        mThumb.setLayoutParams(layoutParams);
    }


    //애니매이션 완료
    private Animation.AnimationListener setAniListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            // 애니매이션을 시작할 때 호출됨
        }

        // Order matters: the state flips first so the listener receives the new value, then the
        // track drawable is switched to match it.
        public void onAnimationEnd(Animation animation) {
            // 애니매이션이 종료될 때 호출됨

            flagSwitch = !flagSwitch;

            if (mSwitchListener != null)
                mSwitchListener.onSwitch(v, flagSwitch);

            if (flagSwitch) {
                v.findViewById(R.id.btnSwitch).setBackgroundResource(R.drawable.switch_track_on);
            } else {
                v.findViewById(R.id.btnSwitch).setBackgroundResource(R.drawable.switch_track_off);

            }
        }

        public void onAnimationRepeat(Animation animation) {
            // 애니매이션이 반복될 때 호출됨
        }
    };

    public void setONText(String txt) {
        textON.setText(txt);
    }

    public void setOFFText(String txt) {
        textOFF.setText(txt);
    }

    /**
     * Programmatic toggle with the same direction choice as a tap, but its end listener skips
     * OnSwitchListener.
     */
    public void setSwitchChange() {
        if (flagSwitch) {
            mThumb.startAnimation(setAnimAllOFF);

        } else {
            mThumb.startAnimation(setAnimAllON);
        }
    }

    public boolean getSwitch() {
        return flagSwitch;
    }


    //애니매이션 완료 (리스너 호출 없음)
    private Animation.AnimationListener setAllAniListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            // 애니매이션을 시작할 때 호출됨
        }

        public void onAnimationEnd(Animation animation) {
            // 애니매이션이 종료될 때 호출됨
            flagSwitch = !flagSwitch;
            if (flagSwitch) {
                v.findViewById(R.id.btnSwitch).setBackgroundResource(R.drawable.switch_track_on);
            } else {
                v.findViewById(R.id.btnSwitch).setBackgroundResource(R.drawable.switch_track_off);

            }
        }

        public void onAnimationRepeat(Animation animation) {
            // 애니매이션이 반복될 때 호출됨
        }
    };

    /**
     * Tags the inflated child v with the boxed int, not this view; the listener receives v, so it
     * can read the tag there. Because this overloads setTag(Object), a call with an Integer object
     * still goes to View's own setTag.
     */
    public void setTag(int key) {
        v.setTag(key);
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.mSwitchListener = switchListener;
    }
}
