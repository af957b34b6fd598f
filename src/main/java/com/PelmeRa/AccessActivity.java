/*
 * Shows a notice screen about the permissions the app uses, then opens Home with extras copied
 * from the launching intent. onCreate sizes the layout from display metrics and picks the
 * permission list by SDK level. It then reads flags in the "start" preferences to decide whether
 * to route at once or wait for the start button. The button either asks PermissionRequester, whose
 * answer comes back through onResult, or calls routeFromIntent directly.
 */
package com.PelmeRa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.webview.PermissionRequester;
import push.SeqnoSender;

public class AccessActivity extends Activity implements PermissionRequester.PermissionCallback {

    PermissionRequester permissionManager;
    /**
     * Filled in onCreate by SDK level before PermissionRequester is built from it: notifications
     * on 33 and up, empty on 29 to 32, external storage write on 28 and below.
     */
    String[] permissions;
    /**
     * Each assignment builds a fresh instance, so the two views in onCreate do not share one
     * params object.
     */
    LinearLayout.LayoutParams layoutParams = null;
    DisplayMetrics displayMetrics;

    /**
     * The editor comes from onCreate and is committed only on click, so the first_run_v33 key
     * exists only after a first tap; that key lets later launches skip this screen.
     */
    private void bindStartButton(SharedPreferences.Editor editor) {
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Versions 33 and up, and 28 and below, have a permission to ask for, so they
                // continue in onResult; 29 to 32 have an empty list and route straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionManager.request(null, true);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    routeFromIntent();
                } else {
                    permissionManager.request(null, true);
                }

                // Only the presence of this key is checked in onCreate, not its value.
                editor.putBoolean("first_run_v33", false).commit();
            }
        });
    }

    @Override
    public void onResult(boolean granted, boolean requested) {
        // On 33 and up a refused notification permission still lets the user through; below that,
        // a refusal closes the activity without routing.
        if (granted) {
            routeFromIntent();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            routeFromIntent();
        } else {
            finish();
        }
    }

    /**
     * Checks the intent in a fixed order: data URI, push extras, web-link flag, eventUrl, then a
     * plain launch; the first match wins.
     */
    public void routeFromIntent() {
        if (getIntent() == null) {
            startActivity(new Intent(getApplicationContext(), Home.class));
            finish();
            return;
        }

        Uri data = getIntent().getData();
        if (data != null) {
            // For example a URI ending in ?succeed=1 opens Home with succeed true; any other value
            // returns without starting Home or finishing, leaving this screen up.
            if ("1".equals(data.getQueryParameter("succeed"))) {
                Intent intent = new Intent(getApplicationContext(), Home.class);
                intent.putExtra("succeed", true);
                startActivity(intent);
                finish();
            }
            return;
        }

        if (getIntent().getBooleanExtra("is_push", false)) {
            String seqno = getIntent().getStringExtra("seqno");
            // The seqno is sent only when it is non-null and non-empty, and the sender is started
            // before Home is launched.
            if (!TextUtils.isEmpty(seqno)) {
                new SeqnoSender(seqno).start();
            }

            // Only the extras copied here reach Home; anything else on the push intent is dropped.
            Intent intent = new Intent(this, Home.class);
            intent.putExtra("flarelane", getIntent().getBooleanExtra("flarelane", false));
            intent.putExtra("is_push", getIntent().getBooleanExtra("is_push", false));
            intent.putExtra("title", getIntent().getStringExtra("title"));
            intent.putExtra("message", getIntent().getStringExtra("message"));
            intent.putExtra("desc", getIntent().getStringExtra("desc"));
            intent.putExtra("url", getIntent().getStringExtra("url"));
            intent.putExtra("imgUrl", getIntent().getStringExtra("imgUrl"));
            startActivity(intent);
            finish();
            return;
        }

        if (getIntent().getBooleanExtra("is_web_link", false)) {
            Intent intent = new Intent(this, Home.class);
            intent.putExtra("is_web_link", getIntent().getBooleanExtra("is_web_link", false));
            intent.putExtra("title", getIntent().getStringExtra("title"));
            startActivity(intent);
            finish();
            return;
        }

        // hasExtra matches even when the stored eventUrl is null, so Home may receive a null
        // value.
        if (getIntent().hasExtra("eventUrl")) {
            Intent intent = new Intent(this, Home.class);
            intent.putExtra("eventUrl", getIntent().getStringExtra("eventUrl"));
            startActivity(intent);
            finish();
            return;
        }

        startActivity(new Intent(getApplicationContext(), Home.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);

        Context context = getApplicationContext();

        displayMetrics = context.getResources().getDisplayMetrics();

        // Width is the screen width divided by 1.16129; for example 1080 px gives 930. The weight
        // is 0.
        layoutParams = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.16129), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        findViewById(R.id.layoutContents).setLayoutParams(layoutParams);
        // Button height is the screen height divided by 15.5789; for example 2340 px gives 150.
        layoutParams = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.16129), (int) (displayMetrics.heightPixels / 15.5789), 0);
        findViewById(R.id.btnStart).setLayoutParams(layoutParams);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            findViewById(R.id.imgStorage).setVisibility(View.GONE);
            findViewById(R.id.txtStorage).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                findViewById(R.id.imgNotify).setVisibility(View.VISIBLE);
            } else {
                permissions = new String[]{};
            }
        } else {
            findViewById(R.id.imgStorage).setVisibility(View.VISIBLE);
            findViewById(R.id.txtStorage).setVisibility(View.VISIBLE);
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        ((TextView) findViewById(R.id.txtTitle)).setText("YBM 어학시험 사용 접근 권한 안내");
        ((TextView) findViewById(R.id.txtContents)).setText("2017년 3월 23일부터 시행되는 정보통신망법령에 근거하여\n서비스 이용에 꼭 필요한 항목만 필수 접근하고 있습니다.");

        // Any exception while building the requester or reading preferences shows a dialog that
        // cannot be dismissed; its only button finishes the activity.
        try {
            permissionManager = new PermissionRequester(this, permissions, this);

            SharedPreferences settings = getSharedPreferences("start", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            if (settings.contains("first_run_v33")) {
                routeFromIntent();
                return;
            }

            // Defaults to true when the key is absent, which leads to binding the button.
            boolean firstRun = settings.getBoolean("first_run", true);

            if (!firstRun) {
                // Even when first_run is false, 33 and up still show the button so the
                // notification permission can be requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bindStartButton(editor);
                } else {
                    routeFromIntent();
                }
                return;
            }

            bindStartButton(editor);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("관리자에게 문의바랍니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            alertDialogBuilder.create().show();
        }
    }
}
