/*
 * Application-wide holder for game state fields and one shared CustomProgressDialog used as a
 * waiting screen. StartWaiting builds and shows that dialog on the given activity's UI thread,
 * countDown updates it, and StopWaiting releases and dismisses it. countDown is therefore valid
 * only between a StartWaiting and a StopWaiting. StartWaiting passes sd_path to the dialog, and
 * that field is null until AccessStoredFilePath has run.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BaseApplication extends Application {

    private CustomProgressDialog mCustomizeDialog = null;
        
    public long points;
    public int bgcolor;    
    public int failedlevel;

    public String reward_file = "";
    public String sd_path;
    public boolean fromstart = false;
    public boolean bSingleDisplayed = false;
    public boolean bDemo = true;    

    public int sd_select;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    // Picks the app's external documents directory with the most usable space
    public void AccessStoredFilePath(Context context) {        
        // getExternalFilesDirs lists primary storage first, and an entry can be null when its
        // volume is unavailable.
        File[] storages = context.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS); 
        String path_0 = "";
        String path_1 = "";
        
        if ((storages.length >= 2) && (storages[1] != null) && (storages[0] != null)) {
            path_0 = storages[0].getPath();
            path_1 = storages[1].getPath();

            // When both volumes have equal usable space, the second one wins.
            if (storages[0].getUsableSpace() > storages[1].getUsableSpace()) {                
                sd_path = path_0;                
            }
            else {                
                sd_path = path_1;                
            }
        }
        else {            
            // With a single volume, or a null in either slot, the first entry is used.
            sd_path = storages[0].getPath();            
        }    
        
    }
    
    public void StartWaiting(final Activity activity,final int phase,
            final int time,final int level,final int type) {        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = "";
                // Type 0, 1 or 2 selects the message; any other value leaves it empty.
                switch(type) {
                case 0:
                    message = activity.getString(R.string.timelevel);
                    break;
                case 1:
                    message = activity.getString(R.string.timelevelup);
                    break;                
                case 2:
                    message = activity.getString(R.string.levelup);
                    break;
                }                    
                mCustomizeDialog = new CustomProgressDialog(activity, message,phase,sd_path,time,level);
                mCustomizeDialog.show();
            }
        });
    }
    
    public void countDown(final Activity activity, final int time, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so mCustomizeDialog must still be set when the
                // runnable executes.
                mCustomizeDialog.changeCountDownTime(time, type);
            }
        });    
    }
    
    public void StopWaiting(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets repeated StopWaiting calls pass without effect.
                if (mCustomizeDialog != null) {
                    mCustomizeDialog.freeMemory();
                    mCustomizeDialog.dismiss();
                    mCustomizeDialog = null;
                }
            }
        });
    }
    
    public boolean isWaiting() {
        // StartWaiting and StopWaiting change the field inside runnables on the UI thread, so a
        // call made right after StartWaiting can still return false.
        if (mCustomizeDialog != null) {
            return true;
        }
        else {
            return false;
        }        
    }
    
}
