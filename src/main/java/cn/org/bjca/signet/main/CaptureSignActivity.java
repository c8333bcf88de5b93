/*
 * Shows a blank drawing pad above two buttons. On confirm it renders the pad to a PNG, encodes it
 * with StringUtils.base64Encode and stores it in secure prefs under a key ending in the caller's
 * KEY_MSSP_ID extra. SignPad records every touch into one Path that onDraw strokes in black, and
 * the confirm handler reads that same path to refuse an empty drawing.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.StringUtils;

/**
 * The hand-written signature pad (311): "确定" keeps the drawing as the user's seal (PNG, secure
 * pref KEY_SIGN_IMAGE + msspId) and answers 312; "取消" answers 313.
 */
public class CaptureSignActivity extends Activity {

    private SignPad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which string concatenation turns into the key suffix "null".
        final String msspId = getIntent().getStringExtra("KEY_MSSP_ID");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pad = new SignPad(this);
        // Height 0 with weight 1 lets the pad take all the vertical space the button row leaves.
        root.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(313);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing drawn does nothing, and the activity stays open.
                if (pad.path.isEmpty()) {
                    return;
                }
                SignetPrefs.putSecurePref(CaptureSignActivity.this, "KEY_SIGN_IMAGE" + msspId, pad.png());
                setResult(312);
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    static final class SignPad extends View {
        /**
         * Package-visible so the confirm handler can test it; nothing here resets it, so it only
         * grows.
         */
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignPad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each DOWN starts a new stroke. Every other action, including MOVE, UP and CANCEL,
            // extends the current one, so a plain tap still adds a zero-length segment.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the later MOVE and UP events reach this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        String png() {
            // Math.max with 1 keeps createBitmap from throwing on a view that is not yet laid out,
            // whose width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // Unstroked pixels stay transparent, since the new ARGB_8888 bitmap starts cleared and
            // no background is set on the pad.
            draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return StringUtils.base64Encode(out.toByteArray());
        }
    }
}
