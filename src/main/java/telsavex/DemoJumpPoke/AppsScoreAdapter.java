/*
 * Feeds a ListView from a shared list of MainActivity.AppsContent: position 0 is drawn as a blue
 * header with title strings, and each later position shows an app name, its score and an editable
 * decrease amount. Views are recycled through a ViewHolder stored as the view tag. Each inflated
 * view gets one TextWatcher that trims the typed amount against that row's score and writes it
 * into the item's decrease field. After each edit the watcher calls the hosting
 * AppsScoreLstVwActivity to recompute totals, so the context passed in must be that activity.
 */
package telsavex.DemoJumpPoke;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class AppsScoreAdapter extends BaseAdapter {

    /**
     * The list reference is stored as given, so the watcher's decrease writes land in the caller's
     * list.
     */
    private ArrayList<MainActivity.AppsContent> database_lst;
    private Activity context;
    /**
     * Width value passed in by the activity; setLayoutSize uses it to size columns and pick text
     * sizes.
     */
    private int width;

    public AppsScoreAdapter(Activity context, ArrayList<MainActivity.AppsContent> lst,
            int width) {
        super();
        this.context = context;
        database_lst = lst;
        this.width = width;
    }
        
    @Override
    public int getCount() {
        // The count includes the header at position 0, so the list's first element sits under the
        // header and is never shown as data.
        return database_lst.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        LayoutInflater inflater = context.getLayoutInflater();
        final ViewHolder holder;
        // The watcher is added once per inflated view and reads the position of its current bind
        // from the holder, as recycled views move to other positions.
        if (rowView == null) {            
            rowView = inflater.inflate(R.layout.appsscoreitem, null);
            
            holder = new ViewHolder();
            holder.txtName = (TextView) rowView.findViewById(R.id.app_nametxtvw);
            holder.txtScore = (TextView) rowView.findViewById(R.id.app_scoretxtvw);
            holder.dec_edit = (EditText) rowView.findViewById(R.id.decrease_edit);
            setLayoutSize(holder);
            
            holder.dec_edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // The header's edit box receives text through setText, which also fires this
                    // watcher, so position 0 is skipped.
                    if(holder.position != 0) {
                        String dec_each_String = holder.dec_edit.getText().toString();
                        if (!dec_each_String.isEmpty()) {
                            int dec_each = Integer.valueOf(dec_each_String).intValue();
                            
                            // An amount above the row's score loses its last digit, and setText
                            // re-enters this watcher to check again: with score 5, typing 120
                            // becomes 12, then 1. A single digit over the score is cleared.
                            if (dec_each > Integer.valueOf(database_lst.get(holder.position).str_score).intValue()) {
                                if(dec_each < 10) { // a single digit cannot be cut down to 1/10
                                    holder.dec_edit.setText("");
                                }
                                else {
                                    dec_each = dec_each / 10;
                                    holder.dec_edit.setText(Integer.toString(dec_each));
                                }
                            }
                        }
                    }
                }               

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {                    
                }

                @Override
                public void afterTextChanged(Editable arg0) {                    
                    // Empty text is stored as "0", so the item always holds a number string; the
                    // activity's totals are then recomputed.
                    String dec_each_String = holder.dec_edit.getText().toString();
                    if (dec_each_String.isEmpty()) {
                        database_lst.get(holder.position).decrease = "0";
                    }
                    else {
                        database_lst.get(holder.position).decrease = dec_each_String;
                    }
                    ((AppsScoreLstVwActivity)context).buttonEnable_TextChange();
                }               
            });
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag(); 
        }
        holder.position = position;
        
        // Header row: fixed titles in white on blue, with the edit box disabled.
        if (position == 0) {
            rowView.setBackgroundColor(Color.BLUE);            
            
            holder.txtName.setText(MainActivity.activity.getString(R.string.game_title));
            holder.txtName.setTextColor(Color.WHITE);
            
            holder.txtScore.setText(MainActivity.activity.getString(R.string.score_title));
            holder.txtScore.setTextColor(Color.WHITE);
            
            holder.dec_edit.setText(MainActivity.activity.getString(R.string.decrease_title));
            holder.dec_edit.setTextColor(Color.WHITE);
            holder.dec_edit.setBackgroundColor(Color.BLUE);
            holder.dec_edit.setEnabled(false);
        }
        else {
            // Locale.toString gives language_COUNTRY, so only zh_TW and zh_CN pick the localized
            // names; every other locale, plain zh included, falls back to str_appname.
            String locale = Locale.getDefault().toString();
            rowView.setBackgroundColor(Color.WHITE);            

            if (locale.equals("zh_TW")) {
                holder.txtName.setText(database_lst.get(position).tw_appname);                        
            }
            else
            if (locale.equals("zh_CN")) {
                holder.txtName.setText(database_lst.get(position).cn_appname);
            }
            else {                                
                holder.txtName.setText(database_lst.get(position).str_appname);
            }
           
            holder.txtScore.setText(database_lst.get(position).str_score);
            // A recycled header row brings white text and its title along.
            holder.txtName.setTextColor(Color.BLACK);
            holder.txtScore.setTextColor(Color.BLACK);
            holder.dec_edit.setTextColor(Color.BLACK);
            // A stored "0" shows as an empty box; this setText fires the watcher, which writes the
            // same value back and recomputes totals.
            holder.dec_edit.setText(database_lst.get(position).decrease.equals("0") ? "" : database_lst.get(position).decrease);
            holder.dec_edit.setEnabled(true);
            
            // Restores the normal edit-box background in case this view was last used as the blue
            // header.
            holder.dec_edit.setBackgroundResource(android.R.drawable.editbox_background_normal);
        }
        
        return rowView;
    }

    /**
     * Caches a row's three views and the position it currently shows.
     */
    private class ViewHolder {
        TextView txtName;
        TextView txtScore;
        EditText dec_edit;
        int position;
    }
    
    /**
     * Called once per inflated view. Columns take 54, 23 and 23 hundredths of width after integer
     * division: width 720 gives width_div 7 and widths 378, 161 and 161.
     */
    private void setLayoutSize(final ViewHolder holder) {
        int width_div;

        // Above 600 all three views use text size 20; otherwise the name uses 14 and the other two
        // use 15.
        if (width > 600) {
            holder.txtName.setTextSize(20);
            holder.txtScore.setTextSize(20);
            holder.dec_edit.setTextSize(20);
        }
        else {
            holder.txtName.setTextSize(14);
            holder.txtScore.setTextSize(15); 
            holder.dec_edit.setTextSize(15);
        }
        
        width_div = width/100;
        
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.txtName.getLayoutParams();
        layoutParams.width = width_div * 54;
        holder.txtName.setLayoutParams(layoutParams);
        
        layoutParams = (LinearLayout.LayoutParams) holder.txtScore.getLayoutParams();
        layoutParams.width = width_div * 23;
        holder.txtScore.setLayoutParams(layoutParams);
        
        layoutParams = (LinearLayout.LayoutParams) holder.dec_edit.getLayoutParams();
        layoutParams.width = width_div * 23;
        holder.dec_edit.setLayoutParams(layoutParams);
        
    }    
}
