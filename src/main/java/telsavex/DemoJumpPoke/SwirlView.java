/*
 * Shows a picture centred in the view and, while a finger presses on it, twists its pixels around
 * the touch point, with a strength set by the press size. SetDimension must run first: it sizes
 * and loads the bitmaps, copies the source pixels, loads the sound and starts the stage countdown.
 * onTouchEvent starts and stops a 250 ms timer, whose ticks run on the UI thread to redraw and to
 * play a sound every fourth tick. When the countdown ends, or finishSwirlViewAndGoToNextMixedStage
 * is called, Destroy recycles the source bitmap, releases the sounds and stops the timer.
 */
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

///////////////////////////////////////////////////////////////////////////////////////////
/// \details	SwirlView，挖掘照片主控制程序
//////////////////////////////////////////////////////////////////////////////////////////

public class SwirlView extends View {
	/**
	 * Null means no press is being swirled; onTouchEvent tests it to decide whether to start or
	 * stop.
	 */
	private Timer timer1 = null;
	/**
	 * Counts ticks; the sound plays when it is a multiple of 4, so about once a second at the 250
	 * ms period.
	 */
	private int time_slap;
	private int soundId = -1;
	/**
	 * The last press size seen; a tick recomputes the swirl only when the size changes.
	 */
	private float press_size = 0.0f;
	/**
	 * Picks the bitmap onDraw draws: the original when true, the twisted copy when false.
	 */
	private boolean isbmp1 = true;
	private CountDownTimer oneMinuteTimer = null; //限时计时器
	private int pt_x, pt_y,timelimit;
    /**
     * Row-major ARGB pixels of roachbmp1 with row width bmpwidth; every swirl reads from this
     * unchanged source.
     */
    private int orgimg_array1[];
    private int bmpheight, bmpwidth;
    /**
     * imgleft to imgright and imgtop to imgbot bound the image in view coordinates, for the touch
     * test.
     */
    private int vw_height,vw_width,imgleft,imgtop,imgright,imgbot;
    private Bitmap  roachbmp1, roachbmp2;
    private SoundPool sounds;
	private MotionEvent motion_event;
    
	public SwirlView(Context context,AttributeSet attrs) { 
    	super(context,attrs);
    }
    
/**
 * 使用变形技法,把图片进行扭曲动画(扭曲半径取触点相对图片左上角偏移的较大值)
 * @param strength 扭曲力度
 */	
	private void swirlEffect(float strength)
 	{
		int x,y,x_img,y_img,x_old,y_old,new_colr;
		double cosine,sine;
		float swirlRadius,dist,theta,radius_sqr;
		
		// The swirl radius is the larger of these offsets: a touch at (30,50) inside the image
		// gives radius 50, squared 2500.
		x = pt_x - imgleft;											//触点在图片中的位置
		y = pt_y - imgtop;
		// A fresh array starts at 0, so a target pixel that no source pixel maps to stays 0.
		int[] pixelSource = new int[orgimg_array1.length];
		
		for(y_img=0; y_img<bmpheight; y_img++)
			for(x_img=0; x_img<bmpwidth; x_img++)
			{
				int xp = x_img - x;									//计算该区参考点
				int yp = y_img - y;
				radius_sqr = xp * xp + yp * yp;						//计算与触点距离的平方值
				int swirlRadius_sqr = Math.max(x,y);
				swirlRadius_sqr = swirlRadius_sqr * swirlRadius_sqr;
				if(radius_sqr > swirlRadius_sqr)
				{													//范围超出挖掘镜半径,不作任何改变
					x_old = x_img;
					y_old = y_img;
				}
				else
				{													//该坐标在挖掘范围内,将进行影像转换
					dist = (float)Math.sqrt(radius_sqr);
					swirlRadius = Math.max(x,y);
					theta = (float)Math.atan2(yp, xp);
					// The added angle falls from strength radians at the touch point to zero at
					// the radius: strength 10, radius 50, distance 25 adds 5 radians.
					double myraddian = theta + (swirlRadius - dist) * strength / swirlRadius;
					cosine = Math.cos(myraddian);
					sine = Math.sin(myraddian);
					x_old = (int)(dist * cosine) + x;
					y_old = (int)(dist * sine) + y;
				}
				if(x_old > (bmpwidth - 1)) x_old = bmpwidth - 1;
				if(x_old < 0) x_old = 0;
				if(y_old > (bmpheight - 1)) y_old = bmpheight - 1;
				if(y_old < 0) y_old = 0;
				new_colr = orgimg_array1[x_img + y_img * bmpwidth];
				pixelSource[x_old + y_old * bmpwidth] = new_colr;
			}
		// roachbmp1 was created bmpwidth wide, so its width is the correct row stride here.
		roachbmp2.setPixels(pixelSource,0,roachbmp1.getWidth(),0,0,bmpwidth,bmpheight);
		isbmp1 = false;
		invalidate();
    }
	
/**
 * 计时器停止
 */	
	private void terminateSwirlTimer() {
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;				//timer1 将判定是否为用鼠标触发
        }
    }
 	
/**
 * 计时器启动，用于图像扭曲
 */	
	public void callSwirlTimer()
 	{
    	time_slap = 0;
    	timer1 = new Timer();
		// Runs at once, then every 250 ms on the Timer's own thread, not the UI thread.
		timer1.schedule(new TimerTask() {
    	@Override
		public void run() {
    		swirlTimerMethod();
    		}
    	}, 0, 250);
    }
    
 	/**
 	 * 运行扭曲图片的主要动作
 	 */
	private void swirlTimerMethod() {
		
    	// The redraw and sound must run on the UI thread, so the tick is posted through the
    	// activity.
    	MainActivity.activity.runOnUiThread(swirlTimer_Tick);
    }
	
    private Runnable swirlTimer_Tick = new Runnable() {
    	@Override
		public void run() {
		// Reads the copy that ACTION_DOWN stores before the timer starts.
		float newPressSize = motion_event.getSize();
		if (press_size != newPressSize) {
			press_size = newPressSize;
			// Strength is press size times 19, truncated: size 0.5 gives 9.
			swirlEffect((int)(press_size*19.0f));
		}
		if ((time_slap % 4) == 0) {
			if (soundId != -1) {
				// Press size 0.5 gives volume 0.75; sizes from about 0.67 up are capped at 1.
				float volume = press_size*1.5f;
				if (volume > 1.0f)
					volume = 1.0f;
				sounds.play(soundId, volume, volume, 0, 0, 1.0f);
			}
		}
		time_slap++;
		};
	};

    
/**
  * 进入扭曲图片程序
  * @param h 物件高
  * @param w 物件宽
  * @param stagetime 限时(毫秒)
  */ 
	public void SetDimension(int h,int w, int stagetime)
 	{
    	// -1 marks that no touch has been seen yet.
    	pt_y = pt_x = -1;
    	vw_height = h;
    	vw_width = w;
    	Resources res = getResources();
    	BaseApplication myapp = ((BaseApplication)getContext().getApplicationContext());
    	Bitmap newbmp = null;
    	
    	if(myapp.reward_file.isEmpty() == false){
    		File file = new File(myapp.reward_file);
    		try (FileInputStream in = new FileInputStream(file)) {
    			newbmp = BitmapFactory.decodeStream(in);
    		} catch (IOException e) {
	            newbmp=null;
    		}
    	}
    	// A reward file that is missing or no picture leaves the default one.
    	if(newbmp != null){
       		// The picture is fitted into three fifths of the view.
       		float w_new = (float)(vw_width * 3) / 5.0f;
        	float h_new = (float)(vw_height * 3) / 5.0f;
	        bmpwidth = newbmp.getWidth();
	        bmpheight = newbmp.getHeight();
	        float w_ratio = w_new / (float)bmpwidth;
	        float h_ratio = h_new / (float)bmpheight;
	        // The smaller ratio keeps both sides inside the box: view 1000x800 gives box 600x480,
	        // so a 1200x600 picture has ratios 0.5 and 0.8 and becomes 600x300.
	        if(h_ratio < w_ratio){
	        	bmpheight = (int)((float)bmpheight * h_ratio);
	        	bmpwidth = (int)((float)bmpwidth * h_ratio);
	        }
	        else{
	        	bmpheight = (int)((float)bmpheight * w_ratio);
	        	bmpwidth = (int)((float)bmpwidth * w_ratio);
	        }
	        roachbmp1 = Bitmap.createScaledBitmap(newbmp, bmpwidth, bmpheight, false);
		}else{
    		roachbmp1 = BitmapFactory.decodeResource(res,R.drawable.s_cute_roach_1);
            bmpwidth = roachbmp1.getWidth();
            bmpheight = roachbmp1.getHeight();
    	}
    	//初始化动画图形 , roachbmp1 是原图形 , roachbmp2 是变形图形
        orgimg_array1 = new int[bmpwidth * bmpheight];
        roachbmp1.getPixels(orgimg_array1,0,bmpwidth,0,0,bmpwidth,bmpheight);
        roachbmp2 = Bitmap.createBitmap(bmpwidth,bmpheight,roachbmp1.getConfig());
        // Subtraction binds before the shift, so this is (vw_width - bmpwidth) / 2, the same
        // centring onDraw uses: (1000 - 600) >> 1 = 200.
        imgleft = vw_width - bmpwidth >> 1;
        imgright = imgleft + bmpwidth;
        imgtop = vw_height - bmpheight >> 1;
        imgbot = imgtop + bmpheight;
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// A choice outside 0 to 2 leaves -1, so no sound is loaded, soundId stays -1 and ticks
		// play nothing.
		int sd_select = -1;
		switch (myapp.sd_select) {
		case 0:
			sd_select = R.raw.malegrunt;
			break;
		case 1:
			sd_select = R.raw.femalesigh;
			break;
		case 2:
			sd_select = R.raw.toyduck;
			break;
		}
		if (sd_select != -1)
			soundId = sounds.load(MainActivity.activity, sd_select, 1);
        // The ticks do nothing; only the end of stagetime milliseconds matters.
        oneMinuteTimer = new CountDownTimer(stagetime, 1000) { //开始计时
			public void onTick(long millisUntilFinished) {};
			public void onFinish() {terminateoneMinuteTimer();}
        }.start();
    }
	

    /**
     * Cancels the countdown, frees the view's resources, then hands control back to the activity.
     */
    private void terminateoneMinuteTimer() //计时时限到
	{
		if (oneMinuteTimer != null) {
			oneMinuteTimer.cancel();
			oneMinuteTimer = null;
		} 
		Destroy();
		((MainActivity) MainActivity.activity).playBackgroundMusic();
		((MainActivity)MainActivity.activity).GameOverOrStartNewLevel();
	}
	
	/**
	 * 用触控去挖掘图片,
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The point is stored for every event, including an ACTION_UP outside the image.
		pt_y = (int) event.getY();
		pt_x = (int) event.getX();
		// Touches outside the image bounds are not consumed, so the swirl timer does not start
		// for them; a finger lifted anywhere stops it.
		if (action != MotionEvent.ACTION_UP && (pt_y < imgtop || pt_y > imgbot || pt_x < imgleft || pt_x > imgright))
			return false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The framework reuses the event after dispatch, so the ticks read a copy, kept up
			// with the press by ACTION_MOVE.
			motion_event = MotionEvent.obtain(event);
			if (timer1 == null)
				callSwirlTimer();
			break;
		case MotionEvent.ACTION_MOVE:
			motion_event = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_UP:
			if (timer1 != null) {
				// Clearing the point and setting isbmp1 makes the next draw show the original
				// picture again.
				pt_x = pt_y = -1;
				isbmp1 = true;
				terminateSwirlTimer();
				invalidate();
			}
			break;
		}
		return true;
	}
	
	/**
	 * 完成挖掘照片前往下一张
	 */
	public void finishSwirlViewAndGoToNextMixedStage() {
		// The stage's countdown stops too, so it cannot end the stage a second time.
		if (oneMinuteTimer != null) {
			// Cancelling here keeps onFinish from ending the stage again after this call.
			oneMinuteTimer.cancel();
			oneMinuteTimer = null;
		}
		Destroy();
	}
	
	/**
	 * 释放原图片、音效并停止计时器
	 */
    private void Destroy() //设备消毁工作
    {   
    	// Only roachbmp1 is recycled here; roachbmp2 is left as it is.
    	roachbmp1.recycle();
    	sounds.release();
    	terminateSwirlTimer();
    }
    

    /**
     * 绘制变形图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	// Fills the whole view with the background colour, then draws whichever bitmap isbmp1
    	// selects, centred.
    	Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		BaseApplication myapp = ((BaseApplication)getContext().getApplicationContext());
		paint.setColor(myapp.bgcolor);
		canvas.drawRect(0, 0, vw_width, vw_height, paint);
		if (isbmp1) {
			canvas.drawBitmap(roachbmp1, (vw_width - bmpwidth) >> 1, (vw_height - bmpheight) >> 1, paint);
		} else {
			canvas.drawBitmap(roachbmp2, (vw_width - bmpwidth) >> 1, (vw_height - bmpheight) >> 1, paint);
		}
        super.onDraw(canvas);

    }
}
