/*
 * Shows the app score list in a window fitted to the screen width and keeps a confirm button and a
 * remaining-points text in step with the decrease amounts typed per app. It reads decrease_points
 * and screen width from the launching intent and builds AppsScoreAdapter over MainActivity's
 * data_list. The adapter calls buttonEnable_TextChange after every edit. Confirming returns
 * RESULT_OK, while back resets the decreases in MainActivity before closing.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class AppsScoreLstVwActivity extends Activity {
    private ListView lview;
    private AppsScoreAdapter appscoreAdapter;    
    private Button firmB;
    private TextView decpttxtvw;
    
    private int dec_pts = 0;    
    private int width;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appscorelstview);
        
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getInt gives 0 for a key that is absent.
        dec_pts = extras.getInt("decrease_points");
        width = extras.getInt("screen width");
        lview = (ListView)findViewById(R.id.appsScorelstView);
        appscoreAdapter = new AppsScoreAdapter(this, ((MainActivity)MainActivity.activity).data_list, width);         
        lview.setAdapter(appscoreAdapter);
        
        firmB = (Button)findViewById(R.id.decrease_firm);
        firmB.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts on the press itself, consuming only ACTION_DOWN, so the result is set and
                // the activity closes before release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent mIntent = new Intent();
                    //set result back to parent
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return true;
                }
                return false;
            }
            
        });
        
            decpttxtvw = (TextView)findViewById(R.id.decrease_score);
            // decpttxtvw and firmB must be assigned before this first call, because it writes to
            // both so the initial entries are reflected.
            buttonEnable_TextChange();
            
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window follows the screen width below 600 and is capped at 600 otherwise.
            if (width < 600) {
                params.width = width;
                decpttxtvw.setTextSize(16);
            }
            else {
                params.width = 600;
                decpttxtvw.setTextSize(20);
            }                                    
            getWindow().setAttributes(params);                    
        
    }
    
    /**
     * Uses index 1 of MainActivity.calculateScoreDiff(dec_pts). Zero or less enables confirm and
     * shows blue; a value such as 30 disables it and shows 30 in red.
     */
    public void buttonEnable_TextChange() {                
        int[] score_diff = ((MainActivity)MainActivity.activity).calculateScoreDiff(dec_pts);        
    
        if (score_diff[1] <= 0) {
            firmB.setEnabled(true);
            firmB.setTextColor(Color.BLUE);
            decpttxtvw.setTextColor(Color.BLUE);
        }
        else {
            firmB.setEnabled(false);
            firmB.setTextColor(Color.LTGRAY);
            decpttxtvw.setTextColor(Color.RED);
        }
            
        decpttxtvw.setText(Integer.toString(score_diff[1]));
    }
        
 @Override
    public void onBackPressed() { 
        ((MainActivity)MainActivity.activity).resetDatabaseDecrease();
        finish();
    }
}
