/*
 * Shows the results of a three-round quiz match between two players as three swipeable tabs. The
 * launching Intent supplies the match as a JSON array of question objects, this player's answer
 * key, both display names and how far each player has got. onCreate parses these into static
 * fields, and each tab's fragment reads those fields directly. SectionsPagerAdapter creates one
 * fragment per round, and each fragment colors five circles per player green or red by comparing
 * that player's stored answer with the question's "Correct" value. The onclick handler combines
 * the current tab with the tapped row to show a question's text, so both depend on onCreate having
 * filled the static fields first.
 */
package org.daltefen;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class StatsActivity extends AppCompatActivity {

    /**
     * Feeds the three round tabs; created once in onCreate and handed to the pager.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Kept as a field because onclick reads its current item to work out which round the tapped
     * row belongs to.
     */
    private ViewPager mViewPager;
    /**
     * Static so the static nested fragment can read it without a reference to the activity. Holds
     * question objects in play order, five per round: indices 0-4 are round one, 5-9 round two and
     * 10-14 round three. Each object is read for "Correct", "Category", "Content" and the two
     * answer keys.
     */
    private static JSONArray games;
    /**
     * JSON key under which this player's chosen answer is stored in every question object.
     */
    private static String player;
    /**
     * Derived in onCreate as the other answer key, so the same question object gives both players'
     * answers.
     */
    private static String playergegner;
    /**
     * Number of questions this player has answered, used as an exclusive upper bound: with 7,
     * indices 0 to 6 count as answered. Defaults to 0 when the extra is missing, which leaves
     * every circle uncolored and every question hidden.
     */
    private static int indexQuestion;
    /**
     * Same bound for the opponent. It is independent of indexQuestion, so the two rows of a tab
     * can show different progress.
     */
    private static int indexQuestionGegner;
    /**
     * Display names for the two columns of every tab; stored as given, so null if the extra is
     * missing.
     */
    private static String myname;
    private static String hisname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Dem JSONArray games alles unseres Spiels und dem String player einen Spielernamen zuweisen um danach auf den JSONArray zugreifen zu können
        try {
            // Malformed JSON throws here, and a null "player" throws at the equals call below;
            // either case lands in the catch, and later fields then keep their previous values.
            games = new JSONArray(getIntent().getStringExtra("game"));
            player = getIntent().getStringExtra("player");
            myname = getIntent().getStringExtra("myname");
            hisname = getIntent().getStringExtra("hisname");
            // Any key other than "Answer1" makes the opponent "Answer1": "Answer2" gives
            // "Answer1", and "Answer1" gives "Answer2".
            if(player.equals("Answer1"))
                playergegner="Answer2";
            else
                playergegner="Answer1";
            // Missing int extras fall back to 0 rather than throwing.
            indexQuestion = getIntent().getIntExtra("indexQuestion",0);
            indexQuestionGegner = getIntent().getIntExtra("indexQuestionGegner",0);

        } catch (Exception e) {
            // finish() only asks the system to close the activity; onCreate carries on and still
            // sets up the pager below.
            Toaster.toastLong("Fehler");
            finish();
        }

        // Uses the support FragmentManager so the pager's fragments follow this activity's
        // lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // setupWithViewPager builds one tab per adapter page and takes each tab's label from
        // getPageTitle.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible in the toolbar.
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close entry ends the activity; every other item goes to the default handling.
        if (id == R.id.action_closestats) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One round's score sheet. It is a static nested class with a public no-argument constructor
     * so the framework can recreate it, and its round number travels in the arguments Bundle
     * instead of a field for the same reason. It reads the outer class's static match data
     * directly.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Factory used by the adapter; sectionNumber is 1 to 3, one higher than the pager
         * position.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // All three rounds share one layout: five category labels, five question labels and
            // one row of five circles per player. Only the section number below decides which five
            // questions fill them.
            View rootView = inflater.inflate(R.layout.fragment_stats, container, false);

            final TextView tv_p1 = (TextView) rootView.findViewById(R.id.tv_stats_myname);
            final TextView tv_p2 = (TextView) rootView.findViewById(R.id.tv_stats_hisname);
            final TextView tv_cat1 = (TextView) rootView.findViewById(R.id.tv_cat1);
            final TextView tv_cat2 = (TextView) rootView.findViewById(R.id.tv_cat2);
            final TextView tv_cat3 = (TextView) rootView.findViewById(R.id.tv_cat3);
            final TextView tv_cat4 = (TextView) rootView.findViewById(R.id.tv_cat4);
            final TextView tv_cat5 = (TextView) rootView.findViewById(R.id.tv_cat5);
            final ImageView img_q1_p1 = (ImageView) rootView.findViewById(R.id.img_q1_p1);
            final ImageView img_q2_p1 = (ImageView) rootView.findViewById(R.id.img_q2_p1);
            final ImageView img_q3_p1 = (ImageView) rootView.findViewById(R.id.img_q3_p1);
            final ImageView img_q4_p1 = (ImageView) rootView.findViewById(R.id.img_q4_p1);
            final ImageView img_q5_p1 = (ImageView) rootView.findViewById(R.id.img_q5_p1);
            final ImageView img_q1_p2 = (ImageView) rootView.findViewById(R.id.img_q1_p2);
            final ImageView img_q2_p2 = (ImageView) rootView.findViewById(R.id.img_q2_p2);
            final ImageView img_q3_p2 = (ImageView) rootView.findViewById(R.id.img_q3_p2);
            final ImageView img_q4_p2 = (ImageView) rootView.findViewById(R.id.img_q4_p2);
            final ImageView img_q5_p2 = (ImageView) rootView.findViewById(R.id.img_q5_p2);
            final TextView tv_q1 = (TextView) rootView.findViewById(R.id.tv_q1);
            final TextView tv_q2 = (TextView) rootView.findViewById(R.id.tv_q2);
            final TextView tv_q3 = (TextView) rootView.findViewById(R.id.tv_q3);
            final TextView tv_q4 = (TextView) rootView.findViewById(R.id.tv_q4);
            final TextView tv_q5 = (TextView) rootView.findViewById(R.id.tv_q5);
            // Both names go in before the round branches, so they show even if reading the
            // questions fails.
            tv_p1.setText(myname);
            tv_p2.setText(hisname);

            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                // Round one covers indices 0 to 4. The loop runs up to indexQuestion, but the
                // switch matches only this round's five indices, so later questions pass through
                // untouched; with indexQuestion 7, circles 1 to 5 are colored and i = 5 and 6
                // match no case.
                try {
                    //färbt die Kreise je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 0;i<indexQuestion; i++) {
                        // If the array holds fewer entries than indexQuestion, this throws and the
                        // catch at the end of the block stops all further coloring, including the
                        // opponent's whole row.
                        JSONObject jsonQuestion = games.getJSONObject(i);
                        // An answer counts as right only when its string equals the "Correct"
                        // string exactly; a missing key throws instead of counting as wrong.
                        if (jsonQuestion.getString(player).equals(jsonQuestion.getString("Correct"))) {
                            // Category labels are filled only from this player's loop, so a
                            // round's category stays blank until this player has reached that
                            // question, whatever the opponent's progress.
                            switch (i) {
                                case 0:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 1:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 2:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 3:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 4:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 0:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 1:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 2:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 3:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 4:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        }
                    }
                    //färbt die Kreise des Gegners je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 0;i<indexQuestionGegner; i++) {
                        // Opponent pass over the same questions, bounded by indexQuestionGegner
                        // and using the other answer key; it colors only the second row.
                        JSONObject jsonQuestion2 = games.getJSONObject(i);
                        // Same exact string comparison as for this player, read through
                        // playergegner.
                        if (jsonQuestion2.getString(playergegner).equals(jsonQuestion2.getString("Correct"))) {
                            switch (i)
                            {
                                case 0:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 1:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 2:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 3:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 4:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                            }

                        } else {
                            switch (i)
                            {
                                case 0:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 1:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 2:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 3:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 4:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            else if(getArguments().getInt(ARG_SECTION_NUMBER)==2)//Zweite Runde
            {
                // Round two uses the same scheme shifted by five: index 5 maps to the first circle
                // and 9 to the fifth. With indexQuestion 7, only circles 1 and 2 get colored and
                // the rest keep the image the layout sets.
                try {
                    //färbt die Kreise je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 5;i<indexQuestion; i++) {
                        JSONObject jsonQuestion = games.getJSONObject(i);
                        // Lower indices never reach this loop because it starts at 5, so round
                        // one's questions cannot overwrite this tab.
                        if (jsonQuestion.getString(player).equals(jsonQuestion.getString("Correct"))) {
                            switch (i) {
                                case 5:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 6:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 7:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 8:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 9:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 5:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 6:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 7:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 8:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 9:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        }
                    }
                    //färbt die Kreise des Gegners je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 5;i<indexQuestionGegner; i++) {
                        // Opponent pass for round two; when indexQuestionGegner is 5 or less the
                        // loop body never runs and the row stays uncolored.
                        JSONObject jsonQuestion2 = games.getJSONObject(i);
                        // Second row only; category labels are left to this player's loop above.
                        if (jsonQuestion2.getString(playergegner).equals(jsonQuestion2.getString("Correct"))) {
                            switch (i)
                            {
                                case 5:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 6:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 7:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 8:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 9:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                            }

                        } else {
                            switch (i)
                            {
                                case 5:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 6:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 7:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 8:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 9:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            else if(getArguments().getInt(ARG_SECTION_NUMBER)==3)// Dritte Runde
            {
                // Round three covers indices 10 to 14; when indexQuestion is 10 or less the loop
                // does nothing and the tab shows only names.
                try {
                    //färbt die Kreise je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 10;i<indexQuestion; i++) {
                        JSONObject jsonQuestion = games.getJSONObject(i);
                        // Same green-or-red rule; index 10 fills the first circle and category, 14
                        // the fifth.
                        if (jsonQuestion.getString(player).equals(jsonQuestion.getString("Correct"))) {
                            switch (i) {
                                case 10:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 11:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 12:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 13:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 14:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_green);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 10:
                                    img_q1_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat1.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 11:
                                    img_q2_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat2.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 12:
                                    img_q3_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat3.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 13:
                                    img_q4_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat4.setText(jsonQuestion.getString("Category"));
                                    break;
                                case 14:
                                    img_q5_p1.setImageResource(R.drawable.pointslogo_red);
                                    tv_cat5.setText(jsonQuestion.getString("Category"));
                                    break;
                            }
                        }
                    }
                    //färbt die Kreise des Gegners je nach richtiger oder falscher Antwort grün oder rot
                    for(int i = 10;i<indexQuestionGegner; i++) {
                        // Opponent pass for round three, bounded separately by
                        // indexQuestionGegner.
                        JSONObject jsonQuestion2 = games.getJSONObject(i);
                        // A missing answer key or a short array throws here, ending this pass
                        // while the first row stays as already drawn.
                        if (jsonQuestion2.getString(playergegner).equals(jsonQuestion2.getString("Correct"))) {
                            switch (i)
                            {
                                case 10:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 11:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 12:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 13:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                                case 14:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_green);
                                    break;
                            }

                        } else {
                            switch (i)
                            {
                                case 10:
                                    img_q1_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 11:
                                    img_q2_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 12:
                                    img_q3_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 13:
                                    img_q4_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                                case 14:
                                    img_q5_p2.setImageResource(R.drawable.pointslogo_red);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            // The view is returned even when a JSON error cut the coloring short, so a partly
            // filled sheet is shown instead of an error.
            return rootView;
        }
    }

    /**
     * Non-static inner class supplying the three round tabs. FragmentPagerAdapter keeps created
     * fragments in the FragmentManager, so getItem runs only the first time a position is needed
     * and a tab is not redrawn when its data changes.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 to 2 becomes section number 1 to 3, which onCreateView uses to pick the
            // round.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Three rounds per match; this count has to match the three titles below and the three
            // round branches in onCreateView.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels for the three rounds, numbered from one while positions start at zero.
            switch (position) {
                case 0:
                    return "Runde 1";
                case 1:
                    return "Runde 2";
                case 2:
                    return "Runde 3";
            }
            // Reached only for a position outside 0 to 2, which the pager does not request while
            // getCount returns 3.
            return null;
        }
    }

    /**
     * Shows the text of a tapped question as a long toast. A public void method taking a View is
     * the form a layout's android:onClick attribute calls. The pager's current item picks the
     * round and the view id picks the row, giving the array index as five times the round plus the
     * row; tab 1 with tv_q3 gives index 7.
     */
    public void onclick(View view) {

        // Boxed Integer; each == comparison below against an int literal unboxes it, so values are
        // compared.
        Integer i = mViewPager.getCurrentItem();
        // Any lookup or JSON error is dropped by the catch at the end, so the tap then shows no
        // toast at all.
        try {
            if (i == 0) {
                switch (view.getId()) {
                    case R.id.tv_q1:
                        // The question is fetched before the visibility check, so an array shorter
                        // than this index throws and not even the "not visible" message appears.
                        JSONObject jsonQuestion = games.getJSONObject(0);
                        // Text is revealed only for questions this player has reached; the check
                        // uses indexQuestion alone, never the opponent's count. Index 0 needs
                        // indexQuestion of at least 1.
                        if(indexQuestion>0){
                            Toaster.toastLong(jsonQuestion.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q2:
                        // Row two of round one is index 1, shown once indexQuestion is 2 or more.
                        JSONObject jsonQuestion1 = games.getJSONObject(1);
                        if(indexQuestion>1){
                            Toaster.toastLong(jsonQuestion1.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q3:
                        JSONObject jsonQuestion2 = games.getJSONObject(2);
                        if(indexQuestion>2){
                            Toaster.toastLong(jsonQuestion2.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q4:
                        JSONObject jsonQuestion3 = games.getJSONObject(3);
                        if(indexQuestion>3){
                            Toaster.toastLong(jsonQuestion3.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q5:
                        JSONObject jsonQuestion4 = games.getJSONObject(4);
                        if(indexQuestion>4){
                            Toaster.toastLong(jsonQuestion4.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                }
            } else if (i == 1) {
                switch (view.getId()) {
                    case R.id.tv_q1:
                        // Round two starts at index 5, so the first row needs indexQuestion of at
                        // least 6.
                        JSONObject jsonQuestion = games.getJSONObject(5);
                        if(indexQuestion>5){
                            Toaster.toastLong(jsonQuestion.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q2:
                        // Same rule one step on: index 6 is revealed when indexQuestion exceeds 6.
                        JSONObject jsonQuestion1 = games.getJSONObject(6);
                        if(indexQuestion>6){
                            Toaster.toastLong(jsonQuestion1.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q3:
                        JSONObject jsonQuestion2 = games.getJSONObject(7);
                        if(indexQuestion>7){
                            Toaster.toastLong(jsonQuestion2.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q4:
                        JSONObject jsonQuestion3 = games.getJSONObject(8);
                        if(indexQuestion>8){
                            Toaster.toastLong(jsonQuestion3.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q5:
                        // Last question of round two; tapping it before indexQuestion reaches 10
                        // shows the hidden message.
                        JSONObject jsonQuestion4 = games.getJSONObject(9);
                        if(indexQuestion>9){
                            Toaster.toastLong(jsonQuestion4.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                }

            }
            else if (i == 2) {
                switch (view.getId()) {
                    case R.id.tv_q1:
                        // Round three starts at index 10, so this row needs indexQuestion of at
                        // least 11.
                        JSONObject jsonQuestion = games.getJSONObject(10);
                        if(indexQuestion>10){
                            Toaster.toastLong(jsonQuestion.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q2:
                        JSONObject jsonQuestion1 = games.getJSONObject(11);
                        if(indexQuestion>11){
                            Toaster.toastLong(jsonQuestion1.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q3:
                        JSONObject jsonQuestion2 = games.getJSONObject(12);
                        if(indexQuestion>12){
                            Toaster.toastLong(jsonQuestion2.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q4:
                        JSONObject jsonQuestion3 = games.getJSONObject(13);
                        if(indexQuestion>13){
                            Toaster.toastLong(jsonQuestion3.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                    case R.id.tv_q5:
                        // Index 14 is the final question of the match and needs indexQuestion of
                        // at least 15 to be revealed.
                        JSONObject jsonQuestion4 = games.getJSONObject(14);
                        if(indexQuestion>14){
                            Toaster.toastLong(jsonQuestion4.getString("Content"));
                        }
                        else Toaster.toastLong("Frage noch unsichtbar");
                        break;
                }

            }
        } catch (Exception e) {}
    }
}
