/*
 * Shows a picture centred in the view and, on a swipe, briefly replaces it with a squeezed copy
 * while a sound plays, until a round timer ends play. SetDimension must run first: it loads and
 * scales the picture, copies its pixels into orgimg_array1, loads the sound and starts the round
 * timer. onTouchEvent stores the touch-down point, and the first move more than 30 pixels away
 * picks a direction and starts a short slap timer whose ticks call slapLeftRightEffect or
 * slapTopDownEffect. Those write into roachbmp2 and clear isbmp1 so onDraw shows it. When the slap
 * timer ends the plain picture and touch state are restored; when the round timer ends, resources
 * are released and MainActivity is called.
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

public class SlapView  extends View{

   	/**
   	 * Top-left corner where onDraw puts the picture, recomputed on each draw so it stays centred.
   	 */
   	private int bmp_abspos_x ;
	private int bmp_abspos_y ;
	/**
	 * roachbmp1 is the scaled picture; roachbmp2 has the same size and config and receives each
	 * slap frame through setPixels.
	 */
	private Bitmap roachbmp1, roachbmp2 ;
	private SoundPool sounds;
	private int soundId = -1;
	private int bmpwidth, bmpheight ;
	/**
	 * Touch-down point; -1 means no gesture is armed, so ACTION_MOVE is ignored until the next
	 * ACTION_DOWN.
	 */
	private int pt_x = -1;
	private int pt_y = -1;
	/**
	 * Row-major pixels of roachbmp1, pixel (x, y) at y*bmpwidth+x; the effects only read it.
	 */
	private int [] orgimg_array1 ;
	private float bmpRatioWH;
	/**
	 * 0 none, 1 swipe down, 2 swipe up, 3 swipe left, 4 swipe right, as set by callSlapTimer.
	 */
	private int dir = 0 ;
	/**
	 * Picks the bitmap onDraw paints: true for roachbmp1, false for the slap frame in roachbmp2.
	 */
	private boolean isbmp1 = true ;
	private CountDownTimer oneMinuteTimer = null ;
	private CountDownTimer slapTimer = null ;
	private int vw_width ;
	private int vw_height ;
	/**
	 * Copy of the ACTION_DOWN event; its getSize() sets slap strength and volume.
	 */
	private MotionEvent motion_event ;
	
	public SlapView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	/**
	 * Squeezes the picture sideways: a band of rows [flagpos, top_bottom_index], centred on the
	 * middle row, starts as the full height and narrows column by column; band pixels stay
	 * transparent, and a row leaving the band records that column in flagArea so later columns
	 * sample the original row stretched away from the cut.
	 */
	private void slapLeftRightEffect(float smin_size)
	{
		int flagpos=0 ;
		int prev_flagpos = 0 ;
		int top_bottom_index = bmpheight ;
		int nxt_rt_index = 0 ;
		int max_div;
		int offset1, offset2 ;
		float factor;
		int temp_index  ;
		// the effect is drawn into a fresh array, the original pixels stay untouched
		int [] newimg_array = new int [orgimg_array1.length] ;
		int flagArea [] = new int [bmpheight] ;
		//flagArea is initialized;
		for(int y = 0 ; y < bmpheight; y++){
			flagArea [y] = -1 ;
		}
	    // Span of columns over which the band narrows; e.g. height 100, ratio 2, size 0.2 gives
	    // (int)(2*100*3*0.8) = 480, >> 2 = 120, and a larger touch size gives a shorter span.
	    max_div = ((int)( (bmpRatioWH * (float)bmpheight) * 3 * (1.f - smin_size) )) >> 2 ;
		// Swipe left walks columns right to left, so the right side goes transparent and narrowing
		// happens in the last max_div columns on the left.
		if(dir==3){
			// let's do pixel lift code
			for(int x = bmpwidth-1; x >=0 ; x--){
				// how far flagpos moved since the previous column
				offset1 = flagpos - prev_flagpos ;
				for(int y = 0 ; y < bmpheight; y++){
					if( y >= 0 && y <= bmpheight ){
						if( flagpos <= top_bottom_index ) {
							// Rows just passed by the moving edges leave the band at column x;
							// flagpos and top_bottom_index move by the same step, so both sides
							// are marked.
							for(int k = 1 ; k <= offset1 ; k++ ){
								flagArea [flagpos-k] = x ;
								nxt_rt_index = top_bottom_index+k;
								if( nxt_rt_index < bmpheight ){
									flagArea [nxt_rt_index] = x ;
								}
                            }
                            // With fewer than 8 rows left, the rest of the band is marked at once
                            // so the centre rows also get a cut column.
                            if( (top_bottom_index-flagpos) < 8){
								for(int k = flagpos ; k <= top_bottom_index; k++ ){
										flagArea [k] = x ;
								}
                            }

						}
						// Band pixels stay transparent because newimg_array starts zeroed.
						if( y >= flagpos && y <= top_bottom_index ){
							/** this function clears 8 bits of the element */
							newimg_array[(y * bmpwidth + x )] &= 0x00ffffff ;
						}else{
							if( flagArea[y] != -1){
								// For a cut at column c, factor is c/(width-c) and the source
								// column is width-|c-x|-|c-x|/factor; e.g. width 200, c 100:
								// factor 1, x 90 reads column 180, x 0 reads 0, so the whole row
								// is squeezed left of the cut.
								factor = (((float)bmpwidth) / (float)(bmpwidth - flagArea[y]))-1 ;
								offset2 = (int)( Math.abs(flagArea[y]-x) / factor) ;
								temp_index = (bmpwidth-Math.abs(flagArea[y]-x))-offset2;
		                        // The column width, reached right at the cut, fails this check and
		                        // that pixel stays transparent.
		                        if( temp_index < bmpwidth && temp_index >= 0 ){
									newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + temp_index)] ;
		                        }
							}
                        }
					}else{
						newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + x)] ;
					}
				} // y
				// The band shrinks one row per side per column while wider than max_div/2, then
				// four; e.g. height 100 and max_div 120 shrink by 1 until 60 rows wide, then by 4.
				if( x < max_div ){
					if( top_bottom_index - flagpos > (max_div >> 1) ) {
						top_bottom_index -- ;
						prev_flagpos = flagpos ;
						flagpos ++ ;
					}else{
						top_bottom_index = top_bottom_index - 4 ;
						prev_flagpos = flagpos ;
						flagpos = flagpos + 4 ;
					}
				}
			} // x
		} // dir == 3
		else {
	         // Swipe right mirrors the walk: columns run left to right, the left side goes
	         // transparent and narrowing starts after column width-max_div.
	         flagpos = 0 ;
	         top_bottom_index = bmpheight ;
	         for(int x = 0; x < bmpwidth ; x++ ){
				// how far flagpos moved since the previous column
				offset1 = flagpos - prev_flagpos ;
				for(int y = 0 ; y < bmpheight; y++){
					if( y >= 0 && y <= bmpheight ){
						if( flagpos <= top_bottom_index ) {
							for(int k = 1 ; k <= offset1 ; k++ ){
								flagArea [flagpos-k] = x ;
								nxt_rt_index = top_bottom_index+k;
								if( nxt_rt_index < bmpheight ){
									flagArea [nxt_rt_index] = x ;
								}
			                }
				            if( (top_bottom_index-flagpos) < 8){
								for(int k = flagpos ; k <= top_bottom_index; k++ ){
										flagArea [k] = x ;
								}
				            }

						}
						if( y >= flagpos && y <= top_bottom_index ){
							/** this function clears first 8 bits of the element */
							newimg_array[(y * bmpwidth + x )] &= 0x00ffffff ;
						}else{
							if( flagArea[y] != -1){
								// Mirrored mapping: factor is (width-c)/c and the source column is
								// |x-c|+|x-c|/factor; e.g. width 200, c 100: x 110 reads column
								// 20, x 199 reads 198.
								factor = ((1.f * (float)bmpwidth) / (float)flagArea[y])-1 ;
								offset2 = (int)( Math.abs(x-flagArea[y]) / factor) ;
								temp_index = Math.abs(x-flagArea[y]) + offset2 ;
		                        if( temp_index < (bmpwidth) && temp_index >= 0 ){
									newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + temp_index)] ;
		                        }
							}
	                    }
					}else{
						newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + x)] ;
					}
				} // y
               	if( x > (bmpwidth - max_div) ){
					if( top_bottom_index - flagpos > (max_div >> 1) ) {
						top_bottom_index -- ;
						prev_flagpos = flagpos ;
						flagpos ++ ;
					}else{
						top_bottom_index = top_bottom_index - 4 ;
						prev_flagpos = flagpos ;
						flagpos = flagpos + 4 ;
					}
                }
			} // x
		}
		// Stride is roachbmp1's width, equal to bmpwidth since roachbmp1 was made at that size.
		roachbmp2.setPixels(newimg_array, 0, roachbmp1.getWidth(), 0, 0, bmpwidth , bmpheight );
		isbmp1 = false ;
		this.invalidate();
}
	/**
	 * Same squeeze with axes swapped: the band spans columns, flagArea holds per column the row
	 * where it left the band, and pixels come from other rows of the same column.
	 */
	private void slapTopDownEffect(float smin_size)
	{
		int flagpos ;
		int prev_flagpos = 0 ;
		int top_bottom_index ;
		int nxt_rt_index ;

        // This span uses ratio times width; e.g. width 200, height 100, size 0.2:
        // (int)(2*200*3*0.8) = 960, >> 2 = 240, above the height, so narrowing starts at the first
        // row.
        int max_div = ((int)( (bmpRatioWH * (float)bmpwidth) * 3 * (1.f - smin_size) )) >> 2 ;
		int offset1, offset2 ;
		float factor;

		// the effect is drawn into a fresh array, the original pixels stay untouched
		int [] newimg_array = new int [orgimg_array1.length] ;
		int flagArea [] = new int [bmpwidth] ;
		//flagArea is initialized;
		for(int x = 0 ; x < bmpwidth; x++){
			flagArea [x] = -1 ;
		}

		flagpos = 0;
		top_bottom_index = bmpwidth;

		// Swipe up walks rows bottom to top so the bottom goes transparent; other dir values, here
		// 1, walk top to bottom.
		if(dir==2){
			// let's do pixel lift code
			for(int y = bmpheight-1; y >=0 ; y--){
				for(int x = 0 ; x < bmpwidth; x++){
					if( x >= 0 && x <= bmpwidth ){
						if( flagpos <= top_bottom_index ) {
							// how far flagpos moved since the previous row
							offset1 = flagpos - prev_flagpos ;
							for(int k = 1 ; k <= offset1 ; k++ ){
								flagArea [flagpos-k] = y ;
								nxt_rt_index = top_bottom_index + k ;
								if( nxt_rt_index < bmpwidth ){
									flagArea [nxt_rt_index] = y ;
								}
                            }
                            if( (top_bottom_index-flagpos) < 8){
								for(int k = flagpos ; k <= top_bottom_index; k++ ){
										flagArea [k] = y ;
								}
                            }

						}
						if( x >= flagpos && x <= top_bottom_index ){
							newimg_array[(y * bmpwidth + x )] &= 0x00ffffff ;
						}else{
							if( flagArea[x] != -1){
								// With a cut at row r, the source row is
								// height-|r-y|-|r-y|/factor, so rows above the cut show the whole
								// column compressed.
								factor = (((float)bmpheight) / (float)(bmpheight - flagArea[x]))-1 ;
								offset2 = (int)( Math.abs(flagArea[x]-y) / factor) ;
								int orgoffset2 = (bmpheight-Math.abs(flagArea[x]-y))-offset2;
								if ( orgoffset2 < bmpheight  && orgoffset2 >= 0 ){
									newimg_array[(y * bmpwidth + x)] = orgimg_array1[(orgoffset2 * bmpwidth + x)] ;
		                        }
							}
                        }
					}else{
						newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + x)] ;
					}
				} // x
				if( y < max_div ){
					if( top_bottom_index - flagpos > (max_div >> 1) ) {
						top_bottom_index -- ;
						prev_flagpos = flagpos ;
						flagpos ++ ;
					}else{
						top_bottom_index = top_bottom_index - 4 ;
						prev_flagpos = flagpos ;
						flagpos = flagpos + 4 ;

					}
				}

			} // y
		} // dir == 2
		else {
	         flagpos = 0 ;
	         top_bottom_index = bmpwidth ;
	         for(int y = 0; y < bmpheight ; y++ ){
	   			for(int x = 0 ; x < bmpwidth; x++){
					if( x >= 0 && x <= bmpwidth ){
						if( flagpos <= top_bottom_index ) {
							// how far flagpos moved since the previous row
							offset1 = flagpos - prev_flagpos ;
							for(int k = 1 ; k <= offset1 ; k++ ){
								flagArea [flagpos-k] = y ;
								nxt_rt_index = top_bottom_index+k;
								if( nxt_rt_index < bmpwidth ){
									flagArea [nxt_rt_index] = y ;
								}
			                }
				            if( (top_bottom_index-flagpos) < 8){
								for(int k = flagpos ; k <= top_bottom_index; k++ ){
										flagArea [k] = y ;
								}
				            }

						}

						if( x >= flagpos && x <= top_bottom_index ){
							/** this function clears first 8 bits of the element */
							newimg_array[(y * bmpwidth + x )] &= 0x00ffffff ;
						}else{
							if( flagArea[x] != -1){
								// Mirrored: rows below cut row r read row |y-r|+|y-r|/factor,
								// squeezing the whole column below the cut.
								factor = ((1.f * (float)bmpheight) / (float)flagArea[x])-1 ;
								offset2 = (int)( Math.abs(y-flagArea[x]) / factor) ;
								int orgoffset = Math.abs(y-flagArea[x]) + offset2 ;
		                        if( orgoffset < bmpheight && orgoffset >= 0 ){
									newimg_array[(y * bmpwidth + x)] = orgimg_array1[(orgoffset * bmpwidth + x)] ;
		                        }
							}
	                    }
					}else{
						newimg_array[(y * bmpwidth + x)] = orgimg_array1[(y * bmpwidth + x)] ;
					}
				} // x
               	if( y > (bmpheight - max_div) ){
					if( top_bottom_index - flagpos > (max_div >> 1) ) {
						top_bottom_index -- ;
						prev_flagpos = flagpos ;
						flagpos ++ ;
					}else{
						top_bottom_index = top_bottom_index - 4 ;
						prev_flagpos = flagpos ;
						flagpos = flagpos + 4 ;
					}
                }
			} // y
		}
		roachbmp2.setPixels(newimg_array, 0, roachbmp1.getWidth(), 0, 0, bmpwidth , bmpheight );
		isbmp1 = false ;
		this.invalidate();
    }
	/**
	 * Cancelling keeps a pending tick from drawing or playing later, and nulling slapTimer lets
	 * onTouchEvent start the next slap.
	 */
	private void terminateSlapTimer(){
		if(slapTimer!=null){
			slapTimer.cancel();
			slapTimer=null;
		}
		 isbmp1 = true ;
		 pt_x = -1;
		 pt_y = -1 ;
  	     this.invalidate();
	}
	/**
	 * Direction comes from the dominant axis between the down point and this move, needing more
	 * than 30 pixels; e.g. down (100,200), move (160,210): dx=-60, dy=-10, so dir 4. If neither
	 * exceeds 30, dir stays 0 and the next move tries again.
	 */
	public void callSlapTimer(final MotionEvent event ){
		int px_diff = 0 ;
		int py_diff = 0 ;
		int px_diff_Abs = 0 ;
		int py_diff_Abs = 0 ;
		
		px_diff = pt_x - (int)event.getX() ;
		py_diff = pt_y - (int)event.getY() ;
		px_diff_Abs = Math.abs(px_diff) ;
		py_diff_Abs = Math.abs(py_diff) ;
		if( px_diff_Abs > py_diff_Abs ){ 
			if( px_diff_Abs > 30 ){
				if( px_diff > 0 ){
					dir = 3 ;
				}else
					dir = 4 ; 
			}
		}else{ 
			if( py_diff_Abs > 30 ) {
				if( py_diff < 0 ){
					dir = 1;
				}else
					dir = 2 ; 
			}
		}
		if( dir != 0 ){
			// CountDownTimer ticks once at start, so effect and sound begin at once; onFinish
			// restores the picture after 350 ms.
			slapTimer = new CountDownTimer(350,345){
					public void onFinish() {
						terminateSlapTimer() ;
				     }
					public void onTick(long millisUntilFinished) {
						// Size comes from the stored down event, not the move event passed in.
						float min_size = motion_event.getSize() ;
							if( dir > 2 ){
								slapLeftRightEffect(min_size);
							}else {
								slapTopDownEffect(min_size);
								} 
						// Volume is size times 3.5, capped at 1; e.g. 0.2 gives 0.7, 0.4 gives 1.
						if( min_size * 3.5f > 1.f)
						{ min_size = 1.f;} 
						else {
							min_size *= 3.5f;
						}
						sounds.play(soundId,min_size,min_size, 0, 0, 1.0f);

				     }
				}.start();
		}
     }
		/**
		 * Must run before the first touch or draw: it loads the bitmap and sound and starts the
		 * play timer for time_to_play_in_ms milliseconds.
		 */
		public void SetDimension(int viewportheight, int viewportwidth, int time_to_play_in_ms){
			pt_x = -1;
			pt_y = -1; 
			vw_width = viewportwidth;
			vw_height = viewportheight ;
			Bitmap bmp_temp = null ;
			Resources res = getResources();
			sounds =  new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			BaseApplication bmApp = (BaseApplication) getContext().getApplicationContext();
			int gather_sd_res = -1 ;
			  // The chosen image file is scaled to fit 3/5 of the view on both axes with its
			  // aspect kept; if the file is absent or no picture, bmp_temp stays null and the
			  // default one is shown.
			  if( !bmApp.reward_file.isEmpty() ){
				  File imgFile = new  File(bmApp.reward_file);
				  try (FileInputStream in = new FileInputStream(imgFile)) {
					  bmp_temp = BitmapFactory.decodeStream(in);

				  } catch(IOException e)
				  {

				  }
			  }
			  if( bmp_temp != null ){


					float factor1 = 3.f*vw_width/5.f ;
					float factor2 = 3.f*vw_height/5.f ;
					float factor3 = 0;
	        		bmpwidth	 = bmp_temp.getWidth();
	        		bmpheight	 = bmp_temp.getHeight();
        			factor3 = factor1/bmpwidth ;
        			float factor4 = factor2/bmpheight ;
        			// The smaller factor wins so both limits hold; e.g. view 1000 wide, 600 high,
        			// picture 400x400: factors 1.5 and 0.9, giving 360x360.
        			if( factor4 < factor3 ){
        				bmpheight = (int)(bmpheight *  factor4) ;
        				bmpwidth = (int)(bmpwidth *  factor4) ;
        			}else{
        				bmpwidth = (int)(bmpwidth *  factor3) ;
        				bmpheight = (int)(bmpheight *  factor3) ;
        			}

				roachbmp1 = Bitmap.createScaledBitmap(bmp_temp, bmpwidth, bmpheight, false ) ;
			  }
			else{
				roachbmp1 = BitmapFactory.decodeResource(res, R.drawable.s_cute_roach_1);
			    bmpwidth = roachbmp1.getWidth() ;
			    bmpheight = roachbmp1.getHeight() ;
			}
			// The ratio feeds max_div, and roachbmp2 must match bmpwidth x bmpheight for
			// setPixels.
			bmpRatioWH = (float)bmpwidth/(float)bmpheight ;
			orgimg_array1 = new int [bmpwidth * bmpheight] ;
			roachbmp1.getPixels(orgimg_array1, 0, bmpwidth, 0, 0, bmpwidth , bmpheight );
			roachbmp2 = Bitmap.createBitmap(bmpwidth,bmpheight,roachbmp1.getConfig());
		    // Values other than 0, 1 and 2 load no sound and soundId stays -1.
		    switch(bmApp.sd_select){
			   case 0: gather_sd_res = R.raw.malegrunt; break;
			   case 1: gather_sd_res = R.raw.femalesigh; break;
			   case 2: gather_sd_res = R.raw.toyduck; break;
			}
			if( gather_sd_res != -1){
				soundId = sounds.load(MainActivity.activity,  gather_sd_res , 1);
			}
			// Its ticks do nothing; only onFinish matters, after time_to_play_in_ms.
			oneMinuteTimer = new CountDownTimer(time_to_play_in_ms, 1000){
				public void onFinish() {
					terminateoneMinuteTimer();
			     }
				public void onTick(long millisUntilFinished) {
					
			     }
			}.start();
		}
	/**
	 * Releases the picture and sound pool and stops any slap before calling MainActivity's
	 * playBackgroundMusic and GameOverOrStartNewLevel.
	 */
	private void terminateoneMinuteTimer(){
		if(oneMinuteTimer!=null){
			oneMinuteTimer.cancel();oneMinuteTimer=null;
		}
		Destroy();
		((MainActivity)MainActivity.activity).playBackgroundMusic();
		((MainActivity)MainActivity.activity).GameOverOrStartNewLevel();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only down and move actions are handled; returning true consumes every event so move
		// events keep arriving.
		switch  (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
							pt_y = (int)event.getY() ;
							pt_x = (int)event.getX() ;
						  	// a copy: the framework reuses the event after dispatch
						  	motion_event = MotionEvent.obtain(event) ;
						    break ;
			// Only one slap runs at a time; moves are ignored while slapTimer is set, and after
			// a slap until a fresh ACTION_DOWN.
			case MotionEvent.ACTION_MOVE:
						      if( slapTimer == null && pt_x != -1 ){ 
						    	 dir = 0;
							  callSlapTimer(event);
						      }
							  break ;
		}
		return true; // return the event
	}
	/**
	 * Releases what SetDimension created; the slap timer is cancelled after the pool is released,
	 * before any later tick could use it.
	 */
	private void Destroy(){
		roachbmp1.recycle();
		sounds.release();
		terminateSlapTimer();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Paint Pnt = new Paint() ;
		Pnt.setStyle(Paint.Style.FILL);
	    BaseApplication bmApp = (BaseApplication) getContext().getApplicationContext();
		Pnt.setColor(bmApp.bgcolor);
		canvas.drawRect(0f, 0f, vw_width, vw_height, Pnt);
		//=======================DRAW CODE===========================
		bmp_abspos_x = vw_width - bmpwidth ;
		bmp_abspos_x >>= 1;
		bmp_abspos_y = vw_height - bmpheight ;
		bmp_abspos_y >>= 1;
		 if(isbmp1)
			 canvas.drawBitmap(roachbmp1, bmp_abspos_x, bmp_abspos_y, Pnt);
		 else
			 canvas.drawBitmap(roachbmp2, bmp_abspos_x, bmp_abspos_y, Pnt);
		  super.onDraw(canvas); 
		//================END DRAW CODE=======================
	}
}
