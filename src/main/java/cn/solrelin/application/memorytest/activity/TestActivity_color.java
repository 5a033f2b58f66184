/*
 * Runs a timed colour-naming quiz: each round shows a colour word drawn in one colour on a fish
 * background of another, and the player must tap the one of six buttons whose label names the
 * colour the word is drawn in. onCreate binds the views, init resets state and sound players, and
 * a background thread counts down through the Handler, which on the main thread starts the game,
 * moves to the next question, shows the result and updates the clock. A Timer posts the elapsed
 * mm:ss once a second. The answer listener counts correct and wrong taps, and after TEST_TIMES
 * correct answers showResult turns elapsed time and mistakes into an age score. The popup menu
 * restarts the whole sequence through init and a new countdown thread.
 */
package cn.solrelin.application.memorytest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.solrelin.application.memorytest.PopupMenu;
import cn.solrelin.application.memorytest.R;
import cn.solrelin.application.memorytest.dataitem.ColorItem;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity_color extends Activity {
	/**
	 * Message codes the Handler dispatches on; they come from the countdown thread, the Timer
	 * thread and the delayed posts after a correct answer.
	 */
	private static final int MSG_GAME_COUNT_DOWN = 2000;
	private static final int MSG_GAME_BEGIN = 2001;
	private static final int MSG_GAME_NEXT = 2002;
	private static final int MSG_GAME_SHOW_RESULT = 2004;
	private static final int MSG_TIMER_TASK = 2005;
	/**
	 * Number of correct answers that ends a game; wrong taps do not count toward it.
	 */
	private static final int TEST_TIMES = 20;
	/**
	 * Timer period in milliseconds, so the clock task ticks once per second.
	 */
	private static final int TIMER_FIXED_RATE = 1000;

	// answer buttons
	private Button btnAnswerOne, btnAnswerTwo, btnAnswerThree, btnAnswerFour,
			btnAnswerFive, btnAnswerSix;
	// scene
	private ImageView imgBigFish, imgLittleFish, imgBubble;
	/**
	 * tvTimeColor serves as both the countdown image and the final result panel; tvBottom_color
	 * shows progress as "correct/TEST_TIMES".
	 */
	private TextView tvShowTime, tvColorQuestion, tvTimeColor, tvBottom_color;
	private LinearLayout layTop, layColor;
	// middle
	private TableLayout layColorAnswers;

	/**
	 * Gates every sound: set true in init and onResume, false in onPause and onDestroy, so nothing
	 * plays while the activity is in the background.
	 */
	private boolean bBeginFlag;

	/**
	 * Six colour-name string ids; randomAnswers shuffles it in place, so its order only matters
	 * for the current button labels.
	 */
	private List<Integer> textList;
	/**
	 * The six colours in the same order as textList starts with; it is shuffled independently of
	 * textList for the buttons.
	 */
	private List<Integer> colorList;
	/**
	 * Maps a colour to the small fish drawable used as an answer-button background.
	 */
	private HashMap<Integer, Integer> colorMap;
	/**
	 * Maps a colour to the large fish drawable used behind the question word.
	 */
	private HashMap<Integer, Integer> questionColorMap;
	private ColorItem questionItem;
	private Timer timer;
	private Random random;
	/**
	 * True only while an answer may be scored; cleared on a correct tap so extra taps during the
	 * 300 ms delay are not counted twice.
	 */
	private boolean bCanClick;
	/**
	 * Count of correct answers in the current game, also shown as progress.
	 */
	private int iTestTimes;
	private int iWrongTimes;
	/**
	 * Stays false until beginGame, so the restart menu item does nothing during the countdown.
	 */
	private boolean bCanClickMenu;
	/**
	 * Wall-clock millis at game start and at the result; their difference drives the age score.
	 */
	private long lBeginTime, lFinishTime;
	private MediaPlayer media, mediaRight, mediaWrong;
	private PopupMenu popupMenu;
	/**
	 * Toggled by the menu key in onKeyDown; onMenuOpened shows the popup only while it is true.
	 */
	private boolean bCanOpenMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Full Screen */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/** Full Screen */
		setContentView(R.layout.test_color);
		// findView must run before init, because init clears animations and sets visibility on the
		// views it binds.
		findView();
		init();
		// Runs the countdown off the main thread because it sleeps between ticks; the ticks reach
		// the UI through handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				countDown();
			}
		};
		thread.start();

		btnAnswerOne.setOnClickListener(listener);
		btnAnswerTwo.setOnClickListener(listener);
		btnAnswerThree.setOnClickListener(listener);
		btnAnswerFour.setOnClickListener(listener);
		btnAnswerFive.setOnClickListener(listener);
		btnAnswerSix.setOnClickListener(listener);

		// Opens the help page in WebActivity.
		findViewById(R.id.btn_help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TestActivity_color.this,
								WebActivity.class);
						startActivity(intent);
					}
				});

		// 创建一个AdView
		AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");
		// 查找LinearLayout, 在XML中此处的布局控制广告显示的位置
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		// 把AdView加到LinearLayout里去
		layout.addView(adView);
		// Requests an ad for the banner that was just added to adLayout.
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	/**
	 * Posts ticks with arg1 = 2, 1, 0 one second apart, then MSG_GAME_BEGIN, so the game starts
	 * about three seconds after the call; the Handler uses arg1 to index the countdown images.
	 */
	private void countDown() {
		for (int i = 2; i > -1; i--) {
			Message msg = new Message();
			msg.what = MSG_GAME_COUNT_DOWN;
			msg.arg1 = i;
			handler.sendMessage(msg);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(MSG_GAME_BEGIN);
	}

	/**
	 * Resets a game to its pre-countdown state and is used both on first launch and on restart; it
	 * replaces the Timer because a cancelled Timer cannot be scheduled again.
	 */
	private void init() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		bBeginFlag = true;
		bCanOpenMenu = true;

		// Removes any faded state left on wrong answers from a previous game.
		btnAnswerOne.clearAnimation();
		btnAnswerTwo.clearAnimation();
		btnAnswerThree.clearAnimation();
		btnAnswerFour.clearAnimation();
		btnAnswerFive.clearAnimation();
		btnAnswerSix.clearAnimation();

		timer = new Timer();
		textList = new ArrayList<Integer>();
		colorList = new ArrayList<Integer>();
		colorMap = new HashMap<Integer, Integer>();
		questionColorMap = new HashMap<Integer, Integer>();
		iWrongTimes = 0;
		iTestTimes = 0;
		// textList and colorList start in matching order, but randomAnswers shuffles both
		// separately, so index i of one does not match index i of the other afterwards.
		textList.add(R.string.red);
		textList.add(R.string.yellow);
		textList.add(R.string.blue);
		textList.add(R.string.green);
		textList.add(R.string.white);
		textList.add(R.string.black);
		colorList.add(Color.RED);
		colorList.add(Color.YELLOW);
		colorList.add(Color.BLUE);
		colorList.add(Color.GREEN);
		colorList.add(Color.WHITE);
		colorList.add(Color.BLACK);
		colorMap.put(Color.RED, R.drawable.redfish);
		colorMap.put(Color.YELLOW, R.drawable.yellowfish);
		colorMap.put(Color.BLUE, R.drawable.bluefish);
		colorMap.put(Color.GREEN, R.drawable.greenfish);
		colorMap.put(Color.BLACK, R.drawable.blackfish);
		colorMap.put(Color.WHITE, R.drawable.whitefish);
		questionColorMap.put(Color.RED, R.drawable.redfish_big);
		questionColorMap.put(Color.YELLOW, R.drawable.yellowfish_big);
		questionColorMap.put(Color.BLUE, R.drawable.bluefish_big);
		questionColorMap.put(Color.GREEN, R.drawable.greenfish_big);
		questionColorMap.put(Color.BLACK, R.drawable.blackfish_big);
		questionColorMap.put(Color.WHITE, R.drawable.whitefish_big);

		// Taps and the restart item stay disabled until beginGame enables them.
		bCanClick = false;
		bCanClickMenu = false;
		questionItem = new ColorItem();
		random = new Random();

		tvTimeColor.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.countdown0));
		tvTimeColor.setText("");
		tvTimeColor.setVisibility(View.VISIBLE);
		layColor.setVisibility(View.INVISIBLE);
		layTop.setVisibility(View.INVISIBLE);
		// Any earlier players are released before new ones are created, so a restart does not leak
		// them.
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		if (mediaRight != null)
			mediaRight.release();
		if (mediaWrong != null)
			mediaWrong.release();
		// MediaPlayer.create returns null when it fails, which is why every use of these players
		// checks for null.
		media = MediaPlayer.create(TestActivity_color.this, R.raw.countdown);
		mediaRight = MediaPlayer.create(TestActivity_color.this, R.raw.right);
		mediaWrong = MediaPlayer.create(TestActivity_color.this, R.raw.wrong);
		imgBigFish.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bigfish_transtation));
		imgLittleFish.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.littlefish_translation));
		imgBubble.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.bubble_translation));
	}

	private void findView() {
		imgBigFish = (ImageView) findViewById(R.id.imgBigFish);
		imgLittleFish = (ImageView) findViewById(R.id.imgLittleFish);
		imgBubble = (ImageView) findViewById(R.id.imgBubble);

		tvBottom_color = (TextView) findViewById(R.id.tvBottom_color);

		layColor = (LinearLayout) findViewById(R.id.layColor);

		tvShowTime = (TextView) findViewById(R.id.tvshowtime);

		tvColorQuestion = (TextView) findViewById(R.id.tvcolor);

		layColorAnswers = (TableLayout) findViewById(R.id.laycolorbtn);
		btnAnswerOne = (Button) findViewById(R.id.btn_answerone);
		btnAnswerTwo = (Button) findViewById(R.id.btn_answertwo);
		btnAnswerThree = (Button) findViewById(R.id.btn_answerthree);
		btnAnswerFour = (Button) findViewById(R.id.btn_answerfour);
		btnAnswerFive = (Button) findViewById(R.id.btn_answerfive);
		btnAnswerSix = (Button) findViewById(R.id.btn_answersix);

		tvTimeColor = (TextView) findViewById(R.id.tvTimeColor);
		layTop = (LinearLayout) findViewById(R.id.laytop);

	}

	// random question
	private void randomItem() {
		// Picks the word and its drawing colour independently, so the word may match its colour or
		// not; the answer is the name of iTextColor, not the word.
		int iText = textList.get(random.nextInt(6));
		int iTextColor = colorList.get(random.nextInt(6));
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		for (int i = 0; i < colorList.size(); i++) {
			// Works on a copy so removing entries does not shrink colorList itself.
			tempList.add(colorList.get(i));
		}
		// the background must differ from the text colour; yellow and white are too close
		tempList.remove((Integer) iTextColor);
		// The (Integer) casts make remove drop the colour value rather than treating it as an
		// index; colour ints such as Color.RED are negative, so an index removal would throw.
		if (iTextColor == Color.YELLOW) {
			tempList.remove((Integer) Color.WHITE);
		} else if (iTextColor == Color.WHITE) {
			tempList.remove((Integer) Color.YELLOW);
		}
		// Picks from the 4 or 5 colours left; e.g. yellow text removes yellow and white, so the
		// background is one of red, blue, green or black.
		int iBackColor = tempList.get(random.nextInt(tempList.size()));
		// The same variable now holds a drawable id instead of a colour.
		iBackColor = questionColorMap.get(iBackColor);

		String strTextColor = null;
		// Resolves the name of the drawing colour; the answer listener compares this string with
		// the tapped button's label.
		switch (iTextColor) {
		case Color.RED:
			strTextColor = getString(R.string.red);
			break;
		case Color.BLACK:
			strTextColor = getString(R.string.black);
			break;
		case Color.BLUE:
			strTextColor = getString(R.string.blue);
			break;
		case Color.GREEN:
			strTextColor = getString(R.string.green);
			break;
		case Color.YELLOW:
			strTextColor = getString(R.string.yellow);
			break;
		case Color.WHITE:
			strTextColor = getString(R.string.white);
			break;
		default:
			break;
		}

		questionItem.setStrTextColor(strTextColor);
		questionItem.setText(iText);
		questionItem.setTextColor(iTextColor);
		questionItem.setBackColor(iBackColor);
	}

	// test answer
	private void randomAnswers() {
		// After shuffling, each of the six names appears on exactly one button, so exactly one
		// label equals the question's answer string.
		Collections.shuffle(textList);
		Collections.shuffle(colorList);
		// Positions of yellow and white in the shuffled list; a gap of ±1 or ±5 means they are
		// next to each other when the list is read as a ring of six.
		int iYellowWhiteGap = colorList.indexOf(Color.YELLOW)
				- colorList.indexOf(Color.WHITE);
		Log.v("iYellowWhiteGap--------------------", iYellowWhiteGap + "");
		// yellow and white adjacent (cyclically): shift backgrounds by two instead of one
		boolean bYellowNextToWhite = (iYellowWhiteGap == 1)
				| (iYellowWhiteGap == -1) | (iYellowWhiteGap == 5)
				| (iYellowWhiteGap == -5);
		// Each button's background is the colour k places further round the ring from its text
		// colour, so it never equals its own text colour. When yellow and white are neighbours, k
		// is 2, so neither gets the other as background; otherwise k is 1. Example: yellow at 2
		// and white at 3 gives a gap of -1, so button three gets yellow text on colorList(4), not
		// white.
		if (bYellowNextToWhite) {
			Log.v("iYellowWhiteGap--------------------", iYellowWhiteGap + "");
			btnAnswerOne.setText(textList.get(0));
			btnAnswerOne.setTextColor(colorList.get(0));
			btnAnswerOne.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(2))));
			btnAnswerTwo.setText(textList.get(1));
			btnAnswerTwo.setTextColor(colorList.get(1));
			btnAnswerTwo.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(3))));
			btnAnswerThree.setText(textList.get(2));
			btnAnswerThree.setTextColor(colorList.get(2));
			btnAnswerThree.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(4))));
			btnAnswerFour.setText(textList.get(3));
			btnAnswerFour.setTextColor(colorList.get(3));
			btnAnswerFour.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(5))));
			btnAnswerFive.setText(textList.get(4));
			btnAnswerFive.setTextColor(colorList.get(4));
			btnAnswerFive.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(0))));
			btnAnswerSix.setText(textList.get(5));
			btnAnswerSix.setTextColor(colorList.get(5));
			btnAnswerSix.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(1))));
		} else {
			btnAnswerOne.setText(textList.get(0));
			btnAnswerOne.setTextColor(colorList.get(0));
			btnAnswerOne.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(1))));
			btnAnswerTwo.setText(textList.get(1));
			btnAnswerTwo.setTextColor(colorList.get(1));
			btnAnswerTwo.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(2))));
			btnAnswerThree.setText(textList.get(2));
			btnAnswerThree.setTextColor(colorList.get(2));
			btnAnswerThree.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(3))));
			btnAnswerFour.setText(textList.get(3));
			btnAnswerFour.setTextColor(colorList.get(3));
			btnAnswerFour.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(4))));
			btnAnswerFive.setText(textList.get(4));
			btnAnswerFive.setTextColor(colorList.get(4));
			btnAnswerFive.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(5))));
			btnAnswerSix.setText(textList.get(5));
			btnAnswerSix.setTextColor(colorList.get(5));
			btnAnswerSix.setBackgroundDrawable(getResources().getDrawable(
					colorMap.get(colorList.get(0))));
		}
	}

	// format time
	public String format(int i) {
		if (i < 10) {
			return "0" + i;
		}
		return i + "";
	}

	// begin
	public void beginGame() {
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		media = MediaPlayer.create(TestActivity_color.this, R.raw.entergame);

		if (media != null && bBeginFlag)
			media.start();

		bCanClick = true;
		bCanClickMenu = true;
		// The score measures time from this moment, not from the start of the countdown.
		lBeginTime = System.currentTimeMillis();
		// timer is null only after showResult or onDestroy; init always creates a new one before
		// the countdown that leads here.
		if (timer != null) {
			timer.scheduleAtFixedRate(new TimerTask() {

				// The counters live in the task and are only touched by the Timer thread; the text
				// reaches the view through handler, since the task does not run on the main
				// thread.
				int iSecond = 0;
				int iMinute = 0;

				@Override
				public void run() {
					// Rolls over before formatting, so 60 seconds is shown as 01:00 rather than
					// 00:60.
					if (iSecond == 60) {
						iSecond = 0;
						iMinute++;
					}
					String time = format(iMinute) + ":" + format(iSecond);
					Message msg = new Message();
					msg.what = MSG_TIMER_TASK;
					msg.obj = time;
					handler.sendMessage(msg);
					Log.v(" TimerTask ", "" + iSecond);
					iSecond++;
				}
			}, 0, TIMER_FIXED_RATE);
			randomItem();
			tvTimeColor.setVisibility(View.INVISIBLE);
			layColor.setVisibility(View.VISIBLE);
			layTop.setVisibility(View.VISIBLE);
			bCanClick = true;
			// iTestTimes is 0 here after init, so the progress reads 0/TEST_TIMES.
			tvBottom_color.setText(iTestTimes + "/" + TEST_TIMES);
			tvColorQuestion.setText(questionItem.getText());
			tvColorQuestion.setTextColor(questionItem.getTextColor());
			tvColorQuestion.setBackgroundDrawable(getResources().getDrawable(
					questionItem.getBackColor()));
			randomAnswers();

			tvColorQuestion.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			layColorAnswers.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
		}
	}

	// next question
	public void nextOne() {

		// Removes the kept-faded state that wrong taps left on buttons in the previous question.
		btnAnswerOne.clearAnimation();
		btnAnswerTwo.clearAnimation();
		btnAnswerThree.clearAnimation();
		btnAnswerFour.clearAnimation();
		btnAnswerFive.clearAnimation();
		btnAnswerSix.clearAnimation();

		randomItem();
		tvBottom_color.setText(iTestTimes + "/" + TEST_TIMES);

		tvColorQuestion.setText(questionItem.getText());
		tvColorQuestion.setTextColor(questionItem.getTextColor());
		tvColorQuestion.setBackgroundDrawable(getResources().getDrawable(
				questionItem.getBackColor()));
		randomAnswers();

		tvColorQuestion.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		layColorAnswers.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));

		// Clicks are enabled again only after the new question and answers are in place.
		bCanClick = true;
	}

	// result
	public void showResult() {
		// Measures whole seconds from lBeginTime; the division truncates, e.g. 79.9 s counts as
		// 79.
		lFinishTime = System.currentTimeMillis();
		int iDuration = (int) ((lFinishTime - lBeginTime) / 1000);
		Log.v("duration", "" + iDuration);
		int iAge;
		// Maps duration to a base age in steps, e.g. 30 s gives 20, 60 s gives 30, 90 s gives 51,
		// 150 s gives 86, and 220 s or more gives 120.
		if (iDuration < 40) {
			iAge = 20;
		} else if (iDuration < 80) {
			iAge = iDuration / 2;
		} else if (iDuration < 110) {
			iAge = iDuration / 2 + 6;
		} else if (iDuration < 220) {
			iAge = iDuration / 2 + 11;
		} else {
			iAge = 120;
		}

		// Each wrong tap adds 3 years, e.g. 90 s with 2 wrong taps gives 51 + 6 = 57; 31 or more
		// wrong taps go straight to 120.
		if (iWrongTimes < 31) {
			iAge = iAge + iWrongTimes * 3;
		} else {
			iAge = 120;
		}

		// Caps the score at 120, e.g. 200 s (base 111) with 5 wrong taps would give 126 and is cut
		// to 120.
		if (iAge > 120) {
			iAge = 120;
		}

		// The right and wrong players are released here and set to null, so later taps find null
		// and play nothing; init recreates them on restart.
		if (mediaRight != null) {
			mediaRight.stop();
			mediaRight.release();
			mediaRight = null;
		}

		if (mediaWrong != null) {
			mediaWrong.stop();
			mediaWrong.release();
			mediaWrong = null;
		}

		bCanClick = true;
		// Cancelling the Timer stops the clock updates, leaving the final time on screen.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tvTimeColor.setVisibility(View.VISIBLE);
		tvTimeColor.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_test3_result));
		layColor.setVisibility(View.INVISIBLE);
		tvBottom_color.setText(iTestTimes + "/" + TEST_TIMES);
		tvTimeColor.setText(getString(R.string.Brainage) + " " + iAge + " "
				+ getString(R.string.age) + "\n" + "\n");

		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		media = MediaPlayer.create(TestActivity_color.this, R.raw.showage);
		if (media != null && bBeginFlag)
			media.start();

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaRight != null) {
			mediaRight.stop();
			mediaRight.release();
			mediaRight = null;
		}
		if (mediaWrong != null) {
			mediaWrong.stop();
			mediaWrong.release();
			mediaWrong = null;
		}
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		bBeginFlag = false;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one placeholder item, probably so the platform will open a menu at all; the real
		// menu is the popup built in onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// A new popup is built on every menu open, with mClick as its item handler and
		// restart_color as its item.
		popupMenu = new PopupMenu(TestActivity_color.this, mClick,
				R.layout.popup_color, R.id.restart_color);
		popupMenu.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes the popup when the user touches outside it; returning false leaves the
				// touch for normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}
				return false;
			}
		});

		// The popup appears at the bottom of the game background only while bCanOpenMenu allows
		// it.
		if (popupMenu != null && bCanOpenMenu) {
			if (!popupMenu.isShowing()) {
				popupMenu.showAtLocation((View) findViewById(R.id.laybg_color),
						Gravity.BOTTOM, 0, 0);
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A menu press while the popup is showing closes it and clears bCanOpenMenu, so the next
		// menu open stays hidden; the following press sets the flag again.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.v("onkey", "enter..");
			if (bCanOpenMenu) {
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
					bCanOpenMenu = false;
				}
			} else {
				bCanOpenMenu = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open popup and returns without calling super, so the activity does
			// not exit on that press.
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restart handler for the popup: it works only after the game has begun, then clears pending
	 * messages, resets with init and starts a new countdown thread.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bCanClickMenu) {
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
				// Drops the old game's pending next question or result, so neither lands on the
				// new game.
				handler.removeCallbacksAndMessages(null);
				init();
				Thread thread = new Thread() {
					@Override
					public void run() {
						countDown();
					}
				};
				thread.start();
			}
		}
	};

	/**
	 * Scores a tap by comparing the button label with the name of the question's drawing colour;
	 * only correct taps advance the game.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bCanClick) {
				if (((Button) v).getText().toString().equals(questionItem
						.getStrTextColor())) {
					if (mediaRight != null) {
						mediaRight.start();
					}
					AnimationSet as = new AnimationSet(true);
					as.addAnimation(AnimationUtils.loadAnimation(
							TestActivity_color.this, R.anim.scale_small));
					as.addAnimation(AnimationUtils.loadAnimation(
							TestActivity_color.this, R.anim.scale_big));
					tvColorQuestion.startAnimation(as);
					// Locks further taps until the next question is shown, so one question can be
					// counted only once.
					bCanClick = false;
					iTestTimes++;
					// The 20th correct answer schedules the result instead of another question,
					// both after a 300 ms pause so the scale animation can play.
					if (iTestTimes == TEST_TIMES) {
						handler.sendEmptyMessageDelayed(MSG_GAME_SHOW_RESULT,
								300);
					} else {
						handler.sendEmptyMessageDelayed(MSG_GAME_NEXT,
								300);
					}
				} else {
					// A wrong tap is counted for the score but keeps clicks enabled, so the player
					// can try again on the same question.
					iWrongTimes++;
					if (mediaWrong != null) {
						mediaWrong.start();
					}
					Animation anim = AnimationUtils.loadAnimation(
							TestActivity_color.this, R.anim.fish_alpha);
					// Fill-after keeps the tapped button faded until nextOne or init clears its
					// animation.
					anim.setFillAfter(true);
					switch (v.getId()) {
					case R.id.btn_answerone:
						btnAnswerOne.startAnimation(anim);
						break;
					case R.id.btn_answertwo:
						btnAnswerTwo.startAnimation(anim);
						break;
					case R.id.btn_answerthree:
						btnAnswerThree.startAnimation(anim);
						break;
					case R.id.btn_answerfour:
						btnAnswerFour.startAnimation(anim);
						break;
					case R.id.btn_answerfive:
						btnAnswerFive.startAnimation(anim);
						break;
					case R.id.btn_answersix:
						btnAnswerSix.startAnimation(anim);
						break;
					default:
						break;
					}
				}
			}

		}

	};

	/**
	 * Created with the activity on the main thread, so messages posted by the countdown thread and
	 * the Timer thread are handled there, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is leaving, nothing runs, so no player is made after onDestroy.
			if (isFinishing())
				return;

			// Indexed by the countdown's arg1, so tick 2 shows countdown3 and tick 0 shows
			// countdown1.
			int imgId[] = { R.drawable.countdown1, R.drawable.countdown2,
					R.drawable.countdown3 };
			switch (msg.what) {
			case MSG_GAME_COUNT_DOWN:
				// The countdown image changes only when the countdown player exists; the sound
				// itself also needs bBeginFlag.
				if (media != null) {
					if (bBeginFlag) {
						media.start();
					}
					tvTimeColor.setBackgroundDrawable(getResources()
							.getDrawable(imgId[msg.arg1]));
				}
				break;
			case MSG_GAME_BEGIN:
				beginGame();
				break;
			case MSG_GAME_NEXT:
				nextOne();
				break;
			case MSG_GAME_SHOW_RESULT:
				showResult();
				break;
			case MSG_TIMER_TASK:
				tvShowTime.setText("" + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// Silences later sounds while the activity is not in the foreground.
		bBeginFlag = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Enables sounds again when the activity returns to the foreground.
		bBeginFlag = true;
		super.onResume();
	}
}
