package telsavex.DemoJumpPoke;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ExpandView extends View
{
    private int pt_x, pt_y;
    private int bmpwidth, bmpheight;
    private int time_slap;

    //Image bounds used for touch hit testing
    private int imgleft, imgright;
    private int imgtop, imgbot;

    //Original image and its distorted copy
    private Bitmap roachbmp1;
    private Bitmap roachbmp2;
    
    private int vw_width, vw_height;
    private Timer timer1 = null;
    private CountDownTimer oneMinuteTimer = null;
    private int timelimit;

    private int[] orgimg_array1;
    
    private SoundPool sounds;
    private MotionEvent motion_event;

    private float press_size = 0;
    private int soundId = -1;
    private boolean isbmp1 = true;
    public ExpandView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
    
    //Fish eye alogithm
    private void expandEffect(float expand)
    {
    	// This is a fresh buffer on each call, so pixels skipped below are never left over from an
    	// earlier frame.
    	int[] bufArray = new int[orgimg_array1.length];

		//coefficients of the distortion polynomial a*r^3 + b*r^2 + c*r + d, where a + b + c + d = 1
		double c = 1 - expand;
		// a and b scale with c, so with expand = 1 the polynomial reduces to the constant d = 1;
		// larger expand makes c negative and flips the signs of a and b.
		double a = -0.007715 * c;
		double b = 0.026731 * c;
		double d = 1 - a - b - c;
		
		// Each output pixel samples the source, so the result has no gaps; pixels whose source
		// falls outside the image stay 0 (transparent in ARGB) because bufArray starts zeroed.
		for (int x0 = 0; x0 < bmpwidth; x0++)
			for (int y0 = 0; y0 < bmpheight; y0++)
			{
	    			//max x and y used for a spherule that will touch all image borders
	    			int maxz = Math.min(bmpwidth, bmpheight)>>1;
	    					
					//scale x and y onto a normalized (0-1) domain
					double x1 = ((double)x0 - ((double)bmpwidth-1)/2d)/(double)maxz;
					double y1 = ((double)y0 - ((double)bmpheight-1)/2d)/(double)maxz;
					double r = Math.sqrt(x1*x1 + y1*y1);
					
					//distort in the domain
					// r cancels out, so the centre (r = 0) is no 0/0.
					double p = Math.abs(1 / (a*r*r*r + b*r*r + c*r + d));
					
					x1 *= p;
					y1 *= p;
					
					//scale x and y back to the original domain
					int x = (int)((((double)bmpwidth-1)/2d) + x1*(double)maxz);
					int y = (int)((((double)bmpheight-1)/2d) + y1*(double)maxz);
					if (x < 0 || y < 0 || x >= bmpwidth || y >= bmpheight)
						{
							continue;
						}
					//use nearest neighbour on the naive implentation 
					bufArray[y0*bmpwidth + x0] = orgimg_array1[y*bmpwidth + x];
			}

    	roachbmp2.setPixels(bufArray, 0, roachbmp1.getWidth(), 0, 0, bmpwidth, bmpheight);
    	isbmp1 = false;
    	invalidate(); 
    }
    private void terminateExpandTimer()
    {
    	if(timer1 != null)
    	{
    		timer1.cancel();
			timer1.purge();
			timer1 = null;
    	}
    }
    public void callExpandTimer()
	{
		time_slap = 0;
		timer1 = new Timer();
		timer1.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				expandTimerMethod();
			}
		}, 0, 250);
	}
	private void expandTimerMethod()
	{
		// Timer runs on a background thread. The view and bitmap updates have to happen on the UI
		// thread, so each tick is posted there.
		MainActivity.activity.runOnUiThread(expandTimer_Tick);
	}
	private Runnable expandTimer_Tick = new Runnable()
    {
        @Override
        public void run()
        {
            //Now user can play with the roach image to expand base upon the size of the touch
            float press_size_now = motion_event.getSize();
			// The effect is recomputed only when the touch size changes. Holding a steady finger
			// costs only the sound check on each tick.
			if(press_size != press_size_now)
			{
				press_size = press_size_now;
				// The size is truncated to tenths and clamped to 1..6. For example, a size of 0.37
				// gives 3, and anything at 0.6 or above gives 6.
				float tempexpand = ((int)(press_size*10));
				if(tempexpand < 1)
				{
					tempexpand = 1; 
				}
				
				if(tempexpand > 6)
				{
					tempexpand =  6;
				}
				expandEffect(tempexpand);
			}
			// The timer ticks every 250 ms, so the sound plays once per second, starting on the
			// first tick.
			if((time_slap % 4) == 0)
            {
                if(soundId != -1)
                {
                    // The volume is 1.5 times the touch size, capped at 1, so a size of 0.5 gives
                    // 0.75.
                    float volume = press_size * 1.5f;
                    if(volume > 1)
                    {
                        volume = 1;
                    }
                    sounds.play(soundId, volume, volume, 0, 0, 1f);
                }
            }
            time_slap++;
        }
    };
    
    public void SetDimension(int height, int width, int stagetime)
    {
        BaseApplication globalVariable = (BaseApplication)getContext().getApplicationContext();
        pt_x = -1;
        pt_y = -1;
        vw_width = width;
        vw_height = height;
        Resources res = getResources();
		Bitmap rawroachbmp = null;
        if(!globalVariable.reward_file.isEmpty())
        {
        	File imageFile = new File(globalVariable.reward_file);
        	try (FileInputStream in = new FileInputStream(imageFile))
        	{
				rawroachbmp = BitmapFactory.decodeStream(in);
        	}
        	catch (IOException ignored) {}
        }
        // A reward file that is missing or no picture leaves the default one.
        if(rawroachbmp != null)
        {
			// The loaded image is fitted inside 3/5 of the view in both dimensions, keeping its
			// aspect ratio by using the smaller of the two scale factors.
			float wd = (vw_width * 3.0f) / 5f;
        	float hg = (vw_height * 3.0f) / 5f;
        	
        	bmpwidth = rawroachbmp.getWidth();
        	bmpheight = rawroachbmp.getHeight();
        	
        	float w1 = wd/(float)bmpwidth;
        	float h1 = hg/(float)bmpheight;
        	
        	if(h1 < w1)
			{
				bmpheight = (int)(bmpheight * h1);
				bmpwidth = (int)(bmpwidth * h1);
			}
        	else
        	{
				bmpheight = (int)(bmpheight * w1);
				bmpwidth = (int)(bmpwidth * w1);
        	}
			
			roachbmp1 = Bitmap.createScaledBitmap(rawroachbmp, bmpwidth, bmpheight, false);
        }
        else
        {
            roachbmp1 = BitmapFactory.decodeResource(res, R.drawable.s_cute_roach_1);
            bmpwidth = roachbmp1.getWidth();
            bmpheight = roachbmp1.getHeight();
        }

        // The original pixels are cached once here, and expandEffect reads from this copy so the
        // distortion never compounds.
        orgimg_array1 = new int[bmpwidth * bmpheight];
        roachbmp1.getPixels(orgimg_array1, 0, bmpwidth, 0, 0, bmpwidth, bmpheight);

        roachbmp2 = Bitmap.createBitmap(bmpwidth, bmpheight, roachbmp1.getConfig());
        // The hit box is centred exactly where onDraw places the bitmap.
        imgleft = (vw_width - bmpwidth)>>1;
        imgright = imgleft + bmpwidth;
        imgtop = (vw_height - bmpheight)>>1;
        imgbot = imgtop + bmpheight;

        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        int soundCode;
        switch (globalVariable.sd_select) {
            case 0:
                soundCode = R.raw.malegrunt;
                break;
            case 1:
                soundCode = R.raw.femalesigh;
                break;
            case 2:
                soundCode = R.raw.toyduck;
                break;
            default:
                soundCode = -1;
                break;
        }
        if(soundCode != -1)
        {
            soundId = sounds.load(MainActivity.activity, soundCode, 1);
        }

        // When stagetime milliseconds have passed, onFinish tears the view down and moves the
        // game on; onTick does nothing.
        oneMinuteTimer = new CountDownTimer(stagetime, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                terminateoneMinuteTimer();
            }
        }.start();
    }
    private void terminateoneMinuteTimer()
    {
        if(oneMinuteTimer != null)
        {
            oneMinuteTimer.cancel();
            oneMinuteTimer = null;
        }
        // Destroy runs before the activity calls, so the bitmap, sounds and expand timer are
        // released first.
        Destroy();
        //Time is up, so launch the Game Over or start a higher level
        ((MainActivity)MainActivity.activity).playBackgroundMusic();
        ((MainActivity)MainActivity.activity).GameOverOrStartNewLevel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int evtaction = event.getAction();
        pt_y = (int) event.getY();
        pt_x = (int) event.getX();
        // Touches outside the image return false, so the view does not receive the rest of that
        // gesture; a finger lifted anywhere ends the press.
        if (evtaction != MotionEvent.ACTION_UP && ((pt_y < imgtop) || (pt_y > imgbot)))
            return false;
        if (evtaction != MotionEvent.ACTION_UP && ((pt_x < imgleft) || (pt_x > imgright)))
            return false;
        switch (evtaction)
        {
        	case MotionEvent.ACTION_DOWN:
        		// A copy of the event is stored for the timer to read through getSize() on later
        		// ticks, as the framework reuses the event; ACTION_MOVE keeps it up with the press.
        		motion_event = MotionEvent.obtain(event);
                // A second ACTION_DOWN while the timer is running does not start another timer.
                if(timer1 == null)
                {
                    callExpandTimer();
                }
        		break;
        	case MotionEvent.ACTION_MOVE:
        		motion_event = MotionEvent.obtain(event);
        		break;
        	case MotionEvent.ACTION_UP:
        		if(timer1 != null)
        		{
	        		pt_x = -1;
	        		pt_y = -1;
					// On release the original image is shown again and the timer is stopped.
					isbmp1 = true;
	        		terminateExpandTimer();
	        		invalidate();
        		}
        		break;
        }
        return true;
    }

    private void Destroy()
    {
        roachbmp1.recycle();
        sounds.release();
        // This is safe to call when timer1 is already null, because terminateExpandTimer checks
        // for that.
        terminateExpandTimer();
    }

    /**
     * Render the view: fill the background and draw either the original or the distorted image centered.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        BaseApplication globalVariable = (BaseApplication)getContext().getApplicationContext();
        paint.setColor(globalVariable.bgcolor);
        canvas.drawRect(0, 0, vw_width, vw_height, paint);
        if(isbmp1)
        {
            canvas.drawBitmap(roachbmp1, (vw_width - bmpwidth)>>1, (vw_height - bmpheight)>>1, paint);
        }
        else
        {
            canvas.drawBitmap(roachbmp2, (vw_width - bmpwidth)>>1, (vw_height - bmpheight)>>1, paint);
        }
        super.onDraw(canvas);
    }
}
