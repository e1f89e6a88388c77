/*
 * Shows the player's score and a checkbox tied to the application-wide fromstart flag. onCreate
 * makes the window non-modal and paints the title bar. It then fills in the score and sets the
 * checkbox from BaseApplication. The listener writes each change back there, and the back key
 * closes the screen.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ScoreActivity extends Activity{
	
	private CheckBox start;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingscore);
		
		Window win = getWindow();
	    // Touches outside this window pass to the windows behind it, and the dimming behind it is
	    // removed.
	    win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT,new int[] {Color.GREEN,Color.YELLOW});
		// The title view's parent is the whole title bar, so the gradient fills it from green on
		// the left to yellow on the right.
		View titleBar = (View) getWindow().findViewById(android.R.id.title).getParent();
		titleBar.setBackground(gradient);
		setTitle(getString(R.string.app_name));
		setTitleColor(Color.DKGRAY);
		
		TextView points = (TextView) findViewById(R.id.score);
        points.setText(getString(R.string.score)+Long.toString(((BaseApplication)getApplicationContext()).points));
		
		start = (CheckBox) findViewById(R.id.startset);
		start.setOnCheckedChangeListener(new CheckBoxChnageClicker());
		start.setText(getString(R.string.startset));
		start.setTextColor(Color.BLUE);
		// The listener is already attached, so if this changes the box it writes the same value
		// back to fromstart.
		start.setChecked(((BaseApplication)getApplicationContext()).fromstart);
			
	}
	
	class CheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener {
		public void onCheckedChanged (CompoundButton checkBox, boolean isChecked)
		{
			if (checkBox == start) {
				((BaseApplication)getApplicationContext()).fromstart = isChecked;
				return;
			}
		}
	}
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return false;
	}
	
}
