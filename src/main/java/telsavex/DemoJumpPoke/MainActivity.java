/*
 * Runs a 3D rope-jumping game on a GLSurfaceView and moves play between a rope-only first phase
 * and a second phase with a ball. Start-up reads saved preferences and a shared content provider
 * into BaseApplication. It then loads the renderer on a worker thread and resumes the GL view.
 * Each round follows the same path: a 4-second wait countdown picks a rope speed and start tick
 * for the current level, then a java.util.Timer posts tick runnables to the UI thread, and these
 * ask the renderer whether the jump held. GameOverOrStartNewLevel, reward views and
 * GameOverActivity decide what follows each level. A double back press saves state and ends the
 * process.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity
{
	/**
	 * SharedPreferences file that ReadingRegistry reads and WriteRegistry writes.
	 */
	public    static final String   PREFS_NAME = "Demo3DJumpRope";
	private   GLSurfaceView         view;
	/**
	 * The one running rope tick timer. Each start path creates a new one, and stopRopeTimer
	 * cancels it and sets it to null.
	 */
	private   Timer                 URopeTimer = null;
	/**
	 * Countdown that runs before each round. A non-null value marks a round start that is still
	 * pending, and terminateCountDownTimer only acts while it is set.
	 */
	private   CountDownTimer        playNextTimer = null;
	/**
	 * time_count is the tick position passed to the renderer. It goes up by one per tick and is
	 * reset to a level-specific start when a round begins. cur_volume keeps the user's own music
	 * volume while the game runs its own.
	 */
	private   int                   time_count = StaticAPIs.rope_timepos9, cur_volume=0;
	/**
	 * rope_period is the number of milliseconds between rope ticks. thisapp_pos is this app's
	 * index in data_list, set by RetrieveAllContents.
	 */
	private   int                   rope_period = 100, thisapp_pos;
	private   SwirlView             swirlvw = null;
	private   SlapView              slapvw = null;
	private   ExpandView            expandvw = null;
	/**
	 * Stays true for 2 seconds after the first back press, and a second press in that time exits.
	 */
	private   boolean               bExitPressedTwice = false;
	/**
	 * False while a reward view replaces the GL view. While it is false, touches do not open the
	 * popup menu.
	 */
	private   boolean               b3D = true;
	/**
	 * bReward is true from the moment a reward view is shown until play returns, and it blocks the
	 * back key. bXfer mirrors the "Xfer" preference.
	 */
	private   boolean               bReward = false, bXfer = false;
	/**
	 * bHiddenMusic records whether music was playing when the UI was hidden, so onRestart only
	 * resumes it in that case.
	 */
	private   boolean               bHidden = false, bHiddenMusic = false;
	private   AudioManager          audioManager;
	private SensorManager           mSensorManager;
	private Sensor                  mAccelerometer;
	private ShakeListener           mShakeDetector;
	private MediaPlayer             mediaPlayer;
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public  OpenGLRenderer          renderer;
	/**
	 * Static handle set in onCreate. The loading thread and getTotalScore reach the activity
	 * through it.
	 */
	public  static Activity         activity;
	public  SoundPool               sounds;
	/**
	 * isStop is false while a round runs, from the end of the countdown on. The tick handlers
	 * judge a round's result only once it is true again.
	 */
	public  boolean                 isStop=true, isMute=false;
	/**
	 * Current game phase, 1 or 2. ReadingRegistry always starts it at 1.
	 */
	public  int                     phase_num = 1;
	private int                     explosionSoundId, screen_w, screen_h;
	/**
	 * The _id of this app's row in the provider. While it is empty, WriteRegistry does not update
	 * the provider.
	 */
	private String                  appcontent_id="";
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList<AppsContent> data_list = null;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class AppsContent
	{
		String str_id;
		String str_appname;
		String tw_appname;
		String cn_appname;
		String str_score;
		String decrease;
		
		public AppsContent(String str_id, String str_appname, String tw_appname, String cn_appname, String str_score, String decrease)
		{
			this.str_id = str_id;
			this.str_appname = str_appname;
			this.tw_appname = tw_appname;
			this.cn_appname = cn_appname;
			this.str_score = str_score;
			this.decrease = decrease;
	    }
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private Runnable URopeBallTimer_Tick = new Runnable()
	{
		@Override
        public void run () 
		{
			// Pre-increment, so the first tick sends the start position plus one.
			boolean bRet = renderer.phase2PlayInvaildate(++time_count);
			if(isStop)
			{
				if(!bRet)
				{
					renderer.phase2StopPokeBall();
					((BaseApplication)getApplicationContext()).failedlevel = renderer.getJumpLevel();
					callGameOverActivity(0);
				}
				else
				{
					stopRopeTimer();
					if(StaticAPIs.MAX_LEVEL_PHASE2 >= renderer.jump_level)
						((BaseApplication)getApplicationContext()).points += (15*renderer.jump_level);
				}
			}
		}
	};
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private Runnable URopeTimer_Tick = new Runnable()
	{
		@Override
        public void run () 
	    {
			boolean bRet = renderer.phase1PlayInvaildate(++time_count);
			if(isStop)
			{
				if(bRet)
				{
					((BaseApplication)getApplicationContext()).failedlevel = renderer.getJumpLevel();
					callGameOverActivity(0);
				}
				else
				{
					// Only at or below MAX_LEVEL_PHASE1 is the timer stopped, the points added and
					// a ball round started at the current level. Above that limit the tick does
					// nothing more.
					if(StaticAPIs.MAX_LEVEL_PHASE1 >= renderer.jump_level)
					{	
						stopRopeTimer();
						((BaseApplication)getApplicationContext()).points += (15*renderer.jump_level);
						renderer.PokingBall(renderer.jump_level);
					}	
				}
			}
	    }
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = new GLSurfaceView(this);
		renderer = new OpenGLRenderer(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view.setRenderer(renderer);
		setContentView(view);
		// Rendering stays paused until the loading thread has built the objects and calls
		// view.onResume.
		view.onPause();
		activity = this;
		((BaseApplication)getApplicationContext()).AccessStoredFilePath(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeListener();
		mShakeDetector.setOnShakeListener(new ShakeListener.OnShakeListener()
		{
		     public void onShake(int count)
		     {
	    	 	if((!isStop) || (renderer.getPokeBallStatus()) ||
	    	 		(((BaseApplication)getApplicationContext()).isWaiting()))
	    	 		return;
		     }
		});
		//////////////////////////////////////////////////////////////////////////////////////
		ReadingRegistry();
		// The pool plays up to 10 streams on the music stream, and the explosion sound is loaded
		// once for the renderer.
		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		explosionSoundId = sounds.load(
			this, R.raw.ball_explosion, 1 );
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saves the user's volume, then sets half of the maximum; a maximum of 15 gives 7.
		// ReleaseSoundMusic and onTrimMemory put the saved value back.
		cur_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_volume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, ((max_volume>>1)), 0 );
		mediaPlayer = MediaPlayer.create(this, R.raw.bird_rain);
		// Loops the background track by rewinding and restarting it each time it ends.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener()
		{
            @Override
            public void onCompletion(MediaPlayer mp)
            {
            	mediaPlayer.seekTo(0);
            	mediaPlayer.start();
            }
        });	
		renderer.SetSound(sounds, explosionSoundId);
		// Loading runs on a worker thread that starts the music, so it starts once the player
		// exists.
		threadProcessesForInitialloading();
	}
	////////////////////////////////////////////////////////////////////////////////////////
	private void threadProcessesForInitialloading()
		{
		Thread thread = new Thread(new Runnable()
			{
			public void run()
				{
				((BaseApplication)getApplicationContext()).StartWaiting(
					MainActivity.activity, -1, 0, 0, -1);
				renderer.ObjectLoadCreate();
				playBackgroundMusic();
				((BaseApplication)getApplicationContext()).StopWaiting
                    (MainActivity.activity);
		        view.onResume();
				}
			});
		thread.start();
		}
	////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public void settingBackgroundMusic()
	{
		isMute = !isMute;
    	if(isMute)
    	{
    		mediaPlayer.pause();
    	}
    	else
    	{
    		mediaPlayer.seekTo(0);
			mediaPlayer.start();
    	}
	}
	/**
	 * Starts the music only when it is not muted. It is called after loading and on entering phase
	 * 2.
	 */
	public void playBackgroundMusic()
	{
    	if(!isMute)
    	{
			mediaPlayer.start();
    	}
	}
	/**
	 * A null argument stands for the activity's own player.
	 */
	private void pauseMainBackMusic(MediaPlayer mPlayer)
	{
		if(null == mPlayer) mPlayer = mediaPlayer;
		mPlayer.pause();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void playRewards(int type, int scores)
	{
		switch(type)
		{
		case 0: callSwirlView(10); break;
		case 1: callExpandView(scores); break;
		case 2: callSlapView(scores); break;
		default: break;
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void callSwirlView(int scores)
    {
    	bReward = true;
		b3D = false;
		renderer.resetFirst();
		stopRopeTimer();
		setContentView(R.layout.swirlimage);
		swirlvw = (SwirlView)findViewById(R.id.swirlview);
		swirlvw.SetDimension(renderer.GetScreenHeight(), 
			renderer.GetScreenWidth(), scores*3000);
		pauseMainBackMusic(null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void callExpandView(int scores)
    {
        bReward = true;
		b3D = false;
		renderer.resetFirst();
		stopRopeTimer();
        setContentView(R.layout.expand);
		expandvw = (ExpandView)findViewById(R.id.expandeview);
		expandvw.SetDimension(renderer.GetScreenHeight(), 
			renderer.GetScreenWidth(), scores*1000);
		pauseMainBackMusic(null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void callSlapView(int scores)
    {
        bReward = true;
		b3D = false;
		renderer.resetFirst();
		stopRopeTimer();
        setContentView(R.layout.slapimage);
		slapvw = (SlapView)findViewById(R.id.slapview);
		slapvw.SetDimension(renderer.GetScreenHeight(), 
			renderer.GetScreenWidth(), scores*1000);
		pauseMainBackMusic(null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void callPhase2Game()
	{
		b3D = true;
    	renderer.setRope2RightPosition();
    	if(StaticAPIs.MAX_LEVEL_PHASE2 <= renderer.jump_level)
    	{
    		isStop = true;
    		setContentView(view);
    		renderer.jump_level = 0;
    		((BaseApplication)getApplicationContext()).failedlevel = 0;
    		callGameOverActivity(1);
    		phase_num = 1;
    	}
    	else
    	{
    		playBackgroundMusic();
	    	if(bReward)
			{
				setContentView(view);
			}
    		callForPlayNext();
    	}
    	
    	if(bReward)  bReward=false;
	}
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void GameOverOrStartNewLevel()
	{
    	BaseApplication gApp = ((BaseApplication)getApplicationContext());
		b3D = true;
    	if(gApp.bSingleDisplayed==true)
		{
    		bReward=false;
    		gApp.bSingleDisplayed=false;
			setContentView(view);
		}
    	else if(phase_num == 1)
    	{
    		if(((BaseApplication)getApplicationContext()).bDemo)
			{
				if(renderer.jump_level == StaticAPIs.DEMO_MAX_LEVEL_PHASE1)
				{
					setContentView(view);
					bReward=false;
					renderer.jump_level = 0;
		    		((BaseApplication)getApplicationContext()).failedlevel = 0;
		    		isStop = true;
					renderer.setRope2RightPosition();
					callGameOverActivity(1);
				}
				else
				{
			    	callForPlayNext();
				}
			}
			else if(renderer.jump_level>=StaticAPIs.MAX_LEVEL_PHASE1)
    		{
    			renderer.jump_level = 0;
    			phase_num++;
				callPhase2Game();
				renderer.setRope2RightPosition();
    		}
			else
			{
		    	callForPlayNext();
			}
    	}
    	else if(phase_num == 2)
    	{
    		callPhase2Game();
    	}
    }
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void callGameOverActivity(int phase)
	{
		stopRopeTimer();
		Intent intent = new Intent(this, GameOverActivity.class);
		intent.putExtra("Screen Height", renderer.GetScreenHeight());
		intent.putExtra("Screen Width", renderer.GetScreenWidth());
		intent.putExtra("type", phase);
		startActivity(intent);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void callPhase2TimerForRopeAndBall(int no)
    {
        URopeTimer = new Timer();
		URopeTimer.schedule(new TimerTask()
	    	{
		        @Override
		        public void run()
		        {
		        	 UpdateRopeBallTimerMethod();
		        }
			}, 0, rope_period);
	    
		renderer.PokingBall(no);
    }
    ///////////////////////////////////////////////////////
	private void UpdateRopeBallTimerMethod()
	{
		runOnUiThread(URopeBallTimer_Tick);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void callPhase1TimerForRope()
	{
		URopeTimer = new Timer();
		URopeTimer.schedule(new TimerTask()
	    	{
		        @Override
		        public void run()
		        {
		        	 UpdateRopeTimerMethod();
		        }
			}, 0, rope_period);
	}
	////////////////////////////////////////////////////
	private void UpdateRopeTimerMethod()
	{
		runOnUiThread(URopeTimer_Tick);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void stopRopeTimer()
	{
		if(null != URopeTimer)
		{
	    	URopeTimer.cancel();
	    	URopeTimer = null;
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////		
    @Override
   	public void onResume()
    {
   		super.onResume();
   		mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
   	}
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
   	@Override
   	public void onPause()
    {
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Home or another app hides all of the game's screens: the music stops and the music
		// volume goes back to the user's own until onRestart.
		if(level == TRIM_MEMORY_UI_HIDDEN && mediaPlayer != null && !bHidden)
		{
			// bHidden makes later trim notices do nothing until onRestart clears it.
			bHidden = true;
			bHiddenMusic = mediaPlayer.isPlaying();
			if(bHiddenMusic) pauseMainBackMusic(null);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur_volume, 0);
		}
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(!bHidden) return;
		bHidden = false;
		// Saves the user's volume again, since it may have changed while hidden, then goes back to
		// half of the maximum.
		cur_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)>>1, 0);
		if(bHiddenMusic) mediaPlayer.start();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Task removal or the system ends the game without the double back.
		if(mediaPlayer != null) ReleaseSoundMusic();
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private PopupWindow PopUp;
	/**
	 * Builds a four-button menu with each button (screen_h - 20) / 6 tall; a screen 1280 high
	 * gives 210. The menu is centered using its measured size. screen_w and screen_h come from
	 * setScreenDimension.
	 */
	private void showPopup() 
	{
		 //We need to get the instance of the LayoutInflater, use the context of this activity
		 Button menu_about=null, menu_start=null, menu_set=null, menu_mute=null;
		 LinearLayout.LayoutParams pParams;
		 int h_height;
		 h_height = ((this.screen_h - 20)/6);
		 // Used only as the parent for inflating layout params; with attach set to false, the menu
		 // is not added to it.
		 LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup);
		 LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		 View layout = layoutInflater.inflate(R.layout.popupmenu, viewGroup, false);
		 
		 menu_about = (Button)layout.findViewById(R.id.pop_about);
		 pParams = (LinearLayout.LayoutParams)menu_about.getLayoutParams();  
		 pParams.height = h_height;
		 menu_about.setLayoutParams(pParams);
		 menu_about.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				// Custom Dialog 생성
				final Dialog dialog = new Dialog(MainActivity.this, R.style.AboutDialog);
				dialog.setContentView(R.layout.aboutdialog);
				dialog.setTitle(R.string.menu_about);
				dialog.setCancelable(true);
	
				// contact 링크 설정
				TextView textView = (TextView)dialog.findViewById(R.id.contact);
				textView.setOnClickListener(new View.OnClickListener()
				{
	
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						Intent eIntent = new Intent(Intent.ACTION_SEND);
						eIntent.setType("text/plain");
						eIntent.putExtra(Intent.EXTRA_EMAIL, 
							new String[]{"contact@mail.example"});
						startActivity(Intent.createChooser(eIntent, "Send mail..."));
					}
				});
				// The menu closes before the dialog shows, so the two never overlap.
				PopUp.dismiss();
				dialog.show();
			 }
		 });
		
		 menu_mute = (Button)layout.findViewById(R.id.pop_mute);
		 pParams = (LinearLayout.LayoutParams)menu_mute.getLayoutParams();  
		 pParams.height = h_height;
		 menu_mute.setLayoutParams(pParams);
		 menu_mute.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v)
			 {
				settingBackgroundMusic();
				PopUp.dismiss();
			 }
		});
		 
		 menu_start = (Button)layout.findViewById(R.id.pop_start);
		 pParams = (LinearLayout.LayoutParams)menu_start.getLayoutParams();  
		 pParams.height = h_height;
		 menu_start.setLayoutParams(pParams);
		 menu_start.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v)
			 {
			 	// When idle, this resets the rope and starts the countdown. During a round it ends
			 	// play as a failure at the current level.
			 	if(isStop)
			 	{
			 		renderer.InitRope();
			 		callForPlayNext();
			 	}
			 	else
			 	{
			 		isStop = true;
			 		((BaseApplication)getApplicationContext()).failedlevel = renderer.getJumpLevel();
			 		callGameOverActivity(0);
			 	}
				PopUp.dismiss();
			 }
		 });
		 
		 menu_set = (Button)layout.findViewById(R.id.pop_set);
		 pParams = (LinearLayout.LayoutParams)menu_set.getLayoutParams();  
		 pParams.height = h_height;
		 menu_set.setLayoutParams(pParams);
		 menu_set.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v)
			 {
				// Pauses the music and opens ScoreSettingsActivity with the screen width.
				pauseMainBackMusic(null);	
				Intent intent = new Intent(MainActivity.this, ScoreSettingsActivity.class);
				intent.putExtra("screen width", MainActivity.this.screen_w);
				MainActivity.this.startActivity(intent);
				PopUp.dismiss();
			 }
		});
		
		// Get the view's size
		layout.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
		PopUp = new PopupWindow(this);
		PopUp.setContentView(layout);
		PopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		PopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		PopUp.setFocusable(true);        
		
		// Half the free space on each axis centers the menu. A 720-wide screen with a 400-wide
		// menu gives 160.
		int OFFSET_X = (this.screen_w - layout.getMeasuredWidth())>>1;
		int OFFSET_Y = (this.screen_h - layout.getMeasuredHeight())>>1;
		PopUp.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
	}
	//////////////////////////////////////////////////////////////////////////////////////
	public void setScreenDimension(int width, int height)
	{
		this.screen_w = width;
		this.screen_h = height;
	}
	//////////////////////////////////////////////////////////////////////////////////////
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
				// The popup opens only on a finger lift with the 3D view showing, no ball round
				// and no wait screen. Otherwise the event is still consumed.
				if(renderer.getPokeBallStatus() ||
				 	((BaseApplication)getApplicationContext()).isWaiting() || (!b3D)) break;
				showPopup();
		 	// After showing the popup, ACTION_UP falls through to the shared break. Every event
		 	// returns true.
		 	case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
			break;
		}
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void notifyPokeFail()
	{
		isStop = true;
		renderer.setRope2RightPosition();
		callGameOverActivity(0);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void callForPlayNext()
	{
		if(null != URopeTimer)
	    	stopRopeTimer();
		((BaseApplication)getApplicationContext()).StartWaiting(activity, phase_num, 4,
		 	renderer.jump_level+1, 0);
		callTimerForStartStopNext(this, 4000, 1000, 0);
	}
	////////////////////////////////////////////////////////////////////////	
	private void callTimerForStartStopNext(final Activity act, final int durationMs, final int intervalMs, final int stopvar)
	{
		playNextTimer = new CountDownTimer(durationMs, intervalMs)
	 	{
			public void onTick(long millisUntilFinished)
	 		{
				if(millisUntilFinished==durationMs || stopvar==1) return;
				((BaseApplication)getApplication()).countDown(act, 
					(int)millisUntilFinished/intervalMs, stopvar);
	 		}

	 		public void onFinish()
	 		{
	 			terminateCountDownTimer();
	 		}
	 	}.start();
	}
	////////////////////////////////////////////////////////////////
	public void terminateCountDownTimer()
	{
		int no=0;
		if(playNextTimer!=null)
		{
			playNextTimer.cancel();
			playNextTimer = null;
			((BaseApplication)getApplication()).StopWaiting(this);
			this.isStop = false;
			if(phase_num==1)
	  		{
				// Phase 1 reads jump_level directly. Levels outside 0 to 9 keep the previous
				// period and start position.
				switch(renderer.jump_level)
				{
				case 0:	rope_period = 100; time_count = StaticAPIs.rope_timepos9; break;
				case 1: rope_period = 100; time_count = StaticAPIs.rope_timepos10; break;
				case 2: rope_period = 100; time_count = StaticAPIs.rope_timepos12; break;
				case 3: rope_period = 100; time_count = StaticAPIs.rope_timepos15; break;
				case 4: rope_period = 100; time_count = StaticAPIs.rope_timepos18; break;
				case 5: rope_period = 100; time_count = StaticAPIs.rope_timepos20; break;
				case 6: rope_period = 110; time_count = StaticAPIs.rope_timepos24; break;
				case 7: rope_period = 120; time_count = StaticAPIs.rope_timepos30; break;
				case 8: rope_period = 125; time_count = StaticAPIs.rope_timepos36; break;
				case 9: rope_period = 120; time_count = StaticAPIs.rope_timepos40; break;
				}
				callPhase1TimerForRope();
				renderer.RenderInitial();
	  		}
	  		else
	  		{
	  			// Phase 2 uses the units digit for speed and the tens digit plus one for
	  			// PokingBall. Level 13 gives a period of 137 and passes 2.
	  			no = (renderer.jump_level/10) + 1;
	  			switch(renderer.jump_level%10)
	  			{
	  			case 0:	rope_period = 100; time_count = StaticAPIs.rope_timepos9; break;
	  			case 1: rope_period = 105; time_count = StaticAPIs.rope_timepos10; break;
	  			case 2: rope_period = 116; time_count = StaticAPIs.rope_timepos12; break;
	  			case 3: rope_period = 137; time_count = StaticAPIs.rope_timepos15; break;
	  			case 4: rope_period = 150; time_count = StaticAPIs.rope_timepos18; break;
	  			case 5: rope_period = 150; time_count = StaticAPIs.rope_timepos20; break;
	  			case 6: rope_period = 160; time_count = StaticAPIs.rope_timepos24; break;
	  			case 7: rope_period = 180; time_count = StaticAPIs.rope_timepos30; break;
	  			case 8: rope_period = 200; time_count = StaticAPIs.rope_timepos36; break;
	  			case 9: rope_period = 200; time_count = StaticAPIs.rope_timepos40; break;
	  			}
	  			callPhase2TimerForRopeAndBall(no);
	  			renderer.RenderInitial();
	  		}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public void onBackPressed()
	{
		// Ignored during a round, during a ball round and while a reward shows. The first press
		// arms a 2-second window, and a second press inside it saves, releases audio, finishes and
		// ends the process.
		if(!isStop || renderer.getPokeBallStatus() || bReward) return;
	    // + + Exit was Pressed, and now shall be processed + + +  
		if(bExitPressedTwice==true)
	    {
			stopRopeTimer();
			renderer.CleanMemory();
			WriteRegistry();
	    	ReleaseSoundMusic();
			finish();
			// Ends the whole process right after finish, so nothing else runs after the save.
			android.os.Process.killProcess(android.os.Process.myPid());
	    }
	    else
	    {
	        bExitPressedTwice = true;
	    	Toast.makeText(activity, getString(R.string.escape_again), Toast.LENGTH_SHORT).show();
	        // + + Delay of 2 Sec. waiting for Exit + +
	        new Handler().postDelayed(new Runnable()
	        {
	        	public void run()
	        	{
	        		bExitPressedTwice = false;
	        	}
	        }, 2000);
	    }
	}
	////////////////////////////////////////////////////////////////////////////////////
	private void ReleaseSoundMusic()
	{
		sounds.release();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur_volume, 0 );
		mediaPlayer.release();
		mediaPlayer = null;
	}
	////////////////////////////////////////////////////////////////////////////////////
	public void RetrieveAllContents()
	{
		if(null==data_list)
		{
			Cursor c = getContentResolver().query(AppsProvider.CONTENT_URI, null, null, null, "name");
			if (c != null)
			{
				data_list = new ArrayList<AppsContent>();
				int cnt=0;
				if (c.moveToFirst())
				{
					do
					{
						if(getString(R.string.demo_used).equalsIgnoreCase(
						 	c.getString(c.getColumnIndex("name"))))
						{
							String appname=c.getString(c.getColumnIndex("name"));
							String tw_name=c.getString(c.getColumnIndex("name_tw"));
							String cn_name=c.getString(c.getColumnIndex("name_cn"));
							String score=c.getString(c.getColumnIndex("score"));
							String id=c.getString(c.getColumnIndex("_id"));
							data_list.add(new AppsContent(id, appname, tw_name,
								cn_name, score, "0"));
							cnt++;
							break;
   				 		}
					} while (c.moveToNext());
				}
				
				if (c.moveToFirst())
				{
					do
					{
						if(!getString(R.string.demo_used).equalsIgnoreCase(
						 	c.getString(c.getColumnIndex("name"))))
						{
							if(getString(R.string.data_appname).equalsIgnoreCase(
							 	c.getString(c.getColumnIndex("name"))))
							{
								thisapp_pos = cnt;
							}
							String appname=c.getString(c.getColumnIndex("name"));
							String tw_name=c.getString(c.getColumnIndex("name_tw"));
							String cn_name=c.getString(c.getColumnIndex("name_cn"));
							String score=c.getString(c.getColumnIndex("score"));
							String id=c.getString(c.getColumnIndex("_id"));
							data_list.add(new AppsContent(id, appname, tw_name,
								cn_name, score, "0"));
							cnt++;
	    		 		}
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	private void WriteRegistry() 
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 
				              Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		BaseApplication app = ((BaseApplication)getApplicationContext());

		editor.putInt("Mute", isMute?1:0);
		editor.putInt("Phase", phase_num);
		editor.putInt("Starting", app.fromstart?1:0);
		editor.putInt("failed level", app.failedlevel);
		editor.putInt("torture sound", app.sd_select);
		editor.putInt("reward background", app.bgcolor);
		editor.putString("reward file path", app.reward_file);
		editor.putInt("Total Points", (int)app.points);

		String appname = getString(R.string.data_appname);
		if(!appcontent_id.isEmpty() && !app.bDemo)
		{
			ContentValues cvs = new ContentValues();
			cvs.put("name", appname);
			cvs.put("name_tw", getString(R.string.tw_appname));
			cvs.put("name_cn", getString(R.string.cn_appname));
			cvs.put("score", Long.toString(app.points));
			getContentResolver().update(
				AppsProvider.CONTENT_URI, cvs,
				"_id=?", new String[]{appcontent_id});
		}
		// Commit the edits!
		editor.commit();
	}
	/**
	 * Sums str_score from index 1 on, so the demo row at index 0 is skipped when present. It needs
	 * data_list loaded, and a non-numeric score throws NumberFormatException.
	 */
	public int getTotalScore()
	{
		int hScore=0;
		for(int i=1; i<((MainActivity)activity).data_list.size(); i++)
		{
			hScore+=Integer.valueOf(((MainActivity)activity).data_list.get(i).str_score).intValue();
		}
		return(hScore);
	}
	/**
	 * Returns {sum of decreases, total minus that sum} from index 1 on. A total of 100 with
	 * decreases "5", "0" and "20" gives {25, 75}.
	 */
	public int[] calculateScoreDiff(int total_score)
	{
		int tScore=0, retScore[] = new int[2];
		for(int i=1; i<data_list.size(); i++)
		{
			if(!data_list.get(i).decrease.equalsIgnoreCase("0"))
				tScore+=Integer.valueOf(data_list.get(i).decrease).intValue();
		}
		retScore[0] = tScore;
		tScore = total_score - tScore;
		retScore[1] = tScore;
		return(retScore);
	}
	/**
	 * Writes each row's score minus its decrease back to the provider and copies the result into
	 * points for this app's own row. It then drops the list so the next RetrieveAllContents
	 * reloads. The same ContentValues is reused, and each put replaces the earlier value.
	 */
	public void updateContentProviderDatabase()
	{
		if(null==data_list) return;
		ContentValues cvs = new ContentValues();
		long new_score=0;
		for(int i=1; i<data_list.size(); i++)
		{
			new_score=Long.valueOf(data_list.get(i).str_score)-Long.valueOf(data_list.get(i).decrease);
			cvs.put("name", data_list.get(i).str_appname);
			cvs.put("name_tw", data_list.get(i).tw_appname);
			cvs.put("name_cn", data_list.get(i).cn_appname);
			cvs.put("score", Long.toString(new_score));
			getContentResolver().update(
				AppsProvider.CONTENT_URI, cvs,
				"_id=?", new String[]{data_list.get(i).str_id});
			
			if(this.getString(R.string.data_appname).equalsIgnoreCase(
				data_list.get(i).str_appname))
			{
				((BaseApplication)getApplicationContext()).points = new_score;
			}
			data_list.get(i).decrease="0";
		}
		data_list.removeAll(data_list);
		data_list = null;
	}
	/**
	 * Needs data_list loaded. Subtracts score_pay only from this app's row, so "500" with 120
	 * gives "380". It writes that row and drops the list, and BaseApplication.points is left
	 * unchanged.
	 */
	public void setThisAppDataBase(int score_pay)
	{
		long new_score=0;
		if(data_list.size()==0) return;
		data_list.get(thisapp_pos).decrease="0";
		new_score=Integer.valueOf(data_list.get(thisapp_pos).str_score).intValue() - score_pay;
		data_list.get(thisapp_pos).str_score = Long.toString(new_score);
		
		ContentValues cvs = new ContentValues();
		cvs.put("name", data_list.get(thisapp_pos).str_appname);
		cvs.put("name_tw", data_list.get(thisapp_pos).tw_appname);
		cvs.put("name_cn", data_list.get(thisapp_pos).cn_appname);
		cvs.put("score", data_list.get(thisapp_pos).str_score);
		getContentResolver().update(
			AppsProvider.CONTENT_URI, cvs,
			"_id=?", new String[]{data_list.get(thisapp_pos).str_id});
		data_list.removeAll(data_list);
		data_list = null;
	}
	/**
	 * Clears every pending deduction, index 0 included, without touching the provider.
	 */
	public void resetDatabaseDecrease()
	{
		if(null==data_list) return;
		for(int i=0; i<data_list.size(); i++)
		{
			data_list.get(i).decrease="0";
		}
	}
	/**
	 * Loads preferences into this activity and BaseApplication. Background colour is forced
	 * opaque, and phase and failed level always restart at 1 and 0 whatever was stored. The method
	 * then finds or creates this app's provider row and takes points from it when found.
	 */
	private void ReadingRegistry() 
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 
			Context.MODE_PRIVATE);
		
		isMute = (settings.getInt("Mute", 0) == 1);
		phase_num = settings.getInt("Phase", 1);

		BaseApplication bapp = ((BaseApplication)getApplicationContext());
		bapp.reward_file = settings.getString("reward file path", "");
		bapp.bgcolor = settings.getInt("reward background", 0);
		bapp.bgcolor |= 0xFF000000;
		bapp.points  = settings.getInt("Total Points", 0);

		bapp.fromstart = (settings.getInt("Starting", 0)==1);
		bapp.failedlevel = settings.getInt("failed level", 0);
		bapp.sd_select = settings.getInt("torture sound", 0);
		
		phase_num = 1;
		bapp.failedlevel = 0;
		
		String appname = getString(R.string.data_appname);
		Cursor c = getContentResolver().query(AppsProvider.CONTENT_URI, null, null, null, "name");
		if (c != null)
		{
			int resultCnt=c.getCount();
			boolean bFind=false;
			// An empty provider gets a demo_used row with score 0 and a row for this app, but only
			// outside demo mode.
			if(resultCnt==0)
			{
				if(!bapp.bDemo)
				{
					ContentValues cvs = new ContentValues();
					
					cvs.put("name", getString(R.string.demo_used));
					cvs.put("name_tw", getString(R.string.demo_used));
					cvs.put("name_cn", getString(R.string.demo_used));
					cvs.put("score", "0");
					Uri uri = getContentResolver().insert(AppsProvider.CONTENT_URI, cvs);
					
					cvs.put("name", appname);
					cvs.put("name_tw", getString(R.string.tw_appname));
					cvs.put("name_cn", getString(R.string.cn_appname));
					cvs.put("score", Long.toString(bapp.points));
					uri = getContentResolver().insert(AppsProvider.CONTENT_URI, cvs);
					// The new row id is the URI's last segment. Parsing it as a long and
					// formatting it again normalizes the text, and a non-numeric segment throws.
					appcontent_id = uri.getLastPathSegment();
					appcontent_id = Long.toString(Long.parseLong(appcontent_id));
				}
			}
			else
			{
				ArrayList<AppsContent> data_list1 = new ArrayList<AppsContent>();
				if (c.moveToFirst())
				{
					// The scan stops at this app's row, so data_list1 holds only the rows up to
					// it.
					do
					{
						String app=c.getString(c.getColumnIndex("name"));
						String tw_name=c.getString(c.getColumnIndex("name_tw"));
						String cn_name=c.getString(c.getColumnIndex("name_cn"));
						String score=c.getString(c.getColumnIndex("score"));
						String id=c.getString(c.getColumnIndex("_id"));
						data_list1.add(new AppsContent(id, app, tw_name,
							cn_name, score, "0"));
						if(appname.equalsIgnoreCase(app))
						{
							bFind=true;
							bapp.points=Long.valueOf(score);
							appcontent_id=id;
							break;
						}
					} while (c.moveToNext());
				}
				if(bapp.bDemo)
				{
					if(bFind)
					{
						// In demo mode with the row present, the saved "Xfer" flag decides whether
						// demo mode ends.
						bXfer = settings.getInt("Xfer", 0) == 1;
						if(bXfer) bapp.bDemo=false;
					}
					else
					{
						long score=0;
						ContentValues cvs = new ContentValues();
						// With more than 2 rows, the demo_used score rises by one while it is
						// below half of the other rows. Seven rows give a half of 3, so 2 becomes
						// 3 but 3 stays. This app's row is then inserted, demo mode ends and
						// "Xfer" is saved as 1.
						if(resultCnt>2)
						{
							int half_cnt = (resultCnt-1)>>1;
							for(int i=0; i<data_list1.size(); i++)
							{
								if(data_list1.get(i).str_appname.equalsIgnoreCase(
								 		getString(R.string.demo_used)))
								{
									score=Integer.valueOf(
										data_list1.get(i).str_score).intValue();
									if(half_cnt>score)
									{
										score++;
										data_list1.get(i).str_score=Integer.toString((int)score);
									}
									cvs.put("name", data_list1.get(i).str_appname);
									cvs.put("name_tw", data_list1.get(i).tw_appname);
									cvs.put("name_cn", data_list1.get(i).cn_appname);
									cvs.put("score", data_list1.get(i).str_score);
									getContentResolver().update(
										AppsProvider.CONTENT_URI, cvs,
										"_id=?", new String[]{data_list1.get(i).str_id});
									break;
								}
							}
							
							cvs.put("name", appname);
							cvs.put("name_tw", getString(R.string.tw_appname));
							cvs.put("name_cn", getString(R.string.cn_appname));
							cvs.put("score", Long.toString(bapp.points));
							Uri uri = getContentResolver().insert(AppsProvider.CONTENT_URI, cvs);
							appcontent_id = uri.getLastPathSegment();
							appcontent_id = Long.toString(Long.parseLong(appcontent_id));
							bapp.bDemo=false;
						
							bXfer=true;
							settings = getSharedPreferences(PREFS_NAME, 
								Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("Xfer", bXfer?1:0);
							editor.commit();
						}
					}
				}
				else if(!bFind)
				{
					// Outside demo mode, a missing row for this app is inserted with the current
					// points.
					ContentValues cvs = new ContentValues();
					cvs.put("name", appname);
					cvs.put("name_tw", getString(R.string.tw_appname));
					cvs.put("name_cn", getString(R.string.cn_appname));
					cvs.put("score", Long.toString(bapp.points));
					Uri uri = getContentResolver().insert(AppsProvider.CONTENT_URI, cvs);
					appcontent_id = uri.getLastPathSegment();
					appcontent_id = Long.toString(Long.parseLong(appcontent_id));
				}
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	public boolean TopHitTest() { return(renderer.TopHitTest()); }
	public boolean BottomHitTest() { return(renderer.BottomHitTest()); }
}
