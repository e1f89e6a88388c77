/*
 * Turns jumps in the accelerometer's Y reading into timed roach jump animations in MainActivity's
 * renderer. Each event compares Y with the previous reading. A rise above 3.5 starts a
 * CountDownTimer when none is running, and that timer calls RoachJump on every tick; a rise above
 * 5.0 makes a longer, higher jump whose direction comes from the stored readings. Readings are
 * stored as "current" during a rise above 3.5 or while the renderer's jump height is at least
 * 1.25, and as "orig" otherwise. Only one timer runs at a time, and onFinish resets the roach and
 * clears the timer.
 */
package telsavex.DemoJumpPoke;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

public class ShakeListener implements SensorEventListener
{
	private static final float JUMP_LOW	= 3.5f;
	private static final float JUMP_HIGH = 5.0f;
	private float mAccelLastY;
    private float mAccelCurrentY;
    private OnShakeListener mListener;
	private float	currentX, currentY, currentZ;
	private float	origX, origY, origZ;
    private int jump_num;
    /**
     * -1 jumps straight ahead, 0 when deltaX is negative, 1 otherwise.
     */
    private int jumpdir = -1;
    private int period;
    private int Shake_Time;
    private CountDownTimer waitTimer =  null;
    private boolean bHigher = false;
    
	public interface OnShakeListener
	{
		public void onShake(int dir);
	}
    
	public void setOnShakeListener(OnShakeListener listener)
	{
		mListener = listener;
	}
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (mListener != null)
		{
			mAccelLastY = mAccelCurrentY;
			mAccelCurrentY = event.values[SensorManager.DATA_Y];
			
			float y = mAccelCurrentY - mAccelLastY;

			if (y > JUMP_LOW  || 
					(y <= JUMP_LOW && ((MainActivity)MainActivity.activity).renderer.GetJumpHeight()>=1.25f))
			{
				currentX = event.values[SensorManager.DATA_X];			
				currentZ = event.values[SensorManager.DATA_Z];
				currentY = event.values[SensorManager.DATA_Y];
			}
			else
			{
				origX = event.values[SensorManager.DATA_X];			
				origZ = event.values[SensorManager.DATA_Z];
				origY = event.values[SensorManager.DATA_Y];
			}
			
			if(waitTimer==null && y > JUMP_LOW)
			{
				if (y > JUMP_HIGH)
				{
					float deltaX = currentX - origX;
					float deltaZ = currentZ - origZ;
					float deltaY = currentY - origY;
					//Jump to 100% straight to the front
					float atan = (float) Math.atan( Math.abs(deltaX) / Math.abs(deltaZ+deltaY));	
					
					if(atan<=0.15f && atan>=0.0f)
						jumpdir = -1;
					else
					{
						if(deltaX<0.0f)
							jumpdir = 0;
						else
							jumpdir = 1;
					}
					period = 90;
					Shake_Time = 720;//8times : 720/90
					bHigher = true;
					CallJumpTimer();
				}
				else
				{
					jumpdir = -1;
					period = 150;
					Shake_Time = 600;//4times : 600/150
					bHigher = false;
					CallJumpTimer();
				}
			}
		}
	}
	
	private void CallJumpTimer()
	{
		jump_num = 0;
		// The timer ticks every period ms for Shake_Time ms, so jump_num counts 1, 2 and so on as
		// the animation frame index.
		waitTimer = new CountDownTimer(Shake_Time, period) {

			@Override
			public void onTick(long mm) {
				jump_num++;
				if(bHigher)
					((MainActivity)MainActivity.activity).renderer.RoachJump(jump_num, jumpdir, true);
				else
					((MainActivity)MainActivity.activity).renderer.RoachJump(jump_num, jumpdir, false);
			}

			@Override
			public void onFinish() {
				((MainActivity)MainActivity.activity).renderer.RoachJump(0, -1, false);
				TerminateJumpTimer();
			}

		}.start();
	}
	
	private void TerminateJumpTimer()
	{
		mAccelLastY = mAccelCurrentY;
		// Setting the timer to null lets the next rise above JUMP_LOW start a new jump.
		if (waitTimer != null) 
		{
			waitTimer.cancel();
			waitTimer = null;
		}
	}
}
