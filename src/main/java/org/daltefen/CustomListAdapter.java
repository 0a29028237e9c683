/*
 * Fills each row of a friends list from three parallel arrays, all read at the row's position:
 * username and score go into two text views of list_friends_status, and statusonline goes into an
 * image.
 */
package org.daltefen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] username;
    private final String[] score;
    private final Integer[] statusonline;

    /**
     * username is also the adapter's item list, so the row count is its length; score and
     * statusonline need at least as many entries, or getView throws on the index.
     */
    public CustomListAdapter(Activity context, String[] username, String[] score, Integer[] statusonline) {
        super(context, R.layout.list_friends_status, username);
        this.context = context;
        this.username = username;
        this.score = score;
        this.statusonline = statusonline;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_friends_status,null,true);

        TextView tvusername = (TextView) rowView.findViewById(R.id.lbluserfriend);
        ImageView ivstatusonline = (ImageView) rowView.findViewById(R.id.img_status);
        TextView tvscore = (TextView) rowView.findViewById(R.id.lblscorefriend);

        tvusername.setText(username[position]);
        // Each statusonline entry is used as a drawable resource id.
        ivstatusonline.setImageResource(statusonline[position]);
        tvscore.setText(score[position]);

        return rowView;
    }
}
