/*
 * Runs a timed digit-memory game on a six-cell grid. A background thread posts a three-step
 * countdown to the handler. The handler then shows three or four distinct random digits for 700 ms
 * and turns them into question cells, and the player must tap them from smallest to largest. The
 * tap listener and the main-thread handler share all game state through fields: list holds the
 * grid cells, tempList holds the unpopped digit cells (the same objects), and iCurTestStatus
 * blocks taps while animations run. Each step schedules the next as a delayed handler message, and
 * after ten rounds the handler turns the score into a brain-age text; a popup menu can restart the
 * game.
 */
package cn.solrelin.application.memorytest.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.application.memorytest.GridViewAdapter;
import cn.solrelin.application.memorytest.PopupMenu;
import cn.solrelin.application.memorytest.R;
import cn.solrelin.application.memorytest.dataitem.DigitItem;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class TestActivity_digit extends Activity {

	/**
	 * Chosen at a correct tap and read when the explosion chain ends: LASTBALLOON schedules the
	 * next round, LASTQUESTION schedules the final result, and NORMAL only re-enables taps.
	 */
	private static final int GAME_FLAG_LASTQUESTION = 2;
	private static final int GAME_FLAG_LASTBALLOON = 1;
	private static final int GAME_FLAG_NORMAL = 0;

	/**
	 * COUNT1 digits are used when randomFlag is 0 and COUNT2 when it is 1; N is the number of grid
	 * cells, so each digit position is drawn from 0 to 5.
	 */
	private static final int COUNT2 = 4;
	private static final int COUNT1 = 3;
	private static final int N = 6;
	/**
	 * Cell flag values stored on each DigitItem and handed to GridViewAdapter through the list; a
	 * digit cell goes from SHOW_VALUE to SHOW_QUESTION, then through the three explode steps and
	 * DISAPPEAR to SHOW_SPACE, or to BALLOON_FLY after a wrong tap.
	 */
	private static final int FLAG_SHOW_QUESTION = 2;// 显示问题
	private static final int FLAG_SHOW_VALUE = 1;// 显示数值
	private static final int FLAG_SHOW_SPACE = 0;// 空白显示
	private static final int FLAG_EXPLODE_STEPONE = 3;
	private static final int FLAG_EXPLODE_STEPTWO = 4;
	private static final int FLAG_EXPLODE_STEPTHREE = 5;
	private static final int FLAG_EXPLODE_DISAPPEAR = 6;
	private static final int FLAG_BALLOON_FLY = 7;

	/**
	 * Only MEDIA_FLAG_RIGHT makes MSG_WAIT_RIGHT play the right sound; the other values leave it
	 * silent.
	 */
	private static final int MEDIA_FLAG_RETURN = 2;
	private static final int MEDIA_FLAG_WRONG = 1;
	private static final int MEDIA_FLAG_RIGHT = 0;

	/**
	 * Values of iCurTestStatus: while it is WAIT, onItemClick ignores every tap.
	 */
	private static final int STATUS_TEST_RUN = 2001;
	private static final int STATUS_TEST_WAIT = 2000;
	/**
	 * Values of menuStatus: it is WAIT from the start of each countdown until the digits appear,
	 * and the restart click is ignored in that span.
	 */
	private static final int STATUS_MENU_RUN = 3001;
	private static final int STATUS_MENU_WAIT = 3000;

	/**
	 * Handler message codes; each case usually schedules the next with sendEmptyMessageDelayed, so
	 * a round is a chain of messages rather than a loop.
	 */
	private static final int MSG_SHOW_NUMBER = 1000;// 显示方块数字
	private static final int MSG_SHOW_CIRCLE = 1001;// 显示圈中的方块数字
	private static final int MSG_WAIT_RIGHT = 1002;// 方块数字选择正确；
	private static final int MSG_WAIT_FINISH = 1003;// 全部回答完毕
	private static final int MSG_WAIT_RESULT = 1004;// 结果提示，显示脑龄
	private static final int MSG_BALLOON_EXPLODE_STEPTWO = 1005;// 方块爆炸第二步
	private static final int MSG_BALLOON_EXPLODE_STEPTHREE = 1006;// 方块爆炸第三步
	private static final int MSG_BALLOON_DISAPPEAR = 1007;// 方块消失
	private static final int MSG_BALLOON_CHANGEFLAG = 1008;// 方块更改状态
	private static final int MSG_WAIT_WRONG = 1009;// 答错后重新倒计时
	private static final int MSG_GAME_WAIT_WRONG = 1010;// 答错后气球飞走
	private static final int MSG_GAME_COUNTDOWN = 1011;// 倒计时
	private static final int MSG_BALLOON_EXPLODE_STEPONE = 1012;
	private static final int MSG_GAME_RIGHT = 1013;// 正确后进入下一题

	/**
	 * Delays in milliseconds: digits stay visible for MSG_DELAYED * 7 / 10 = 700 ms, each
	 * explosion frame lasts 100 ms, the fly-away lasts 3000 ms, and MSG_WRONG_VOICE_DELAYED is the
	 * gap between the right sound and the next round.
	 */
	private static final int MSG_DELAYED = 1000;
	private static final int MSG_WRONG_VOICE_DELAYED = 500;
	private static final int MSG_BALLOON_FLY_DELAYED = 3000;
	private static final int MSG_BALLOON_EXPLODE_DELAYED = 100;

	/**
	 * testTimes is the 1-based round number shown as testTimes/TEST_TIMES; it advances when a
	 * round ends, except on round ten, which ends the game instead.
	 */
	private int testTimes = 1;
	private int rightTimes = 0;
	private int wrongTimes = 0;
	/**
	 * score gains 8 for a cleared three-digit round and 10 for a cleared four-digit round, so ten
	 * rounds give at most 100.
	 */
	private int score = 0;

	/**
	 * Screen density truncated to an int (1.5 becomes 1) and passed to every GridViewAdapter.
	 */
	private int density;
	private static final int TEST_TIMES = 10;
	private static final Random random = new Random();
	private PopupMenu popupMenu;
	private FrameLayout layoutBack;
	private ImageView imgCloud1, imgCloud2, imgCloud3, imgCloud4, imgCloud5;
	private TextView tvShowAge, tvTime, tvBottom;
	private GridViewAdapter adapter;
	private GridView gv;
	/**
	 * During a round list holds N cells in grid order; onItemClick and the handler index it by
	 * cell position.
	 */
	private ArrayList<DigitItem> list;
	/**
	 * tempList holds the digit cells not yet popped; they are the same objects placed in list, so
	 * a flag set through list is seen here. getMin sorts it in place.
	 */
	private ArrayList<DigitItem> tempList;
	private int iMediaFlag;
	private int iGameFlag;
	private int iCurTestStatus;
	/**
	 * 0 for a three-digit round and 1 for a four-digit round; it also selects the score step.
	 */
	private int randomFlag;
	/**
	 * Background thread running countDown; it is interrupted and replaced each time a new
	 * countdown starts.
	 */
	private Thread countThread;
	/**
	 * False while paused or destroyed; every start() call on a player checks it, so no sound
	 * begins while the activity is not in the foreground.
	 */
	private boolean bBeginFlag; // onresume,onpause,ondestroy
	private boolean bCanOpenMenu; // 用于判断menu是否可显示
	private int menuStatus;
	private MediaPlayer mediaShowAge;
	private MediaPlayer mediaCountDown;
	private MediaPlayer mediaRight;
	private MediaPlayer mediaRight_digit;
	private MediaPlayer mediaWrong_digit;
	/**
	 * Cell index of the last accepted tap; all explosion messages act on this cell, and taps stay
	 * blocked until the chain ends, so it is not overwritten mid-animation.
	 */
	private int iPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and full-screen flags are set before setContentView, which Android
		// requires for requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.test_digit);
		this.list = new ArrayList<DigitItem>();
		this.tempList = new ArrayList<DigitItem>();
		iCurTestStatus = STATUS_TEST_WAIT;
		gv = (GridView) findViewById(R.id.gv);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvBottom = (TextView) findViewById(R.id.tvBottom);
		imgCloud1 = (ImageView) findViewById(R.id.imgCloud1_digit);
		imgCloud2 = (ImageView) findViewById(R.id.imgCloud2_digit);
		imgCloud3 = (ImageView) findViewById(R.id.imgCloud3_digit);
		imgCloud4 = (ImageView) findViewById(R.id.imgCloud4_digit);
		imgCloud5 = (ImageView) findViewById(R.id.imgCloud5_digit);
		layoutBack = (FrameLayout) findViewById(R.id.laybg_digit);
		tvShowAge = (TextView) findViewById(R.id.tvshowage_digit);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = (int) (dm.density);

		bBeginFlag = true;
		bCanOpenMenu = true;
		iGameFlag = GAME_FLAG_NORMAL;

		// The cloud animations start once here; a restart does not touch them.
		imgCloud1.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.cloud1));
		imgCloud2.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.cloud2));
		imgCloud3.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.cloud3));
		imgCloud4.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.cloud4));
		imgCloud5.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.cloud5));
		// The countdown, right and wrong players are created up front; showResult creates
		// mediaShowAge when it is needed.
		mediaCountDown = MediaPlayer.create(this, R.raw.countdown);

		layoutBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_test1));
		tvShowAge.setVisibility(View.INVISIBLE);


		if (countThread != null) {
			countThread.interrupt();
			countThread = null;
		}
		// The first countdown starts as soon as the activity is created and leads through
		// MSG_SHOW_NUMBER into round one.
		countThread = new Thread() {

			@Override
			public void run() {
				countDown();
			}
		};

        mediaRight = MediaPlayer.create(this, R.raw.right);
        mediaRight_digit = MediaPlayer.create(this, R.raw.right_digit);
        mediaWrong_digit = MediaPlayer.create(this, R.raw.wrong_digit);

		countThread.start();
		// Taps go to listener, which ignores them until showCircle has run.
		gv.setOnItemClickListener(listener);


		//广告
		AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");
		// Adds a banner ad view to the adLayout container and requests an ad.
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}
    /**
     * Stops and releases all five players and nulls the fields, so every later null check skips
     * them; callers that need sound again must create new players, as the restart click does.
     */
    private void stopMedia(){
        if(mediaShowAge!=null){
            mediaShowAge.stop();
            mediaShowAge.release();
            mediaShowAge = null;
        }
        if(mediaCountDown!=null){
            mediaCountDown.stop();
            mediaCountDown.release();
            mediaCountDown = null;
        }
        if(mediaRight!=null){
            mediaRight.stop();
            mediaRight.release();
            mediaRight = null;
        }
        if(mediaRight_digit!=null){
            mediaRight_digit.stop();
            mediaRight_digit.release();
            mediaRight_digit = null;
        }
        if(mediaWrong_digit!=null){
            mediaWrong_digit.stop();
            mediaWrong_digit.release();
            mediaWrong_digit = null;
        }
    }
	/**
	 * Shows the result card and maps score to text: 0 gives R.string.score, below 20 gives age 120
	 * - score (16 gives 104), below 70 gives 100 - score (50 gives 50), below 80 gives 105 - score
	 * (72 gives 33), and 80 or more gives R.string.score1.
	 */
	public void showResult() {

		tvShowAge.setVisibility(View.VISIBLE);
		layoutBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_test1_result));
		tvTime.setVisibility(View.VISIBLE);
		tvTime.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.resultcard));
		tvBottom.setVisibility(View.INVISIBLE);

		if (score == 0) {
			tvShowAge.setText(R.string.score);
		} else if (score < 20) {
			tvShowAge.setText(getString(R.string.Brainage) + " "
					+ (120 - score) + " " + getString(R.string.age));
		} else if (score < 70) {
			tvShowAge.setText(getString(R.string.Brainage) + " "
					+ (100 - score) + " " + getString(R.string.age));
		} else if (score < 80) {
			tvShowAge.setText(getString(R.string.Brainage) + " "
					+ (105 - score) + " " + getString(R.string.age));
		} else {
			tvShowAge.setText(R.string.score1);
		}

		// Any earlier result player is released before a new one is created.
		if(mediaShowAge!=null){
			mediaShowAge.stop();
			mediaShowAge.release();
			mediaShowAge = null;
		}
		mediaShowAge = MediaPlayer.create(this, R.raw.showage);

		// MediaPlayer.create returns null when it cannot build the player, hence the check; the
		// sound starts only while the activity is resumed.
		if (mediaShowAge != null && bBeginFlag) {
			mediaShowAge.start();
		}


		// The game sounds are released because no further round plays after the result; only a
		// restart recreates them.
		if(mediaCountDown!=null){
			mediaCountDown.stop();
			mediaCountDown.release();
			mediaCountDown = null;
		}
		if(mediaRight!=null){
			mediaRight.stop();
			mediaRight.release();
			mediaRight = null;
		}
        if(mediaRight_digit!=null){
            mediaRight_digit.stop();
            mediaRight_digit.release();
            mediaRight_digit = null;
        }
        if(mediaWrong_digit!=null){
            mediaWrong_digit.stop();
            mediaWrong_digit.release();
            mediaWrong_digit = null;
        }

	}

	/**
	 * Runs on countThread, not the UI thread, so it only posts messages: arg1 counts 2, 1, 0 one
	 * second apart, then MSG_SHOW_NUMBER starts the round about three seconds after the call.
	 */
	public void countDown() {

		// Blocks the restart click from here until MSG_SHOW_NUMBER sets STATUS_MENU_RUN.
		menuStatus = STATUS_MENU_WAIT;
		for (int i = 2; i > -1; i--) {
			Log.v("sleep---before", "" + i);

			Message msg = new Message();
			msg.what = MSG_GAME_COUNTDOWN;
			msg.arg1 = i;
			myHandler.sendMessage(msg);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		myHandler.sendEmptyMessage(MSG_SHOW_NUMBER);

	}

	/**
	 * Sorts tempList in place into ascending value order with an exchange sort and returns the
	 * cell position of the first element, the smallest remaining digit. After a correct tap,
	 * tempList.remove(0) depends on this sort to drop exactly the tapped digit. Values are
	 * distinct, so for values 7, 2, 5 at positions 0, 3, 4 it returns 3. An empty list throws,
	 * which onItemClick avoids by checking the size first.
	 */
	public int getMin(ArrayList<DigitItem> tempList) {

		for (int i = 0; i < tempList.size(); i++) {
			for (int j = i + 1; j < tempList.size(); j++) {
				if (tempList.get(i).getValue() > tempList.get(j).getValue()) {

					DigitItem digitTemp = tempList.get(i);

					tempList.set(i, tempList.get(j));
					tempList.set(j, digitTemp);
				}
			}

		}

		System.out.println("getMin-----" + tempList.toString());

		for (int i = 0; i < tempList.size(); i++) {
			System.out.println("position-----" + tempList.get(i).getPosition());
			System.out.println("value--------" + tempList.get(i).getValue());
		}

		return tempList.get(0).getPosition();

	}

	/**
	 * Accepts a tap only while taps are enabled and only on a question cell; id serves both as the
	 * list index and as the cell position compared with getMin.
	 */
	OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (iCurTestStatus == STATUS_TEST_WAIT)
				return;

			if (list.get((int) id).getFlag() == FLAG_SHOW_QUESTION) {
				iPosition = (int) id;

				// Taps are blocked at once; the end of the explosion chain or the wrong-answer
				// path turns them back on.
				iCurTestStatus = STATUS_TEST_WAIT;
				if (tempList.size() > 0) {
					if (id == getMin(tempList)) {
						if (mediaRight != null && bBeginFlag) {
							mediaRight_digit.start();
						}

						// A size of 1 means this tap pops the last digit and clears the round, so
						// the score and round counters change only here.
						if (tempList.size() == 1) {

							iMediaFlag = MEDIA_FLAG_RIGHT;
							if (randomFlag == 0) {
								score = score + 8;
							} else {
								if (randomFlag == 1) {
									score = score + 10;
								}
							}


							// On round ten the game ends after the explosion (LASTQUESTION) and
							// testTimes stays at 10; on other rounds LASTBALLOON makes the end of
							// the explosion schedule the next round, and testTimes advances.
							if (testTimes == TEST_TIMES) {
								tempList.remove(0);
								rightTimes++;
								tvBottom.setText(testTimes + "/" + TEST_TIMES
										+ "\n" + getString(R.string.right)
										+ rightTimes + "\n"
										+ getString(R.string.wrong)
										+ wrongTimes);
								list.get((int) id).setFlag(
										FLAG_SHOW_VALUE);
								// The grid is refreshed by setting a new GridViewAdapter over the
								// same list, the pattern used for every flag change in this class.
								adapter = new GridViewAdapter(
										TestActivity_digit.this, list,
										density);
								gv.setAdapter(adapter);

								iGameFlag = GAME_FLAG_LASTQUESTION;
								myHandler
										.sendEmptyMessageDelayed(
												MSG_BALLOON_EXPLODE_STEPONE,
												MSG_BALLOON_EXPLODE_DELAYED);
							} else {
								list.get((int) id).setFlag(
										FLAG_SHOW_VALUE);
								adapter = new GridViewAdapter(
										TestActivity_digit.this, list,
										density);
								gv.setAdapter(adapter);
								myHandler
										.sendEmptyMessageDelayed(
												MSG_BALLOON_EXPLODE_STEPONE,
												MSG_BALLOON_EXPLODE_DELAYED);

								iGameFlag = GAME_FLAG_LASTBALLOON;
								tempList.remove(0);
								rightTimes++;
								tvBottom.setText(testTimes + "/" + TEST_TIMES
										+ "\n" + getString(R.string.right)
										+ rightTimes + "\n"
										+ getString(R.string.wrong)
										+ wrongTimes);
								testTimes++;

							}
						} else {
							// Digits remain: this one is popped, iGameFlag stays NORMAL, and the
							// chain only re-enables taps for the next digit.
							list.get((int) id).setFlag(
									FLAG_SHOW_VALUE);
							adapter = new GridViewAdapter(
									TestActivity_digit.this, list,
									density);
							gv.setAdapter(adapter);
							myHandler
									.sendEmptyMessageDelayed(
											MSG_BALLOON_EXPLODE_STEPONE,
											MSG_BALLOON_EXPLODE_DELAYED);
							tempList.remove(0);
						}
					} else {
						// Wrong order: clearing tempList makes any further tap fail the size
						// check, and MSG_GAME_WAIT_WRONG handles the fly-away and what follows.
						if (mediaWrong_digit != null && bBeginFlag) {

							mediaWrong_digit.start();
						}


						iMediaFlag = MEDIA_FLAG_WRONG;
						tempList.removeAll(tempList);
						wrongTimes++;
						myHandler.sendEmptyMessage(MSG_GAME_WAIT_WRONG);
					}
				}
			}

		}
	};

	/**
	 * Created on the UI thread together with the activity, so every case runs there and may touch
	 * views; countThread only posts messages to it.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Once the activity is leaving, nothing runs, so no player is made after onDestroy.
			if (isFinishing())
				return;

			switch (msg.what) {
			// Enables restart, hides the countdown card, fills the grid, and schedules the hiding
			// of the digits 700 ms later.
			case MSG_SHOW_NUMBER:
				menuStatus = STATUS_MENU_RUN;
				tvTime.setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				showNumber();
				myHandler.sendEmptyMessageDelayed(MSG_SHOW_CIRCLE,
						MSG_DELAYED * 7 / 10);

				break;

			// Taps are accepted only from this point, once the digits are question cells.
			case MSG_SHOW_CIRCLE:
				showCircle();
				iCurTestStatus = STATUS_TEST_RUN;

				break;

			// For a final tap at 0 ms, the explosion frames run at 100, 200, 300, 400 and 500 ms,
			// this case runs at 600 ms, and MSG_GAME_RIGHT starts the next countdown at 1100 ms.
			case MSG_WAIT_RIGHT:

				if (iMediaFlag == MEDIA_FLAG_RIGHT) {

					if (mediaRight != null && bBeginFlag) {

						mediaRight.start();
					}
				}
				myHandler.sendEmptyMessageDelayed(MSG_GAME_RIGHT,
						MSG_WRONG_VOICE_DELAYED);
				break;

			// Clears the grid and shows the result one second later.
			case MSG_WAIT_FINISH:

				list.removeAll(list);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);
				tvTime.setVisibility(View.INVISIBLE);
				myHandler.sendEmptyMessageDelayed(MSG_WAIT_RESULT,
						MSG_DELAYED);
				break;

			case MSG_WAIT_RESULT:

				showResult();

				break;

			// Explosion frames: each sets the next flag on cell iPosition, redraws the grid, and
			// schedules the following frame 100 ms later.
			case MSG_BALLOON_EXPLODE_STEPTWO:

				list.get(iPosition).setFlag(FLAG_EXPLODE_STEPTWO);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);
				myHandler.sendEmptyMessageDelayed(MSG_BALLOON_EXPLODE_STEPTHREE,
						MSG_BALLOON_EXPLODE_DELAYED);

				break;

			case MSG_BALLOON_EXPLODE_STEPTHREE:

				list.get(iPosition).setFlag(FLAG_EXPLODE_STEPTHREE);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);
				myHandler.sendEmptyMessageDelayed(MSG_BALLOON_DISAPPEAR,
						MSG_BALLOON_EXPLODE_DELAYED);

				break;

			case MSG_BALLOON_DISAPPEAR:

				list.get(iPosition).setFlag(FLAG_EXPLODE_DISAPPEAR);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);
				myHandler.sendEmptyMessageDelayed(MSG_BALLOON_CHANGEFLAG,
						MSG_BALLOON_EXPLODE_DELAYED);

				break;

			// Last frame: the cell becomes blank and so no longer takes taps, and iGameFlag
			// decides whether the round or the game ends.
			case MSG_BALLOON_CHANGEFLAG:

				list.get(iPosition).setFlag(FLAG_SHOW_SPACE);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);

				iCurTestStatus = STATUS_TEST_RUN;
				if (iGameFlag == GAME_FLAG_LASTBALLOON) {
					iGameFlag = GAME_FLAG_NORMAL;
					myHandler.sendEmptyMessageDelayed(MSG_WAIT_RIGHT,
							MSG_BALLOON_EXPLODE_DELAYED);
				} else if (iGameFlag == GAME_FLAG_LASTQUESTION) {
					iGameFlag = GAME_FLAG_NORMAL;
					myHandler.sendEmptyMessage(MSG_WAIT_FINISH);
				}
				break;

			// After the fly-away, the grid is cleared and a fresh countdown starts; with the list
			// empty there is nothing to tap until showNumber refills it.
			case MSG_WAIT_WRONG:

				iCurTestStatus = STATUS_TEST_RUN;
				list.removeAll(list);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);

				// Any earlier countdown thread is interrupted and dropped before a new one starts.
				if (countThread != null) {
					countThread.interrupt();
					countThread = null;
				}

				countThread = new Thread() {

					@Override
					public void run() {
						countDown();
					}
				};
				countThread.start();
				break;

			// Shows the counters (the tap has already raised wrongTimes), marks every digit cell,
			// found by value != -1, to fly away, and after 3000 ms either ends the game on round
			// ten or starts the next round.
			case MSG_GAME_WAIT_WRONG:

				tvBottom.setText(testTimes + "/" + TEST_TIMES + "\n"
						+ getString(R.string.right) + rightTimes + "\n"
						+ getString(R.string.wrong) + wrongTimes);

				for (int i = 0; i < N; i++) {

					if (list.get(i).getValue() != -1) {
						list.get(i).setFlag(FLAG_BALLOON_FLY);
					}

				}
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);

				if (testTimes == TEST_TIMES) {
					myHandler.sendEmptyMessageDelayed(MSG_WAIT_FINISH,
							MSG_BALLOON_FLY_DELAYED);
				} else {
					myHandler.sendEmptyMessageDelayed(MSG_WAIT_WRONG,
							MSG_BALLOON_FLY_DELAYED);
					// For a wrong round testTimes is raised here, not in onItemClick.
					testTimes++;
				}

				break;

			case MSG_GAME_COUNTDOWN:

                // arg1 indexes this array, so countdown messages 2, 1, 0 show countdown3,
                // countdown2 and countdown1 in turn.
                int[] imgId = { R.drawable.countdown1, R.drawable.countdown2,
                        R.drawable.countdown3 };

				tvTime.setVisibility(View.VISIBLE);
				if (mediaCountDown != null) {

					if (bBeginFlag)
						mediaCountDown.start();
					tvTime.setBackgroundDrawable(getResources().getDrawable(
							imgId[msg.arg1]));
				}
				break;

			case MSG_BALLOON_EXPLODE_STEPONE:

				list.get(iPosition).setFlag(FLAG_EXPLODE_STEPONE);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);
				myHandler.sendEmptyMessageDelayed(MSG_BALLOON_EXPLODE_STEPTWO,
						MSG_BALLOON_EXPLODE_DELAYED);

				break;
			// Clears the grid after a cleared round and starts the next countdown.
			case MSG_GAME_RIGHT:

				list.removeAll(list);
				adapter = new GridViewAdapter(TestActivity_digit.this, list,
						density);
				gv.setAdapter(adapter);

				if (countThread != null) {
					countThread.interrupt();
					countThread = null;
				}

				countThread = new Thread() {

					@Override
					public void run() {
						countDown();
					}
				};
				countThread.start();

				break;
			}
		}
	};

	/**
	 * Builds the N-cell list for a new round: randomFlag picks three or four digits, randomList
	 * appends them to tempList, and each grid index takes the matching digit object or a new blank
	 * cell. Both lists are appended to, so both must be empty on entry; the handler empties list
	 * before each countdown, and tempList is empty because each round ends with every digit popped
	 * or with removeAll.
	 */
	public void showNumber() {

		randomFlag = random.nextInt(2);
		Log.v("flagNumber", "" + randomFlag);

		if (randomFlag == 0) {
			randomList(COUNT1);
			for (int i = 0; i < N; i++) {

				DigitItem dI = new DigitItem();

				if (i == this.tempList.get(0).getPosition()) {
					dI = this.tempList.get(0);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else if (i == this.tempList.get(1).getPosition()) {
					dI = this.tempList.get(1);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else if (i == this.tempList.get(2).getPosition()) {
					dI = this.tempList.get(2);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else {
					// Blank cells carry value -1 and balloon id -1; MSG_GAME_WAIT_WRONG uses value
					// -1 to skip them.
					dI.setValue(-1);
					dI.setPosition(i);
					dI.setBalloonId(-1);
					dI.setFlag(FLAG_SHOW_SPACE);
					Log.v("showNumber", i + ":" + dI.getValue());
				}

				this.list.add(dI);
			}
		} else {
			randomList(COUNT2);
			for (int i = 0; i < N; i++) {
				DigitItem dI = new DigitItem();

				if (i == this.tempList.get(0).getPosition()) {
					dI = this.tempList.get(0);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else if (i == this.tempList.get(1).getPosition()) {
					dI = this.tempList.get(1);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else if (i == this.tempList.get(2).getPosition()) {
					dI = this.tempList.get(2);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else if (i == this.tempList.get(3).getPosition()) {
					dI = this.tempList.get(3);
					Log.v("showNumber", i + ":" + dI.getValue());
				} else {
					dI.setValue(-1);
					dI.setPosition(i);
					dI.setBalloonId(-1);
					dI.setFlag(FLAG_SHOW_SPACE);
					Log.v("showNumber", i + ":" + dI.getValue());
				}

				this.list.add(dI);
			}
		}

		adapter = new GridViewAdapter(TestActivity_digit.this, list, density);
		gv.setAdapter(adapter);
		// tvBottom stays hidden after onCreate or a restart until the first round is shown.
		if (tvBottom.getVisibility() == View.INVISIBLE) {

			tvBottom.setVisibility(View.VISIBLE);
		}

		tvBottom.setText(testTimes + "/" + TEST_TIMES + "\n"
				+ getString(R.string.right) + rightTimes + "\n"
				+ getString(R.string.wrong) + wrongTimes);

	}

	/**
	 * Turns every visible digit into a question cell; blank cells keep FLAG_SHOW_SPACE, so only
	 * digits can be tapped.
	 */
	public void showCircle() {
		Log.v("flagCircle", "" + randomFlag);

		for (int i = 0; i < N; i++) {
			if (list.get(i).getFlag() == FLAG_SHOW_VALUE) {
				list.get(i).setFlag(FLAG_SHOW_QUESTION);
			}
			Log.v("showCircle", i + ":" + list.get(i).getValue());
		}
		adapter = new GridViewAdapter(TestActivity_digit.this, list, density);
		gv.setAdapter(adapter);
	}

	/**
	 * Appends count digit cells to tempList with distinct positions (0 to 5), distinct values (0
	 * to 9) and distinct balloon ids (0 to 5), drawing all three again whenever any of them is
	 * already used. Each used number is one digit appended to a StringBuffer, so indexOf is an
	 * exact membership test: with positions "31" used, drawing 1 finds index 1 and is rejected.
	 * count must not exceed 6, or the loop cannot finish.
	 */
	public void randomList(int count) // count 所需随机数的个数
	{
		System.out.println("randomArr----------------");
		StringBuffer sb_p = new StringBuffer();
		StringBuffer sb_v = new StringBuffer();
		StringBuffer sb_bId = new StringBuffer();

		for (int i = 0; i < count;) {
			int temp_p = random.nextInt(N);
			int temp_v = random.nextInt(10);
			int temp_bId = random.nextInt(6);

			if (sb_p.indexOf(temp_p + "") < 0 && sb_v.indexOf(temp_v + "") < 0
					&& sb_bId.indexOf(temp_bId + "") < 0) {
				DigitItem dI = new DigitItem();

				dI.setPosition(temp_p);
				dI.setValue(temp_v);
				dI.setBalloonId(temp_bId);
				dI.setFlag(FLAG_SHOW_VALUE);

				this.tempList.add(dI);

				sb_p.append(temp_p);
				sb_v.append(temp_v);
				sb_bId.append(temp_bId);
				i++;
				System.out.println("temp_p--" + temp_p + "---temp_v" + temp_v);

			}
		}
	}

	/**
	 * Restart action behind the popup's restart item: resets counters, lists, views and players to
	 * their onCreate state, then starts a new countdown. It does nothing while menuStatus is WAIT.
	 */
	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (menuStatus == STATUS_MENU_WAIT) {
				return;
			}

			// Drops every pending step of the previous round (hide, explosion, fly-away, next
			// round, result) so none can act on the fresh empty list or start a second countdown.
			myHandler.removeCallbacksAndMessages(null);
			bBeginFlag = true;
			bCanOpenMenu = true;
			iGameFlag = GAME_FLAG_NORMAL;
			// New list objects replace the old ones, so showNumber starts from empty lists.
			list = new ArrayList<DigitItem>();
			tempList = new ArrayList<DigitItem>();
			adapter = new GridViewAdapter(TestActivity_digit.this, list,
					density);
			gv.setAdapter(adapter);

			testTimes = 1;
			rightTimes = 0;
			wrongTimes = 0;
			score = 0;
			iCurTestStatus = STATUS_TEST_WAIT;
			layoutBack.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_test1));
			tvTime.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.countdown0));
			tvTime.setText("");
			tvTime.setVisibility(View.VISIBLE);
			tvBottom.setVisibility(View.INVISIBLE);
			tvShowAge.setVisibility(View.INVISIBLE);
			// Players are released and recreated, so each restart begins with fresh ones;
			// mediaShowAge stays null until the next result.
			stopMedia();
			mediaCountDown = MediaPlayer.create(TestActivity_digit.this, R.raw.countdown);
            mediaRight = MediaPlayer.create(TestActivity_digit.this, R.raw.right);
            mediaRight_digit = MediaPlayer.create(TestActivity_digit.this, R.raw.right_digit);
            mediaWrong_digit = MediaPlayer.create(TestActivity_digit.this, R.raw.wrong_digit);
			// Marks the round as restarted, neither right nor wrong.
			iMediaFlag = MEDIA_FLAG_RETURN;
			if (popupMenu != null) {
				if (popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
			}
			if (countThread != null) {
				countThread.interrupt();
				countThread = null;
			}
			countThread = new Thread() {

				@Override
				public void run() {
					countDown();
				}
			};
			countThread.start();
		}
	};

	/**
	 * A single item lets the menu key open a menu, so the press reaches onMenuOpened.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a new PopupMenu on every open, passing mClick and the restart_digit view id. It shows
	 * the popup at the bottom of the background layout when bCanOpenMenu allows, and returns false
	 * so the system menu itself does not open.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		popupMenu = new PopupMenu(this, mClick, R.layout.popup_digit,
				R.id.restart_digit);

		// A touch outside the popup closes it; returning false lets the touch go on to its normal
		// handling.
		popupMenu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}
				return false;
			}
		});

		if (popupMenu != null && bCanOpenMenu) {
			if (!popupMenu.isShowing()) {
				popupMenu.showAtLocation((View) findViewById(R.id.laybg_digit),
						Gravity.BOTTOM, 0, 0);
			}
		}
		return false;
	}

	/**
	 * The menu key toggles bCanOpenMenu: if the popup is open while the flag is true, the popup
	 * closes and the flag turns false, and the next press while it is false sets it back to true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.v("onkey", "enter..");
			if (bCanOpenMenu) {
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
					bCanOpenMenu = false;
				}
			} else
				bCanOpenMenu = true;
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only closes an open popup in that case and returns without passing the press to
			// super.
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
        // Releases every player as the activity goes away.
        stopMedia();
        bBeginFlag = false;
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Blocks any sound start while paused; onResume allows it again.
		bBeginFlag = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		bBeginFlag = true;
		super.onResume();
	}
}
