package telsavex.DemoJumpPoke;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * This file has only Static API
 */
public class StaticAPIs {
    /**
     * Public step constants used by other classes.
     */
    public static final float DELTA_Y1 = 5.0f ;
    public static final float DELTA_Y2 = 3.75f ;
    public static final float DELTA_Y3 = 2.5f ;
    public static final float DELTA_Y4 = 1.25f ;

    private static AlertDialog dialog;
    public static class Material {
        public float ambient[];
        public float diffuse[];
        public float specular[];
        public float transparent;
        public int shininess;

        public Material(float amb[], float diff[], float spec[], int shin, float trans) {
            ambient = amb;
            diffuse = diff;
            specular = spec;
            transparent = trans;
            shininess = shin;
        }
    }

    /**
     * Public timing constants used by other classes.
     */
    public static final int rope_timepos9 = 21 ;
    public static final int rope_timepos10 = 19 ;
    public static final int rope_timepos12 = 16 ;
    public static final int rope_timepos15 = 13;
    public static final int rope_timepos18 = 11;
    public static final int rope_timepos20 = 10 ;
    public static final int rope_timepos24 = 8;
    public static final int rope_timepos30 = 7;
    public static final int rope_timepos36 = 6 ;
    public static final int rope_timepos40 = 5 ;

    /**
     * Row 0 holds 5 demo levels, matching DEMO_MAX_LEVEL_PHASE1; row 1 holds 10 levels, matching
     * MAX_LEVEL_PHASE1.
     */
    public static final int[][] LEVEL_MAX_JUMP = { // 0 = demo 1 = real
            {10, 9, 8, 8, 7} /*FOR DEMO*/,
            {9, 8, 7, 6, 5, 4, 3, 2, 2, 2} /*FOR REAL GAME*/
    };
    public static final int MAX_LEVEL_PHASE1 = 10;
    public static final int MAX_LEVEL_PHASE2 = 100;
    public static final int DEMO_MAX_LEVEL_PHASE1  = 5;

    /**
     * Shows a non-cancelable dark warning dialog and restyles it through framework view ids looked
     * up by name.
     */
    public static void callforAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setCancelable(false);
        dialog = builder.setTitle(R.string.warn)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
        // show() has already run, so the framework views looked up below exist.
        dialog.setCanceledOnTouchOutside(false);
        // change customized alert-dialog
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        int msgId = context.getResources().getIdentifier("message", "id", "android");
        // Newer dark alert dialogs have no titleDivider view, so it is coloured only where found.
        int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
        // get the TextView reference
        View divider = dialog.findViewById(dividerId);
        // style the title, the message and the positive button
        TextView tv = (TextView) dialog.findViewById(titleId);
        tv.setTextSize(24);
        TextView tvm = (TextView) dialog.findViewById(msgId);
        tvm.setTextSize(24);
        tvm.setGravity(Gravity.CENTER_HORIZONTAL);
        int buttonId = context.getResources().getIdentifier("button1", "id", "android");
        Button pbu = (Button) dialog.findViewById(buttonId);
        pbu.setBackgroundColor(Color.GRAY);
        pbu.setTextColor(Color.GREEN);
        pbu.setTextSize(20);
        tv.setTextColor(Color.RED);
        tv.setGravity(Gravity.CENTER);
        if (divider != null) divider.setBackgroundColor(Color.RED);
        tvm.setTextColor(Color.YELLOW);

        // Replaces the button's default handler; dismiss is called by hand.
        pbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Returns a float buffer from a float[].
     *
     * @param array
     *          the float array
     * @return the float buffer
     */
    public static FloatBuffer getFloatBuffer(float[] array) {
        // a float has 4 bytes so we allocate for each element 4 bytes
        ByteBuffer ibb = ByteBuffer.allocateDirect(array.length * 4);
        // use the device's native byte order
        ibb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        FloatBuffer fb = ibb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        fb.put(array);
        // set the buffer to read the first coordinate
        fb.position(0);
        return fb;
    }

    /**
     * Returns a short buffer from a short[].
     *
     * @param array
     *          the short array
     * @return the short buffer
     */
    public static ShortBuffer getShortBuffer(short[] array) {
        // a short has 2 bytes so we allocate for each element 2 bytes
        ByteBuffer ibb = ByteBuffer.allocateDirect(array.length * 2);
        // use the device's native byte order
        ibb.order(ByteOrder.nativeOrder());
        // create a short buffer from the ByteBuffer
        ShortBuffer fb = ibb.asShortBuffer();
        // add the values to the ShortBuffer
        fb.put(array);
        // set the buffer to read the first value
        fb.position(0);
        return fb;
    }

    /**
     * Returns a byte buffer from a byte[].
     *
     * @param array
     *          the byte array
     * @return the byte buffer
     */
    public static ByteBuffer getByteBuffer(byte [] array) {
        // a byte a byte
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length);
        bb.put(array);
        bb.position(0);
        return bb;
    }

    /**
     * Normalizes the first three components in place and copies the fourth unchanged; v must have
     * at least 4 entries. A zero-length vector gives NaN.
     */
    public static float[] normalizeF(float v[]) {
        float len;
        len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= len;
        v[1] /= len;
        v[2] /= len;
        return new float[] { v[0], v[1], v[2], v[3] };
    }

    /**
     * 3D cross product of the first three components; the fourth is copied from v1.
     */
    public static float[] crossF(float v1[], float v2[]) {
        float cross[] = {
                v1[1] * v2[2] - v1[2] * v2[1],
                v1[2] * v2[0] - v1[0] * v2[2],
                v1[0] * v2[1] - v1[1] * v2[0],
                v1[3]
        };
        return cross;
    }
    /**
     * Load Texture into OpenGL.
     * @param gl
     *          the OpenGL context
     * @param context
     *          the Android context
     * @param textureResourcePaths
     *          the drawable resource ids to load
     * @return the loaded texture names
     */
    public static ArrayList<Integer> loadGLTexture(GL10 gl, Context context,ArrayList<Integer> textureResourcePaths) {
        ArrayList<Integer> texturePointers = new ArrayList<Integer>();
        int[] textures = new int[1];

        for (int i = 0; i < textureResourcePaths.size(); ++i){
            // loading texture
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    textureResourcePaths.get(i).intValue());
            // generate texture ID
            gl.glGenTextures(1, textures, 0);
            // bind the texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

            // create linear filtered texture
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);

            // clamp texture coordinates to the edge
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // clean up
            bitmap.recycle();
            texturePointers.add(textures[0]);
        }
        return texturePointers;
    }

    /**
     * Single-resource form of loadGLTexture; returns the texture name.
     */
    public static int loadGLTextureByInt(GL10 gl, Context context, int textureResourcePath){
        int[] textures = new int[1] ;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResourcePath);
        // generate texture ID
        gl.glGenTextures(1, textures, 0);
        // bind the texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // create linear filtered texture
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // clamp texture coordinates to the edge
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // clean up
        bitmap.recycle();
        return textures [0];
    }
}
