/*
 * A spinner that replaces the built-in drop-down with its own AlertDialog list, placed by fixed
 * values and sized by a caller-set width. performClick builds and shows the dialog with the
 * current selection checked, the spinner receives the choice in onClick, and detaching from the
 * window dismisses a dialog still on screen. DropDownAdapter wraps the spinner's adapter so list
 * rows come from its drop-down views and a null adapter reads as empty.
 */
package telsavex.DemoJumpPoke;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class CustomSpinner extends Spinner {
    /**
     * Holds the dialog while it is open; cleared on a choice or on detach.
     */
    private AlertDialog mPopup;
    private int dlg_width = 0;
    private int dlg_height = 0;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this before the spinner is clicked; until then the dialog width stays 0.
     */
    public void setWidthHeight(int width, int height) {
        dlg_width = width;
        dlg_height = height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps an open dialog from outliving the window it was attached to.
        if ((mPopup != null) && (mPopup.isShowing())) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    @Override
    public boolean performClick() {
        Context mContext = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        CharSequence prompt = getPrompt();
        if(prompt != null)
        {
            builder.setTitle(prompt);
        }

        // Spinner implements DialogInterface.OnClickListener, so the spinner passes itself as the
        // click handler, and the current selection is pre-checked.
        mPopup = builder.setSingleChoiceItems(
                new DropDownAdapter(getAdapter()), getSelectedItemPosition(), this).show();

        // 場所の設定
        WindowManager.LayoutParams lp = mPopup.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 100;
        lp.height = 390; // 固定
        lp.width = dlg_width;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        mPopup.getWindow().setAttributes(lp);


        mPopup.getListView();

        return true;
    }

    /**
     * Applies the tapped row as the selection, then closes and forgets the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        setSelection( which);
        dialog.dismiss();
        mPopup = null;
    }


    private static class DropDownAdapter implements ListAdapter, SpinnerAdapter {
        private SpinnerAdapter mAdapter;

        // SpinnerAdapter内のアイテムをコンストラクタ経由で受け取り
        public DropDownAdapter(SpinnerAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public int getCount() {
            // A null wrapped adapter reads as empty: count 0, item null, id -1.
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter == null ? null : mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter == null ? -1 : mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            // ドロップダウン表示時もgetDropDownViewを呼び出す
            return getDropDownView(position, convertView, viewgroup);
        }

        @Override
        public int getItemViewType(int p) {
            // With a single view type, the list may reuse any recycled row for any position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewgroup) {
            return mAdapter == null ? null : mAdapter.getDropDownView(position, convertView, viewgroup);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row is selectable, whatever the wrapped adapter reports.
            return true;
        }

        @Override
        public boolean isEnabled(int p) {
            return true;
        }
    }
}
