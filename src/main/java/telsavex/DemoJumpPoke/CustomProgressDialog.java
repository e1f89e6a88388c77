/*
 * A modal dialog without a title bar shows either a start image with a loading title or a phase
 * image with a numbered phase message, chosen by the phase argument. After construction,
 * changeCountDownTime rewrites the title from the stored caption format and level, and freeMemory
 * detaches the image. Releasing the back key is consumed.
 */
package telsavex.DemoJumpPoke;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
    private Bitmap image = null;
    private TextView mTitle;
    private ImageView imageview;
    private String caption;
    private int level;

    public CustomProgressDialog(Context context, String text, int phase, String message, int time, int level) {
        super(context);

        // タイトルバー消去
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.flags |= 0x7d0;
        win.setAttributes(lp);

        // The layout must define dialogTitle, viewmessage and viewimage, which the lookups below
        // depend on.
        setContentView(R.layout.progdialog);

        mTitle = (TextView) findViewById(R.id.dialogTitle);

        TextView tv = (TextView) findViewById(R.id.viewmessage);

        imageview = (ImageView) findViewById(R.id.viewimage);

        caption = text;
        this.level = level;

        // phase = 1 or 2 shows that phase's image and a numbered phase message; -1 shows the start
        // image and loading title; any other value leaves the layout defaults.
        if (phase != -1) {
            switch (phase) {
                case 1:
                    imageview.setImageResource(R.drawable.image_j1);
                    // The message argument is replaced by the phase_no string formatted with the
                    // phase number, so the caller's message is not shown.
                    message = String.format(MainActivity.activity.getString(R.string.phase_no), phase);
                    tv.setTextColor(Color.BLUE);
                    tv.setVisibility(android.view.View.VISIBLE);
                    tv.setText(message);
                    tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                    break;
                case 2:
                    imageview.setImageResource(R.drawable.image_p1);
                    message = String.format(MainActivity.activity.getString(R.string.phase_no), phase);
                    tv.setTextColor(Color.BLUE);
                    tv.setVisibility(android.view.View.VISIBLE);
                    tv.setText(message);
                    tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                    break;
                default:
                    break;
            }
        } else {
            tv.setVisibility(android.view.View.GONE);
            imageview.setVisibility(android.view.View.VISIBLE);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            mTitle.setText(MainActivity.activity.getString(R.string.loadstring));
            imageview.setImageResource(R.drawable.startimage);
        }
    }

    /**
     * index picks the values that fill the caption format: 0 passes level then timer, 1 only
     * timer, 2 only level; e.g. a caption of Lv %d, %d s with level 3, timer 10 and index 0 gives
     * Lv 3, 10 s. Other indexes set an empty title, and a caption without matching specifiers
     * makes String.format throw.
     */
    public void changeCountDownTime(int timer, int index) {
        String text_temp = "";
        switch (index) {
            case 0:
                text_temp = String.format(caption, level, timer);
                break;
            case 1:
                text_temp = String.format(caption, timer);
                break;
            case 2:
                text_temp = String.format(caption, level);
                break;
            default:
                break;
        }
        mTitle.setText(text_temp);
    }

    public void freeMemory() {
        // The drawable is detached first so the view stops drawing the bitmap before it is
        // recycled.
        imageview.setImageDrawable(null);
        if (null != image) {
            image.recycle();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true without calling super keeps the back key from the dialog's default
        // handling; other keys return false and also skip super.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;

        return false;
    }

}
