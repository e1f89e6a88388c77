/*
 * Shows a dialog-style screen where the player picks one of three rewards, previews it as a
 * looping video with a repeating sound, and pays its point cost before it plays. The chosen reward
 * and the seek bar set the cost in depoints. setDeductionText recomputes that cost and then
 * refreshes the source button, which reads MainActivity.activity's list and total, and the confirm
 * button, which reads the shared points in BaseApplication. The source button opens
 * AppsScoreLstVwActivity for a result, and the returned scrde pair decides whether confirm pays
 * from own points or through updateContentProviderDatabase. A Timer ticking once a second on the
 * UI thread drives the sound and is stopped before the SoundPool is released.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SinglePlayActivity extends Activity 
{
	private Button firmB, sourceB;
	
	/**
	 * scrde and scrde_diff hold the pair returned by calculateScoreDiff, and scrde 0 means nothing
	 * was collected from other sources. depoints is the current cost, and width is the screen
	 * width from the extras, compared with 600 in setElementsSize.
	 */
	private int scrde = 0, scrde_diff = 0, depoints = 0, width;
	/**
	 * soundId is the loaded SoundPool sample, demoperiod is the tick interval in milliseconds, and
	 * time_count counts ticks since the timer last stopped.
	 */
	private int soundId = -1, demoperiod = 1000, time_count = 0;
	
    /**
     * rad_sel is the chosen reward: 0 swirl, 1 expand, 2 slap. seeksel is (progress + 1) * 10, so
     * it is 10 at progress 0.
     */
    private int rad_sel = 0, seeksel = 10;
    
    private SeekBar levelseek;
    private LinearLayout seekbar_layout;
    private VideoView vid = null;
    private Timer demoTimer;
	private SoundPool sounds;
	private TextView decreasetxt;
	
	private RadioButton swirlrad, expandrad, slaprad;
	private int raw_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//to prevent multiple SinglePlayActivity called at same time.
		final BaseApplication baseapp = (BaseApplication)getApplicationContext(); 
		// A second instance finishes at once, so the flag set below is what keeps only one
		// SinglePlayActivity alive at a time; onBackPressed, the end of the chosen reward and a
		// rotation clear it.
		super.onCreate(savedInstanceState);
		if(baseapp.bSingleDisplayed == true)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.playlevel);
		baseapp.bSingleDisplayed = true;
		
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras, since getExtras returns null without them.
		width = extras.getInt("screen width");
		
		// Makes the window a full-width, content-height panel that passes touches outside it to
		// the window behind, without dimming that window.
		Window window = getWindow();
	    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
	    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
	    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, 
	    		WindowManager.LayoutParams.WRAP_CONTENT); 
		
	    GradientDrawable shader = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
				new int[] {Color.YELLOW, Color.argb(255, 68, 72, 251)});
		// The title view's parent is the title bar container, which gets the yellow-to-blue
		// gradient.
		View titleBar = (View) getWindow().findViewById(android.R.id.title).getParent();
		titleBar.setBackground(shader);
		setTitleColor(Color.DKGRAY);
		setTitle(getString(R.string.single_play));
		
		setupForSound(baseapp);
		
		firmB = (Button)findViewById(R.id.level_firm);
		sourceB = (Button) findViewById(R.id.score_source);
		firmB.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// With nothing collected from sources, the whole cost comes off the shared
					// points; for example, 1000 - 150 = 850 for the swirl.
					if(scrde == 0)
					{
						baseapp.points = baseapp.points - depoints;
						((MainActivity)MainActivity.activity).setThisAppDataBase(depoints);
					}
					else
						((MainActivity)MainActivity.activity).updateContentProviderDatabase();
					
					// endingStuffs finishes the activity and releases the sound pool before the
					// reward starts.
					endingStuffs();
					((MainActivity)MainActivity.activity).playRewards(rad_sel, seeksel);
					// The flag stays set after finish here: it marks the reward as a single
					// play, and GameOverOrStartNewLevel clears it when the reward ends.
					baseapp.bSingleDisplayed = true;
					
					return true;
				}
				return false;
			}
		});
		
		sourceB.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// The demo sound pauses while the source list is open, and onActivityResult
					// starts it again.
					stopDemoTimer();
					Intent intent = new Intent(SinglePlayActivity.this, AppsScoreLstVwActivity.class);
					intent.putExtra("decrease_points",depoints);
					intent.putExtra("screen width", width);
					// Request code 0 is the only code onActivityResult handles.
					SinglePlayActivity.this.startActivityForResult(intent, 0); 
					return true;
				}
				return false;
			}
		});
		
		((MainActivity)MainActivity.activity).RetrieveAllContents(); //refresh the data list.
		// Runs after the refresh above, since it reads data_list and the total score.
		sourceButtonEnableDisable();
		
		final OnClickListener onClickListener = new OnClickListener() 
		{
			public void onClick(View v) 
		    {
		    	 RadioButtonsClicked(v);
		     }
		 };
		
		swirlrad = (RadioButton)findViewById(R.id.reward1_rad);
		swirlrad.setOnClickListener(onClickListener);
		swirlrad.setText(R.string.swirl);
		swirlrad.setTextColor(Color.BLUE);
		
		expandrad = (RadioButton)findViewById(R.id.reward2_rad);
		expandrad.setOnClickListener(onClickListener);
		expandrad.setText(R.string.expand);
		expandrad.setTextColor(Color.BLUE);
		
		slaprad = (RadioButton)findViewById(R.id.reward3_rad);
		slaprad.setOnClickListener(onClickListener);
		slaprad.setText(R.string.slap);
		slaprad.setTextColor(Color.BLUE);
		
		seekbar_layout = (LinearLayout)findViewById(R.id.seeker_layout);
		seekbar_layout.setVisibility(View.GONE);
		
		levelseek = (SeekBar)findViewById(R.id.time_seekbar);
		// Arrow keys step the progress by 10.
		levelseek.setKeyProgressIncrement(10);
		setSeekSelectText();
		
		levelseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            	// Only the end of a drag updates the time and cost; for example, progress 2
	            	// gives seeksel 30.
	            	seeksel = (levelseek.getProgress() + 1)*10; 
	            	setSeekSelectText();
	            	setDeductionText();
	            }
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
	        });
		
		// setDeductionText assigns decreasetxt, so it must run before setElementsSize, which sizes
		// that view.
		setDeductionText();
		setElementsSize();
		
		vid = (VideoView) findViewById(R.id.videoView);
		// The swirl preview also starts the demo timer, and checking the first radio button
		// matches rad_sel 0.
		playVideo(R.raw.swirl, true);
		swirlrad.setChecked(true);
	}
	
	private void setSeekSelectText()
	{
		TextView time_text = (TextView)findViewById(R.id.cur_time);
		time_text.setText(String.format(MainActivity.activity.getString(R.string.sel_time), seeksel));
	}
	
	private void setupForSound(BaseApplication baseapp)
	{
		// Values 0 to 2 pick the grunt, sigh or duck sample.
		switch(baseapp.sd_select)
		{
		case 0:
			raw_id = R.raw.malegrunt;
			break;
		case 1:
			raw_id = R.raw.femalesigh;
			break;
		case 2:
			raw_id = R.raw.toyduck;
			break;
		}
		
		// The pool allows up to 10 streams on the music stream, and load returns the sample id
		// used by every tick.
		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundId = sounds.load(MainActivity.activity, raw_id, 1);
	}
	
	private void callTimerForDemo()
	{
		// A delay of 0 and a period of demoperiod make the first tick come at once and the rest
		// come each second.
		demoTimer = new Timer();
    	demoTimer.schedule(new TimerTask() 
    	{
			@Override
			public void run() 
			{
				UpdateDemoTimerMethod();
			}
    	}, 0, demoperiod);
	}
	
	private void UpdateDemoTimerMethod()
	{
		// The TimerTask runs on the Timer's own thread, so the tick is posted to the UI thread,
		// where time_count and demoTimer are also changed.
		this.runOnUiThread(demoTimer_Tick);
	}
	
	private Runnable demoTimer_Tick = new Runnable() 
	{    
        public void run() 
        {
        	// A tick posted before the timer stopped plays nothing: the pool may be released.
        	if(demoTimer == null) return;
        	// Tick 0 is silent, so the sound is first heard one period after a start, at 1000 ms.
        	if(time_count != 0)
        	{
            	sounds.play(soundId, 0.5f, 0.5f, 0, 0, 1);
        	}
        	time_count ++;
        }
    };
    
    private void stopDemoTimer()
    {
    	// Resetting the count makes the first tick of the next start silent again.
    	time_count = 0;
    	if(demoTimer != null)
    	{
    		// cancel stops future ticks, and the null marks ticks already posted as stale for
    		// demoTimer_Tick.
    		demoTimer.cancel();
    		demoTimer = null;
    	}	
    }
	
	private void playVideo(int resid, boolean sel)
    {
    	if(sel == true)
    	{
    		// The raw resource id goes into an android.resource URI under the app package.
    		String uri = "android.resource://" + "telsavex.DemoJumpPoke" + "/raw/"+resid;
	    	vid.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	        {
				@Override
				public void onCompletion(MediaPlayer arg0) 
				{
					// Restarting on completion loops the preview.
					vid.start(); //to repeat the video
				}
	        	
	        });
	    	vid.setVideoURI(Uri.parse(uri)); 
	        vid.start();
	        // Each preview start also starts the demo sound.
	        callTimerForDemo();
    	}
    	else
    	{
    		vid.stopPlayback();
    	}
    	
    }
	
	private void setDeductionText()
    {
    	// Worked costs: the swirl is a flat 150; the expand with seeksel 10 costs (10 + 10) * 15 =
    	// 300; the slap with seeksel 30 costs (30 + 60) * 15 = 1350.
    	if(rad_sel == 1)
    	{
    		depoints = (seeksel + 10 )* 15;
    	}
    	else if(rad_sel == 2)
    	{
    		depoints = (seeksel + 60 )* 15;
    	}
    	else
    		depoints = 150;
    	
    	// A collected amount that no longer matches the new cost is dropped, the source button
    	// returns, and the player is told to collect again. A matching amount is kept.
    	if(scrde != 0 && scrde != depoints)
    	{
    		scrde = 0;
        	scrde_diff = 0;
        	sourceB.setVisibility(View.VISIBLE);
        	((MainActivity)MainActivity.activity).resetDatabaseDecrease();
        	StaticAPIs.callforAlertDialog(this, getString(R.string.input_deduction_again));
    	}
    	
    	decreasetxt = (TextView) findViewById(R.id.score_need);
	    decreasetxt.setText(String.format(getString(R.string.decrease_pt),depoints));
        // Both buttons depend on the new depoints, so they are refreshed last.
        sourceButtonEnableDisable();
        confirmButtonAction();
    }
	
	private void setElementsSize()
	{
		// Widths under 600 get 16sp text, and others get 20sp.
		if(width < 600)
		{
			swirlrad.setTextSize(16); 
			expandrad.setTextSize(16); 
			slaprad.setTextSize(16); 
			decreasetxt.setTextSize(16); 
		}
		else
		{
			swirlrad.setTextSize(20); 
			expandrad.setTextSize(20); 
			slaprad.setTextSize(20); 
			decreasetxt.setTextSize(20); 
		}
	}
	
	private void sourceButtonEnableDisable()
	{
		// The source button is visible only when the list exists, has more than two entries, and
		// its total covers the cost. For example, 3 entries totalling 400 against a cost of 300
		// show it, and a total of 299 hides it.
		if(((MainActivity)MainActivity.activity).data_list != null)
		{
			if(((MainActivity)MainActivity.activity).data_list.size() > 2)
			{
				if(((MainActivity)MainActivity.activity).getTotalScore() < depoints)
				{
					sourceB.setVisibility(View.INVISIBLE);
				}
				else
					sourceB.setVisibility(View.VISIBLE);
			}
			else
				sourceB.setVisibility(View.INVISIBLE);
		}
		else
			sourceB.setVisibility(View.INVISIBLE);
	}
	
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) 
        {
        	// Restarts the demo sound that the source button stopped, whatever the result.
        	callTimerForDemo();
            if (resultCode == RESULT_OK) 
            {
            	int[] ret_data = ((MainActivity)MainActivity.activity).calculateScoreDiff(depoints);
            	scrde = ret_data[0]; scrde_diff = ret_data[1];
            	// A positive second value is shown in the more_score message and leaves the source
            	// button up. Otherwise the source button hides, and confirm is rechecked against
            	// the new scrde.
            	if(scrde_diff > 0)
    				StaticAPIs.callforAlertDialog(this, String.format(getString(R.string.more_score),scrde_diff));
    			else
    			{
    				sourceB.setVisibility(View.INVISIBLE);
                	confirmButtonAction();
    			}
            }
        }
    }
    
    private void endingStuffs()
    {
    	// The timer stops before the pool is released, so no tick plays a released sample; finish
    	// comes last.
    	vid.stopPlayback();
        stopDemoTimer();
        sounds.release();
    	finish();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// Home or another app stops the demo sound; onRestart starts it again.
    	stopDemoTimer();
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	// Restarts the ticks that onStop stopped; time_count is 0, so the first tick is silent.
    	callTimerForDemo();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// A rotation or the system ends the screen without back or confirm: the pool goes (onStop
    	// has stopped the timer), and a rotated screen may open again.
    	if(sounds == null) return;
    	sounds.release();
    	if(!isFinishing())
    		((BaseApplication)getApplicationContext()).bSingleDisplayed = false;
    }
    
    /**
     * Back does not call the superclass, because endingStuffs finishes the activity. Before that
     * comes the same database reset used when the cost changes, and afterwards the background
     * music resumes.
     */
    public void onBackPressed() 
    {
    	((MainActivity)MainActivity.activity).resetDatabaseDecrease();
    	endingStuffs();
    	((MainActivity)MainActivity.activity).playBackgroundMusic();
    	((BaseApplication)getApplicationContext()).bSingleDisplayed = false;
    }
    
    private void RadioButtonsClicked(View v)
    {
    	// Is the button now checked?
	    boolean checked = ((RadioButton) v).isChecked();
	    
	    // Check which radio button was clicked
	    switch(v.getId()) 
	    {
	        case R.id.reward1_rad:
	            // Each branch stops the old sound and video before the new preview restarts the
	            // timer; without stopDemoTimer, the old Timer would keep ticking beside the new
	            // one.
	            if (checked)
	            {
	            	rad_sel = 0;
	            	stopDemoTimer();
	            	if(vid != null)
	            		vid.stopPlayback();
	            	seekbar_layout.setVisibility(View.GONE);
	            	playVideo(0,false);
	            	playVideo(R.raw.swirl,true);
	            	setDeductionText();
	            }
	            break;
	            
	        case R.id.reward2_rad:
	            if (checked)
	            {
	              	rad_sel = 1;
	              	stopDemoTimer();
	            	if(vid != null)
	            		vid.stopPlayback();
	              	// The seek bar keeps its position while hidden, so the timed rewards read
	              	// seeksel from it again; the swirl cost ignores it.
	              	seeksel = (levelseek.getProgress() + 1)*10;
	            	seekbar_layout.setVisibility(View.VISIBLE);
	            	playVideo(0,false);
	            	playVideo(R.raw.expand,true);
	            	setDeductionText();
	            }
	            break;
	            
	        case R.id.reward3_rad:
	            if (checked)
	            {
	              	rad_sel = 2;
	              	stopDemoTimer();
	            	if(vid != null)
	            		vid.stopPlayback();
	              	seeksel = (levelseek.getProgress() + 1)*10;
	            	seekbar_layout.setVisibility(View.VISIBLE);
	            	playVideo(0,false);
	            	playVideo(R.raw.slap,true);
	            	setDeductionText();
	            }
    			break;    
	    }    
    }
    
    private void confirmButtonAction()
    {
    	// Confirm is disabled only when the cost exceeds own points and scrde is below the cost
    	// too. For example, with points 100 and cost 150, scrde 0 disables it and scrde 150
    	// enables it.
    	if(depoints > ((BaseApplication)getApplicationContext()).points)
    	{
    		if(scrde < depoints)
    		{
    			firmB.setEnabled(false);
    			firmB.setTextColor(Color.LTGRAY);
    			return;
    		}
    	}
    	firmB.setEnabled(true);
    	firmB.setTextColor(Color.BLUE);
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
		super.onWindowFocusChanged(hasFocus);
		
		// Locale strings such as zh_TW give the source button a wider minimum, 170 against 120.
		String str = Locale.getDefault().toString();
		if(str.equals("zh_TW") || str.equals("zh_CN"))   
		{
			// Sizes are minimums in pixels, and wrap_content (-2) and match_parent (-1) are below
			// 60, so they also become fixed sizes.
			LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) firmB.getLayoutParams();
			if(slp.height < 60) slp.height = 60;
			if(slp.width < 150) slp.width = 150;
			
			// The changed params take effect only once they are set back on the view.
			firmB.setLayoutParams(slp);
			slp = (LinearLayout.LayoutParams) sourceB.getLayoutParams();
			if(slp.height < 60) slp.height = 60;
			if(slp.width < 170) slp.width = 170;
			
			sourceB.setLayoutParams(slp);
		}
		else
		{
			LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) firmB.getLayoutParams();
			if(slp.height < 60) slp.height = 60;
			if(slp.width < 150) slp.width = 150;
			
			firmB.setLayoutParams(slp);
			slp = (LinearLayout.LayoutParams) sourceB.getLayoutParams();
			if(slp.height < 60) slp.height = 60;
			if(slp.width < 120) slp.width = 120;
			
			sourceB.setLayoutParams(slp);
		}
	}
}
