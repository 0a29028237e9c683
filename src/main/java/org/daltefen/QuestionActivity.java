/*
 * Runs one question of a quiz game at a time, using a game array, player and game id passed in the
 * launching intent. Control moves from a category intro screen, which a tap on the image
 * dismisses, to an answer screen with four buttons and a 15-second countdown. The answer is sent
 * to the server, and the same activity then reloads itself for the next question until a round
 * ends. The static game fields and the instance flags canplay, gamestart, imageclicked and
 * imgloaded are shared by the delayed handler callbacks and decide when input and the timer are
 * allowed.
 */
package org.daltefen;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class QuestionActivity extends AppCompatActivity {


    /**
     * Static, so these values are shared by every instance of the activity and stay set after it
     * finishes; load() overwrites them from each new intent.
     */
    private static JSONArray games;
    private static String idGame = "";
    /**
     * Zero-based position in games; setAnswer advances it in place, so it also tracks progress
     * within the current round.
     */
    private static int indexQuestion;
    private static String player;

    ProgressDialog pDialog;
    ProgressBar mProgressBar;

    /**
     * Copied from the current question object by load_question; Correct holds the button number
     * "1" to "4" that checkAnswer compares against.
     */
    String Category = "";
    String Content = "";
    String Sol1 = "";
    String Sol2 = "";
    String Sol3 = "";
    String Sol4 = "";
    String Correct = "";
    String idQuestion = "";
    String Type = "";

    Button btn1, btn2, btn3, btn4;

    CountDownTimer mCountDownTimer;
    ObjectAnimator animation;

    /**
     * canplay gates onCheck; gamestart means the answer screen is showing and decides whether back
     * asks to give up or simply closes.
     */
    Boolean canplay = false;
    Boolean gamestart = false;
    /**
     * imageclicked blocks repeated taps on the intro image; imgloaded records that the picture of
     * an image question arrived, so the timer may start.
     */
    Boolean imageclicked = false;
    Boolean imgloaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Any exception while reading the extras or the game JSON shows an error toast and closes the
     * activity.
     */
    public void load() {
        try {
            games = new JSONArray(getIntent().getStringExtra("game"));
            player = getIntent().getStringExtra("player");
            idGame = getIntent().getStringExtra("idgame");
            indexQuestion = getIntent().getIntExtra("indexQuestion", 0);
            load_question();


        } catch (Exception e) {
            Toaster.toastLong("Fehler");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Once answering has begun, leaving counts as giving up, so the user must confirm first;
        // before that, back just closes.
        if (gamestart == true) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    QuestionActivity.this);
            alertDialogBuilder.setTitle("Aufgeben");
            alertDialogBuilder
                    .setMessage("Möchtest du diese Frage wirklich aufgeben?")
                    .setCancelable(true)
                    .setPositiveButton("ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "5" is the give-up value, the same one the timer sends when it runs
                            // out, so it can never match a button number.
                            checkAnswer("5");
                            setAnswer("5");
                            // Clearing both flags stops onCheck from accepting a later tap and
                            // keeps the slide-in callback in start() from starting the timer.
                            canplay = false;
                            gamestart = false;
                        }
                    })
                    .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else finish();
    }


    /**
     * Builds the intro screen for the question at indexQuestion. A new layout is set each time
     * because start() replaces the content view with an answer layout.
     */
    public void load_question() {

        setContentView(R.layout.activity_question_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing key in the question object throws here and calls finish().
        try {
            JSONObject c = games.getJSONObject(indexQuestion);

            Category = c.getString("Category");
            Content = c.getString("Content");
            Type = c.getString("Type");
            Sol1 = c.getString("Solution1");
            Sol2 = c.getString("Solution2");
            Sol3 = c.getString("Solution3");
            Sol4 = c.getString("Solution4");
            Correct = c.getString("Correct");
            idQuestion = c.getString("idQuestion");

        } catch (Exception e) {
            finish();
        }

        final TextView tvcat = findViewById(R.id.tv_category);
        TextView tvround = findViewById(R.id.tv_category_round);
        TextView tvquestion = findViewById(R.id.tv_category_question);
        final ImageView imgcat = findViewById(R.id.img_category);
        final LinearLayout ll_top = findViewById(R.id.ll_top);

        tvcat.setText(Category);


        // Maps the index to round and question labels, five questions per round; for example index
        // 7 gives "Runde 2 / 3" and "Frage 3 / 5" (7 - 4).
        if (indexQuestion <= 4) {
            tvround.setText("Runde 1 / 3");
            tvquestion.setText("Frage " + (indexQuestion + 1) + " / 5");
        } else if (indexQuestion > 4 && indexQuestion <= 9) {
            tvround.setText("Runde 2 / 3");
            tvquestion.setText("Frage " + (indexQuestion - 4) + " / 5");
        } else if (indexQuestion > 9 && indexQuestion <= 14) {
            tvround.setText("Runde 3 / 3");
            tvquestion.setText("Frage " + (indexQuestion - 9) + " / 5");
        } else if (indexQuestion == 15) {
            tvround.setText("Runde 3 / 3");
            tvquestion.setText("Frage 5 / 5");
        }


        // Chooses the icon by exact category text; a category not listed keeps whatever image the
        // layout sets.
        if (Category.equals("Technische Informatik")) {
            imgcat.setImageResource(R.drawable.technischeinformatik);
        } else if (Category.equals("Physik & Astronomie")) {
            imgcat.setImageResource(R.drawable.physikastro);
        } else if (Category.equals("Softwareentwicklung")) {
            imgcat.setImageResource(R.drawable.softwareentwicklung);
        } else if (Category.equals("Logik")) {
            imgcat.setImageResource(R.drawable.logik);
        } else if (Category.equals("Elektrotechnik")) {
            imgcat.setImageResource(R.drawable.elektrotechnik);
        } else if (Category.equals("Mathematik")) {
            imgcat.setImageResource(R.drawable.mathemamatik);
        } else if (Category.equals("Chemie")) {
            imgcat.setImageResource(R.drawable.chemie);
        } else if (Category.equals("Computerspiele")) {
            imgcat.setImageResource(R.drawable.computerspiele);
        } else if (Category.equals("Allgemeinwissen")) {
            imgcat.setImageResource(R.drawable.allgemeinwissen);
        } else if (Category.equals("Biologie")) {
            imgcat.setImageResource(R.drawable.biologie);
        }

        Handler handler = new Handler();

        // The icon, label and top bar are shown 300 ms after the layout is set, then animated in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                imgcat.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.VISIBLE);
                tvcat.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.DropOut).duration(1000).playOn(findViewById(R.id.img_category));
                YoYo.with(Techniques.FadeIn).duration(1000).playOn(findViewById(R.id.tv_category));
            }
        }, 300);

    }

    /**
     * Click handler for the intro image. The guard ignores taps after the first, so start() is
     * scheduled only once per question.
     */
    public void onimageclick(View view) {

        if (imageclicked == false) {
            imageclicked = true;

            YoYo.with(Techniques.ZoomOut).duration(1000).playOn(findViewById(R.id.img_category));
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(findViewById(R.id.tv_category));
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(findViewById(R.id.ll_top));


            Handler handler = new Handler();

            // Waits for the 1000 ms exit animations to finish before swapping in the answer
            // layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, 1000);
        }
    }

    /**
     * Builds the answer screen. Type "1" is a text question; any other value uses the image layout
     * and loads a picture named by idQuestion.
     */
    public void start() {

        gamestart = true;

        if (Type.equals("1")) {
            setContentView(R.layout.activity_question);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(Category);
        } else {
            // The dialog blocks input until the picture loads; onSuccess or onError dismisses it.
            setContentView(R.layout.activity_questionimage);

            pDialog = new ProgressDialog(QuestionActivity.this);
            pDialog.setMessage("Lade Bildfrage...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            ImageView img = (ImageView) findViewById(R.id.imgview_gamequestion);

            Picasso.with(getApplicationContext())
                    .load("http://trivia-host.example/admin/images/" + idQuestion + ".png")
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            pDialog.dismiss();
                            imgloaded = true;
                            // The timer starts in whichever finishes last, this callback or the
                            // last button animation in the chain below. If the buttons are not all
                            // visible yet, canplay is still false and the chain starts the timer
                            // instead.
                            if (canplay) startTimer();

                        }

                        @Override
                        public void onError() {

                            pDialog.dismiss();
                            Toaster.toastLong("Fehler beim Laden. Internetverbindung prüfen");
                            finish();

                        }
                    });
        }


        // Local copies for the animation callbacks; setQuestion fills the matching fields that
        // checkAnswer colours.
        final Button btn1 = findViewById(R.id.btn_question_a1);
        final Button btn2 = findViewById(R.id.btn_question_a2);
        final Button btn3 = findViewById(R.id.btn_question_a3);
        final Button btn4 = findViewById(R.id.btn_question_a4);

        setQuestion();

        Handler handler = new Handler();

        // Reveals the buttons one after another, 300 ms apart, so the fourth appears about 1200 ms
        // after start().
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn1.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.btn_question_a1));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn2.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.btn_question_a2));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btn3.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.btn_question_a3));
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn4.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.btn_question_a4));
                                        // Answers are accepted only after all four buttons are
                                        // visible, and only if the question was not given up
                                        // during the slide-in.
                                        canplay = gamestart;
                                        if (canplay && (imgloaded == true || Type.equals("1"))) startTimer();
                                    }
                                }, 300);
                            }
                        }, 300);
                    }
                }, 300);

            }
        }, 300);
    }

    /**
     * Puts the question text and the four solutions on screen and stores the buttons in the
     * fields. It must run before checkAnswer, which colours those fields.
     */
    public void setQuestion() {
        EditText etquestion = (EditText) findViewById(R.id.et_question);
        btn1 = (Button) findViewById(R.id.btn_question_a1);
        btn2 = (Button) findViewById(R.id.btn_question_a2);
        btn3 = (Button) findViewById(R.id.btn_question_a3);
        btn4 = (Button) findViewById(R.id.btn_question_a4);

        // Lets the question text shrink to fit its box, since questions differ in length.
        AutofitHelper.create(etquestion);
        etquestion.setText(Content);
        btn1.setText(Sol1);
        btn2.setText(Sol2);
        btn3.setText(Sol3);
        btn4.setText(Sol4);
    }

    /**
     * Starts a 15-second limit shown as a draining progress bar. The bar's animation and the
     * CountDownTimer run side by side, and checkAnswer cancels both.
     */
    public void startTimer() {

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A max of 1000 gives the bar fine steps: over 15000 ms it drops about 67 units per
        // second.
        mProgressBar.setMax(1000);

        mProgressBar.setProgress(1000);

        // Animating the "progress" property from 1000 to 0 drains the bar smoothly, independent of
        // the timer ticks.
        animation = ObjectAnimator.ofInt(mProgressBar, "progress", 1000, 0);
        animation.setDuration(15000);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();



        // The 1500 ms tick interval is unused because onTick is empty; only onFinish matters.
        mCountDownTimer = new CountDownTimer(15000, 1500) {
            public void onTick(long millisUntilFinished) {
            }

            // Running out of time is handled like giving up: "5" is checked and sent, and input
            // stops.
            public void onFinish() {
                mProgressBar.setProgress(0);

                checkAnswer("5");
                setAnswer("5");
                canplay = false;
            }
        };
        mCountDownTimer.start();

    }

    /**
     * Click handler shared by the four answer buttons. The button id maps to answer "1" to "4",
     * and canplay is cleared so only the first tap counts.
     */
    public void onCheck(View v) {

        if (canplay == true) {

            switch (v.getId()) {
                case R.id.btn_question_a1:

                    checkAnswer("1");
                    setAnswer("1");
                    canplay = false;
                    break;
                case R.id.btn_question_a2:

                    checkAnswer("2");
                    setAnswer("2");
                    canplay = false;
                    break;
                case R.id.btn_question_a3:

                    checkAnswer("3");
                    setAnswer("3");
                    canplay = false;
                    break;
                case R.id.btn_question_a4:

                    checkAnswer("4");
                    setAnswer("4");
                    canplay = false;
                    break;
            }
        }
    }

    /**
     * Stops the countdown and colours the result: a wrong pick turns red and the correct button
     * green, and a correct pick turns green only.
     */
    public void checkAnswer(String Answer) {

        // the timer may not have started yet when the question is given up early
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (animation != null) {
            animation.cancel();
        }

        // For "5", no wrong-pick branch matches, so only the correct answer is shown in green.
        if (!Answer.equals(Correct)) {

            if (Answer.equals("1")) {
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_question_a1));
                btn1.setBackgroundResource(R.drawable.btn_red);
            } else if (Answer.equals("2")) {
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_question_a2));
                btn2.setBackgroundResource(R.drawable.btn_red);
            } else if (Answer.equals("3")) {
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_question_a3));
                btn3.setBackgroundResource(R.drawable.btn_red);
            } else if (Answer.equals("4")) {
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_question_a4));
                btn4.setBackgroundResource(R.drawable.btn_red);
            }

            if (Correct.equals("1")) {
                btn1.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("2")) {
                btn2.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("3")) {
                btn3.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("4")) {
                btn4.setBackgroundResource(R.drawable.btn_green);
            }
        } else {
            if (Correct.equals("1")) {
                btn1.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("2")) {
                btn2.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("3")) {
                btn3.setBackgroundResource(R.drawable.btn_green);
            } else if (Correct.equals("4")) {
                btn4.setBackgroundResource(R.drawable.btn_green);
            }
        }


    }

    /**
     * Sends the answer to the server 400 ms after it is shown, then moves on to the next question
     * or closes.
     */
    public void setAnswer(String Answer) {

        final String answer = Answer;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The query string is built by plain concatenation of the game id, question id,
                // player and answer.
                AsyncHTTP.get("game/setanswer.php?idg=" + idGame + "&idq=" + idQuestion + "&player=" + player + "&answer=" + answer, null, new TextHttpResponseHandler() {

                    // slow records whether the delayed loading dialog was actually shown, so only
                    // a dialog that exists is dismissed.
                    Boolean slow = false;
                    Handler handler = new Handler();

                    @Override
                    public void onStart() {

                        // show a progress dialog only if the request takes longer than 3 seconds
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                pDialog = new ProgressDialog(QuestionActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                                slow = true;

                            }
                        }, 3000);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed request shows a connection error and closes the activity, so
                        // the answer is not retried.
                        if (slow == true) {
                            pDialog.dismiss();
                        }
                        handler.removeCallbacksAndMessages(null);
                        Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                        finish();


                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (slow == true) {
                            pDialog.dismiss();
                        }
                        handler.removeCallbacksAndMessages(null);

                        // This new Handler shadows the field of the same name, whose pending
                        // dialog post was just cleared.
                        Handler handler = new Handler();

                        // Holds the coloured buttons on screen for one second before changing
                        // screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // "5" means the question was given up or timed out
                                if (answer.equals("5")) {
                                    finish();
                                }
                                // Indices 4, 9 and 14 are the last question of each round, so the
                                // activity closes there. For any other index, the next question
                                // loads in this same activity.
                                if (indexQuestion != 4 && indexQuestion != 9 && indexQuestion != 14) {
                                    // Resetting all four flags restores the state load_question
                                    // expects, so the intro tap guard and the timer start work
                                    // again for the new question.
                                    indexQuestion++;
                                    canplay = false;
                                    gamestart = false;
                                    imageclicked = false;
                                    imgloaded = false;
                                    load_question();
                                } else {
                                    finish();
                                }

                            }
                        }, 1000);


                    }
                });
            }
        }, 400);

    }


}
