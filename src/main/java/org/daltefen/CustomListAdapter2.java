/*
 * Fills each row of a two-column list from parallel username and status arrays, inflating
 * list_games for every row and writing the status text in one fixed colour.
 */
package org.daltefen;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListAdapter2 extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] username;
    private final String[] status;

    /**
     * The row count comes from username, which is passed to the superclass; status must have at
     * least as many entries.
     */
    public CustomListAdapter2(Activity context, String[] username, String[] status) {
        super(context, R.layout.list_friends_status, username);
        this.context = context;
        this.username = username;
        this.status = status;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_games,null,true);

        TextView tvusername = (TextView) rowView.findViewById(R.id.lbluser);
        TextView tvstatus = (TextView) rowView.findViewById(R.id.lblstatus);

        tvusername.setText(username[position]);
        tvstatus.setText(status[position]);
        // The colour is RGB 255, 210, 0 for every row, whatever the status text.
        tvstatus.setTextColor(Color.rgb(255,210,0));

        return rowView;
    }
}
