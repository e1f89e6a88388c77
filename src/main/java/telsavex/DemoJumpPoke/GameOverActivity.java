/*
 * Shows a short end screen with the current score and either a game-over or a target message, then
 * closes itself. onCreate picks the message and a tick limit from the "type" extra and starts a
 * Timer firing every 100 ms. Each firing posts Timer_Tick to the UI thread, which counts ticks
 * and, at the limit, cancels the timer through GOTerminateTimer and finishes. onWindowFocusChanged
 * positions both text views once their sizes are measured.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class GameOverActivity extends Activity{
	
	private int scr_height;
	private int scr_width;
	private int type;
	private TextView gover_txtvw;
	private TextView score_txtvw;
	
	private int over_width=-1;
	private int over_height=-1;
	
	/**
	 * With the first tick at 0 ms and one every 100 ms, 35 ticks close the game-over screen after
	 * about 3.4 s.
	 */
	private static int OVER_TIME=35;
	private static int TARGET_TIME=30;
	private int time_period;
	private int gotime_count=0;
	private Timer startTimer = null; 
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameover);
		Intent it = getIntent();
		Bundle bundle;
		bundle = it.getExtras();	
		scr_height=bundle.getInt("Screen Height");
		scr_width=bundle.getInt("Screen Width");
		type=bundle.getInt("type");		
		gover_txtvw = (TextView) findViewById(R.id.gameover_text);
		score_txtvw =(TextView) findViewById(R.id.score_text);
		
		//set the font size as per the screen width
		if(scr_width<600){
			score_txtvw.setTextSize(28);
			gover_txtvw.setTextSize(28);
		}
		//display score
		String Text=getString(R.string.score)+Long.toString(((BaseApplication)getApplicationContext()).points);
		score_txtvw.setText(Text.toCharArray(),0,Text.length());
		//check for game over or target achieve
		if(type==0){
			Text=getString(R.string.GameOver_String);
			gover_txtvw.setText(Text.toCharArray(),0,Text.length());
			time_period=OVER_TIME;
		}
		else {
			Text=getString(R.string.Target_String);
			gover_txtvw.setText(Text.toCharArray(),0,Text.length());
			time_period=TARGET_TIME;
		}
		startTimer = new Timer();
		// run executes on the Timer's own thread, so the work is handed to the UI thread.
		startTimer.schedule(new TimerTask() 
		{	public void run() 
			{
				TimerMethod();
			}
		}, 0, 100);
	}
private void TimerMethod()
	{
		this.runOnUiThread(Timer_Tick);
	}
// Runnable object to call 	once in a time to check the time
	private Runnable Timer_Tick = new Runnable() 
	 {
		 public void run() 
		 {
				 {
					 // Ticks queued before the timer was cancelled see null here and do nothing,
					 // so finish runs only once.
					 if(startTimer!=null){
						gotime_count++;
						if(gotime_count==time_period){
							GOTerminateTimer();
							finish();
						}
					 }	//ending if startTimer!=null
				 }
		 }
	 };
	 //Method to terminate the Timer.
	 public void GOTerminateTimer()
	 { 
		if(startTimer!=null){
			startTimer.cancel();
			startTimer = null;
		}
	 }	

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	RelativeLayout.LayoutParams layout;
	int left,top;
	// The -1 sentinel makes this layout run only once.
	if(over_width==-1){
		over_width=gover_txtvw.getWidth();
		over_height=gover_txtvw.getHeight();
		// With a screen height of 800 and a message height of 50, the score's top is (800-100)/3 =
		// 233.
		left=(scr_width-score_txtvw.getWidth())>>1;
		top=(scr_height-(over_height<<1))/3;
		layout=(RelativeLayout.LayoutParams) score_txtvw.getLayoutParams();
		layout.topMargin=top;
		layout.leftMargin=left;
		score_txtvw.setLayoutParams(layout);
		left=(scr_width-over_width)>>1;
		// With the same numbers, the message's top is (800-50)>>1 = 375.
		top=(scr_height-over_height)>>1;
		layout=(RelativeLayout.LayoutParams) gover_txtvw.getLayoutParams();
		layout.topMargin=top;
		layout.leftMargin=left;
		gover_txtvw.setLayoutParams(layout);
	}	//ending if(over_width==-1)
}

public boolean onKeyUp(int keyCode, KeyEvent msg) {
	return false;
}

}	//ending class GameOverActivity
