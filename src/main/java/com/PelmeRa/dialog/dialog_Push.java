/*
 * Shows a push message as a dimmed, dialog-style activity. onCreate reads the message fields from
 * the launching intent, sizes the layout from the screen, and picks which buttons and image to
 * show from whether url and imgUrl are empty. Both close buttons simply finish. The apply button
 * runs handleAction, which parses the title extra as an integer and then either hands the url back
 * to the caller through setResult or opens it with an ACTION_VIEW intent before finishing. Extras
 * are read once in onCreate and kept in fields for the click handlers.
 */
package com.PelmeRa.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.R;
import com.PelmeRa.etc.Value;
import com.bumptech.glide.Glide;

import app.common.FontLoader;

/**
 * Push Dialog
 */
public class dialog_Push extends Activity {
    /**
     * Filled from intent extras in onCreate. Only handleAction uses title, and it expects an
     * integer string there, while message and desc fill the two text views.
     */
    private String title, message, desc, url, imgUrl;
    private LinearLayout.LayoutParams lpDialogLayout;
    private DisplayMetrics displaymetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 시스템 다이얼로그처럼 설정
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims everything behind the window to 80% so the activity reads as a modal popup over the
        // previous screen.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.push_popup);

        // intent 설정
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        imgUrl = getIntent().getStringExtra("imgUrl");

        // display metrics 세팅 및 적용
        displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Leaves a margin of about one sixth of the width and about one fifth of the height. On a
        // 1080x1920 screen, 1080/6.38 truncates to 169 and 1920/5.32 truncates to 360, giving a
        // 911x1560 layout.
        lpDialogLayout = new LinearLayout.LayoutParams(
                displaymetrics.widthPixels - (int) (displaymetrics.widthPixels / 6.38),
                displaymetrics.heightPixels - (int) (displaymetrics.heightPixels / 5.32),
                0
        );
        findViewById(R.id.llLayout).setLayoutParams(lpDialogLayout);

        // message, desc 기본 설정
        ((TextView) findViewById(R.id.push_title)).setText(message);
        ((TextView) findViewById(R.id.push_content)).setText(desc);

        // 폰트 적용
        if (FontLoader.typeface != null) {
            ((TextView) findViewById(R.id.push_title)).setTypeface(FontLoader.typeface);
            ((TextView) findViewById(R.id.push_content)).setTypeface(FontLoader.typeface);
        }

        // btn - 하단 버튼 종류별로 노출 처리
        if(TextUtils.isEmpty(url)) {
            // With no url there is nothing to open, so only the single close button is shown; when
            // a url is present, the button group is shown instead.
            findViewById(R.id.btn_close2).setVisibility(View.VISIBLE);
            findViewById(R.id.button_group).setVisibility(View.GONE);

        } else {
            findViewById(R.id.btn_close2).setVisibility(View.GONE);
            findViewById(R.id.button_group).setVisibility(View.VISIBLE);
        }

        // iv - 이미지 노출
        if(!TextUtils.isEmpty(imgUrl)) {
            findViewById(R.id.iv).setVisibility(View.VISIBLE);
            // The image is loaded with the application context, so the Glide request follows the
            // application lifecycle rather than this activity's.
            Glide.with(getApplicationContext())
                    .load(imgUrl).into((ImageView) findViewById(R.id.iv));
        } else {
            findViewById(R.id.iv).setVisibility(View.GONE);
        }

        // btn_close2 - finish
        findViewById(R.id.btn_close2).setOnClickListener(v -> {
            dismissDialog(v);
        });
        // btn_close(닫기) - finish
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            closeDialog(v);
        });
        // btn_apply - url 처리
        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            handleAction(v);
        });
    }

    /**
     * 닫기 : finish
     */
    private void dismissDialog(View view) {
        finish();
    }

    /**
     * 닫기 : finish
     */
    private void closeDialog(View view) {
        finish();
    }

    /**
     * url 열기 또는 결과로 전달 후 finish
     */
    private void handleAction(View view) {
        // A null or non-numeric title throws NumberFormatException here, and nothing in this
        // method catches it. Type 3 either opens the url directly, when the flarelane extra is
        // present, or returns it to the caller with Value.RESULT_PUSH. Every other type opens the
        // url here unless its path contains "event".
        if(Integer.parseInt(title) == 3) {
            // flarelane 푸시는 url 바로 열기
            if(getIntent().hasExtra("flarelane")) {
                openUrlWithFlags();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("url", url);
                setResult(Value.RESULT_PUSH, resultIntent);
                finish();
            }
        } else {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if(path.contains("event")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("url", url);
                setResult(3, resultIntent);

            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "실행할 수 있는 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on every non-3 path, including after a failed launch, so the dialog closes once
            // the apply button has been handled.
            finish();
        }
    }

    private void openUrlWithFlags() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // CLEAR_TOP makes Android drop any activities above an existing instance of the target
            // in this task, if such an instance exists.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "실행할 수 있는 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
