/*
 * Shows the score and reward settings as a floating, non-modal window. It lets the user toggle
 * background music and the start option, pick a reward sound, mix a reward background colour from
 * three sliders and, outside demo mode, choose a reward image. Every choice is written straight
 * into fields of the shared BaseApplication object, so other screens read it from there; nothing
 * is returned to the caller. A global layout listener records the dialog size, and
 * onWindowFocusChanged later uses that size to lay out the sliders, colour swatch and image.
 * Picking an image runs openExplorer, then onActivityResult, then openImageFromFile, and the path
 * is stored only when that last call returns true.
 */
package telsavex.DemoJumpPoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ScoreSettingsActivity extends Activity
{
	private CheckBox mutemain;
	private CheckBox start;
	private CustomSpinner sd_spin;
	private TextView rewardbgcolor;
	private SeekBar seekr, seekg, seekb;
	private ImageView reward_image;
	private Button but_single;
	/**
	 * Screen width taken from the launching intent; it is only forwarded to SinglePlayActivity.
	 */
	private int width;
	/**
	 * Size of the root layout, refreshed on every global layout pass and zero before the first
	 * one.
	 */
	private int dlg_width;
	private int dlg_height;
	/**
	 * Tag that lets onActivityResult recognise the result of the picker started by openExplorer.
	 */
	private static final int REQUEST_CODE_BROWSE_PICTURE = 1;
	private String selectedImagePath;
	/**
	 * Tap state for the reward image's 500 ms double-tap window; the delayed runnable clears both
	 * flags.
	 */
	private boolean bClickedOnce=false; 
	private boolean bInDoubleClick=false; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingscore);
        
        final Window window = getWindow();
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // clearing FLAG_DIM_BEHIND keeps them undimmed.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The launching intent must carry a "screen width" extra.
        width = extras.getInt("screen width");	
        
		final LinearLayout layout = (LinearLayout) findViewById(R.id.linear_scoreset);
        ViewTreeObserver vto = layout.getViewTreeObserver();   
        // The listener stays registered, so every layout pass hands the current dialog size to the
        // sound spinner; sd_spin is assigned later in onCreate, before any layout pass runs.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {   
            @Override   
            public void onGlobalLayout() 
            {
            	dlg_width = layout.getWidth();
            	dlg_height = layout.getHeight();
            	sd_spin.setWidthHeight(dlg_width, dlg_height);
            }   
        });
        
        BaseApplication appState = ((BaseApplication)getApplicationContext());

		TextView score = (TextView) findViewById(R.id.score);
		String str = ((BaseApplication)getApplicationContext()).points+"";
		score.setText(getString(R.string.score)+str);
        
        mutemain = (CheckBox)findViewById(R.id.mutemainbg);	
        // The initial state comes from MainActivity's isMute flag, and setChecked runs before the
        // listener is attached, so it triggers no callback.
        mutemain.setChecked(((MainActivity)MainActivity.activity).isMute);
        mutemain.setOnCheckedChangeListener (new CheckBoxChnageClicker());
        mutemain.setText(getString(R.string.mutemainbg));
        mutemain.setTextColor(Color.BLUE);
        
        start = (CheckBox)findViewById(R.id.startset);	
        start.setOnCheckedChangeListener (new CheckBoxChnageClicker());
        start.setText(getString(R.string.startset));	
        start.setTextColor(Color.BLUE);
        // The listener is already attached here, so checking the box writes fromstart = !true =
        // false, which leaves the value unchanged.
        if(appState.fromstart==false)
        	start.setChecked(true);

		// The list order sets the meaning of sd_select: 0 male grunt, 1 female sigh, 2 toy duck, 3
		// mute.
		List<String> CategoryDataList = new ArrayList<String>();
		CategoryDataList.add(getString(R.string.malegrunt));
		CategoryDataList.add(getString(R.string.femalesigh));
		CategoryDataList.add(getString(R.string.toyduck));
		CategoryDataList.add(getString(R.string.reward_mute));
		sd_spin = (CustomSpinner) findViewById(R.id.soundspinnner);
        
        ArrayAdapter<String> sdAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                CategoryDataList){
            public View getView(int position,View convertView,ViewGroup parent) 
            {
               	View v = super.getView(position, convertView, parent);
            	return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Passing null instead of convertView makes each dropdown row new, so its
                // background is always set fresh from the current sd_select.
                View view = super.getDropDownView(position, null, parent);
                // highlight the currently selected sound
                if(position == ((BaseApplication)getApplicationContext()).sd_select){
                    view.setBackgroundColor(Color.YELLOW);
                } else{
                    view.setBackgroundColor(Color.WHITE);
                }
                return view;
            }
        };
        sdAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        sd_spin.setAdapter(sdAdapter);
       
		sd_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) 
			{
				// sd_select holds the position in the list above; setSelection below makes the
				// spinner report the stored value back, which rewrites the same index.
				appState.sd_select = sd_spin.getSelectedItemPosition();
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> parent) 
			{
				
			}	
		});	
		sd_spin.setSelection(appState.sd_select);
		
		seekr = (SeekBar)findViewById(R.id.seek_red);
		// bgcolor is packed as 0xAARRGGBB, so 0xFF102030 gives red 16, green 32 and blue 48;
		// progress is set before the listener is attached, so this start value does not rewrite
		// bgcolor.
		int red= ( ((BaseApplication)getApplicationContext()).bgcolor & 0x00ff0000 ) >> 16;
		seekr.setProgress(red);
		seekr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar arg0, int prog, boolean arg2) {
				// The mask keeps alpha, green and blue and clears red before prog is added at bit
				// 16.
				combinationColor2Background(0xff00ffff, 16, prog);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		
		seekg = (SeekBar)findViewById(R.id.seek_green);
		int green= ( ((BaseApplication)getApplicationContext()).bgcolor & 0x0000ff00 ) >> 8;
		seekg.setProgress(green);
		seekg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar arg0, int prog, boolean arg2) {
				// The mask clears only the green byte.
				combinationColor2Background(0xffff00ff, 8, prog);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		
		seekb = (SeekBar)findViewById(R.id.seek_blue);
		int blue= ( ((BaseApplication)getApplicationContext()).bgcolor & 0x000000ff );
		seekb.setProgress(blue);
		seekb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar arg0, int prog, boolean arg2) {
				// The mask clears only the blue byte, which needs no shift.
				combinationColor2Background(0xffffff00, 0, prog);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		
		rewardbgcolor = (TextView)findViewById(R.id.rewardbgcolor);
		rewardbgcolor.setBackgroundColor(((BaseApplication)getApplicationContext()).bgcolor);
		
		reward_image = (ImageView)findViewById(R.id.rewardimg);
		but_single = (Button)findViewById(R.id.single);
		// In demo mode the single-play button is hidden, and the image shows the default drawable
		// with no click handlers, so neither the picker nor the double-tap reset is offered.
		if(((BaseApplication)getApplicationContext()).bDemo)
		{
			but_single.setVisibility(View.GONE);
			reward_image.setImageResource(R.drawable.s_cute_roach_1);
		}
		else
		{
			rewardbgcolor.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					openExplorer();	
				}
			});
		
			// A stored path that is empty or points to a file that no longer exists is reset to
			// "", and the default drawable is shown.
			File imgFile = new  File(((BaseApplication)getApplicationContext()).reward_file);
			if(!((BaseApplication)getApplicationContext()).reward_file.isEmpty() && imgFile.exists())
				openImageFromFile(((BaseApplication)getApplicationContext()).reward_file, reward_image);
			else
			{
				((BaseApplication)getApplicationContext()).reward_file = "";
				reward_image.setImageResource(R.drawable.s_cute_roach_1);
			}
			
			// single tap opens the picker, double tap resets to the default image
			reward_image.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // A second tap inside the window only sets the flag; the pending runnable
				    // decides what happens.
				    if (bClickedOnce == true) {
				        bInDoubleClick = true;
						return;
				    }
				    bClickedOnce = true;
				    // After 500 ms a double tap clears reward_file and restores the default image,
				    // while a single tap opens the picker. Clearing both flags afterwards starts a
				    // fresh window for the next tap.
				    new Handler().postDelayed(new Runnable() {
				        public void run() {
				        	if(bInDoubleClick)
				        	{
								((BaseApplication)getApplicationContext()).reward_file = "";
								reward_image.setImageResource(R.drawable.s_cute_roach_1);
				        	}
				        	else
				        	{
				        		openExplorer();	
				        	}
				        	bInDoubleClick = false;
				        	bClickedOnce = false;
				        }
				    }, 500);
				}
			});
			
			// The button acts on ACTION_DOWN rather than on a click. It opens SinglePlayActivity
			// with the same width, closes this screen, and consumes the event; other actions
			// return false.
			but_single.setOnTouchListener(new Button.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) { 	
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						Intent intent = new Intent(ScoreSettingsActivity.this,SinglePlayActivity.class);	
		      		 	intent.putExtra("screen width", width);
		      		 	startActivity(intent);
		      		 	finish();
		      		 	return true;
					}
					return false;
				} 
			});
		}
	}
	
	/**
	 * Opens filePath, decodes it and shows the bitmap in image when image is not null. It returns
	 * true whenever no exception was thrown. A missing or unreadable file shows a toast and
	 * returns false.
	 */
	@SuppressWarnings("resource")
	private boolean openImageFromFile(String filePath, ImageView image){

        InputStream imageStream; 
        try { 
                File imgFile = new  File(filePath);
                imageStream = new FileInputStream(imgFile);

                Bitmap B = BitmapFactory.decodeStream(imageStream);
                if(image != null)
                	image.setImageBitmap(B);

                imageStream.close();

                return true;

        }
        catch (FileNotFoundException e) {
        	// The toast uses MainActivity's activity as its context, not this one.
        	Toast.makeText(MainActivity.activity, getString(R.string.storage_open), Toast.LENGTH_LONG).show();
        	return false;
        }
        catch ( IOException e) {
        	Toast.makeText(MainActivity.activity, getString(R.string.storage_open), Toast.LENGTH_LONG).show();
        	return false;
        }
    }
	
	/**
	 * ACTION_GET_CONTENT asks for any image, EXTRA_MIME_TYPES narrows that to JPEG and PNG, and
	 * the chooser returns its result to onActivityResult under REQUEST_CODE_BROWSE_PICTURE.
	 */
	private void openExplorer()
	{
		String[] mimetypes = {"image/jpeg", "image/png"};
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
		startActivityForResult(Intent.createChooser(intent, "Open folder"), REQUEST_CODE_BROWSE_PICTURE);
	}    
	
	/**
	 * Acts only on a successful result for this screen's own request code. It turns the returned
	 * Uri into a file-system path by its authority; for an unrecognised authority the path stays
	 * "".
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Cursor cursor = null;
		if (resultCode == Activity.RESULT_OK 
			&& requestCode == REQUEST_CODE_BROWSE_PICTURE) 
		{
	        Uri selectedImage = data.getData();
	        // A pick that leads to no file leaves the path empty, not at an earlier pick's.
	        selectedImagePath = "";
	        
	        // Media store uris are queried directly for the DATA column; others are documents
	        // with ids of the form "type:id".
	        if (MediaStore.AUTHORITY.equals(selectedImage.getAuthority())) 
	        {            
	            String[] projection = { MediaStore.Images.Media.DATA };
		        // The cursor is kept in the outer variable, so the one close after the branches
		        // covers both queries.
		        cursor = getContentResolver().query(selectedImage, projection, null, null, null); 
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        if (cursor.moveToFirst())
		        	selectedImagePath = cursor.getString(column_index);
	        } else if ("com.android.externalstorage.documents".equals(selectedImage.getAuthority())) {
	            // "primary:Pictures/a.jpg" is Pictures/a.jpg in the shared storage.
	            String wholeID = DocumentsContract.getDocumentId(selectedImage);
	            selectedImagePath = Environment.getExternalStorageDirectory() + "/" + wholeID.substring(wholeID.indexOf(':')+1);
	        } else if ("com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
	            String wholeID = DocumentsContract.getDocumentId(selectedImage);
	            // The part after the colon, if any, is the media row id used in the _ID lookup below.
	            String id = wholeID.substring(wholeID.indexOf(':')+1);
	            String[] column = { MediaStore.Images.Media.DATA };
	            String sel = MediaStore.Images.Media._ID + "=?";
	            // The id is bound as a selection argument against _ID in the external images
	            // table.
	            cursor = getContentResolver().
	            		query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
	            int columnIndex = cursor.getColumnIndex(column[0]);
	            if (cursor.moveToFirst())
	                selectedImagePath = cursor.getString(columnIndex);
	        }
	        // Both query branches leave the cursor open until this point, and the storage-document
	        // branch leaves it null.
	        if (cursor != null) cursor.close();
	        // getString can return null for a null column, so the path is normalised to "" before
	        // the string calls below.
	        if (selectedImagePath == null) selectedImagePath = "";
            
			// The extension is the text after the last dot, so "/sdcard/a.PNG" gives "PNG", which
			// passes the case-insensitive check. With no dot, lastIndexOf gives -1 and the whole
			// path is compared, so "" is rejected.
			final String ext = selectedImagePath.substring(selectedImagePath.lastIndexOf('.')+1);
	        if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ||
	        		ext.equalsIgnoreCase("png") )
	        {
	        	// reward_file changes only when the file opened; on failure the previous path and
	        	// image stay as they were.
	        	if(openImageFromFile(selectedImagePath, reward_image))
	        	{
	        		BaseApplication appState = ((BaseApplication)getApplicationContext());
	        		appState.reward_file = selectedImagePath;
	        	}
	        }
	        else
	        {
	        	// This covers any other extension, including the empty path left by an
	        	// unrecognised authority.
	        	StaticAPIs.callforAlertDialog(this, "Not the Right Type");
	        }
		}
	} 
    
	/**
	 * form is the mask clearing one channel and off its bit position; with off 8 and prog 200,
	 * 0xFF102030 becomes 0xFF10C830.
	 */
	private void combinationColor2Background(int form, int off, int prog)
	{
		BaseApplication appState = ((BaseApplication)getApplicationContext());
		
		appState.bgcolor &= form;
		// Adding works because the masked channel is already zero; the result stays within its
		// channel only while prog is 0 to 255.
		appState.bgcolor += (prog << off);
		rewardbgcolor.setBackgroundColor(appState.bgcolor);
	}
	 
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev)
    {
    	// Back restarts MainActivity's background music before finishing. Every key, Back
    	// included, returns false.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		MainActivity mainActivity = ((MainActivity)MainActivity.activity);
    		mainActivity.playBackgroundMusic();
    		finish();
    	}
        return false;
    }   
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// This runs on every focus change; a seekr height of 0 means no layout has happened yet,
    	// and dlg_width is still unset.
    	if(seekr.getHeight()!=0)
    	{
    		// Each slider gets two thirds of the dialog width minus 55; for example, width 600
    		// gives (545 << 1) / 3 = 363.
    		int seek_width = (dlg_width-55)<<1;
    		seek_width/=3;
    		
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)seekr.getLayoutParams();
    		params.width = seek_width;
    		params.leftMargin = 5;
    		seekr.setLayoutParams(params);
    		
    		params = (RelativeLayout.LayoutParams)seekg.getLayoutParams();
    		params.width = seek_width;
    		params.leftMargin = 5;
    		seekg.setLayoutParams(params);
    		
    		params = (RelativeLayout.LayoutParams)seekb.getLayoutParams();
    		params.width = seek_width;
    		params.leftMargin = 5;
    		seekb.setLayoutParams(params);
    		
    		RelativeLayout.LayoutParams colorParams = (RelativeLayout.LayoutParams)rewardbgcolor.getLayoutParams();
    		// The swatch is one third of the dialog width, and the image is four fifths of that.
    		// Its right margin is the swatch's plus a tenth of the swatch width, so width 600
    		// gives a swatch of 200, an image of 160 and 20 added to the margin.
    		colorParams.width = dlg_width/3;
    		rewardbgcolor.setLayoutParams(colorParams);
    		
    		params = (RelativeLayout.LayoutParams)reward_image.getLayoutParams();
    		params.width = ((colorParams.width<<2)/5);
    		params.rightMargin = colorParams.rightMargin+(colorParams.width/10);
    		reward_image.setLayoutParams(params);
    		
    		if(!((BaseApplication)getApplicationContext()).bDemo)
    		{
    			LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams)but_single.getLayoutParams();
	    		// WRAP_CONTENT and MATCH_PARENT are negative constants, so they also fall below
	    		// these minimums and are replaced by 320 and 60.
	    		if(paramss.width<320)
	    			paramss.width = 320;
	    		if(paramss.height<60)
	    			paramss.height = 60;
    			but_single.setLayoutParams(paramss);
    		}
    	}
    }


    /**
     * One listener instance type serves both checkboxes, and it chooses its action by comparing
     * the view's identity. A checked start box stores fromstart as false; for mutemain, isChecked
     * is not passed on to settingBackgroundMusic.
     */
    class CheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener 
    {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	    {
	    	if(buttonView == start)
	    	{
	    		BaseApplication appState = ((BaseApplication)getApplicationContext());
	    		appState.fromstart = !isChecked;
	    	}
	    	else if(buttonView == mutemain)
	    	{
	    		final MainActivity mainActivity = ((MainActivity)MainActivity.activity);
	    		mainActivity.settingBackgroundMusic();
	    	}
	    }
    }
}
