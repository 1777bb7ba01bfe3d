/*
 * Binds a list of LogFileInfo entries to a ListView, one row per entry showing its file name; an
 * item's id is its position.
 */
package com.belrovel.shopcareap.opentmgr.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovel.shopcareap.opentmgr.R;

import java.util.ArrayList;

public class LogFileAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;

    ArrayList<LogFileInfo> mList;

    public LogFileAdapter(Context context, ArrayList<LogFileInfo> list) {
        super();
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so any change made to it needs notifyDataSetChanged
        // before the view reflects it.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call without reusing the recycled view; the row layout must
        // contain tvLogFileName.
        View v = mInflater.inflate(R.layout.listview_logfile, viewGroup, false);

        TextView txtFileName = v.findViewById(R.id.tvLogFileName);

        txtFileName.setText(mList.get(i).getFileName());

        return v;
    }
}
