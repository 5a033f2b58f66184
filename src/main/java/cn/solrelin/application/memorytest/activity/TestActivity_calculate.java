/*
 * Runs a timed arithmetic quiz screen. After a three-step countdown it shows thirty equations with
 * the operator hidden; the player picks the operator, and the total time plus a penalty for wrong
 * picks is mapped to an age. A worker thread in countDown posts countdown and start messages to
 * the handler, which calls beginGame. Each answer click scores the pick and posts nextOne or
 * showResult after a short delay. Counters, the current CalculateItem and three MediaPlayer fields
 * are shared by these steps and reset by init, which must run before countDown; bCanClick lets
 * only one answer through per shown item.
 */
package cn.solrelin.application.memorytest.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.application.memorytest.CalculateItem;
import cn.solrelin.application.memorytest.PopupMenu;
import cn.solrelin.application.memorytest.R;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class TestActivity_calculate extends Activity {

	/**
	 * Handler message codes; only MSG_GAME_COUNT_DOWN carries data, the countdown step index in
	 * arg1.
	 */
	private static final int MSG_GAME_BEGIN = 2000;
	private static final int MSG_GAME_NEXT = 2001;
	private static final int MSG_GAME_COUNT_DOWN = 2002;
	private static final int MSG_GAME_SHOW_RESULT = 2004;
	/**
	 * These values match the range of random.nextInt(4) in randomItem, so the drawn number picks
	 * the case directly.
	 */
	private static final int OPERATOR_FLAG_PLUS = 0;
	private static final int OPERATOR_FLAG_SUBTRACT = 1;
	private static final int OPERATOR_FLAG_MULTIPLY = 2;
	private static final int OPERATOR_FLAG_DIVIDE = 3;
	/**
	 * Each run asks TEST_TIMES items, and every operand or quotient is drawn from 1 to N.
	 */
	private static final int TEST_TIMES = 30;
	private static final int N = 10;

	private TextView tvTimeSecond;
	private TextView tvBottom;
	private TextView tvFirNum;
	private TextView tvSecNum;
	private ImageView imgViewOperator;
	private LinearLayout layBack;
	private LinearLayout layCalculate;

	private Button btnPlus;
	private Button btnSubtract;
	private Button btnMultiply;
	private Button btnDivide;
	private TextView tvTestResult;

	private FrameLayout laybg_calculate;

	private CalculateItem item;
	private Random random;
	/**
	 * iTestTimes counts answered items; the right and wrong counts always sum to it.
	 */
	private int iTestTimes, iWrongTimes, iRightTimes;
	/**
	 * lBeginTime is taken when the first item appears, so the countdown is not timed.
	 */
	private long lBeginTime, lFinishTime;
	private MediaPlayer media;
	private MediaPlayer mediaRight;
	private MediaPlayer mediaWrong;
	private TextView tvShowAge;

	/**
	 * True between onResume and onPause, false after onDestroy; it gates only whether sounds
	 * start, not the game flow.
	 */
	private boolean bBeginFlag;
	/**
	 * Open only while an item waits for an answer or the result screen shows; closed during the
	 * countdown and between items.
	 */
	private boolean bCanClick;
	/**
	 * Toggled by the menu key in onKeyDown and read by onMenuOpened to decide whether the popup
	 * may appear.
	 */
	private boolean bCanOpenMenu;
	private PopupMenu popupMenu;
	/**
	 * Built on the main thread during activity construction, so messages posted from the countdown
	 * thread run on the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is leaving, nothing runs, so no player is made after onDestroy.
			if (isFinishing()) {
				return;
			}
			// arg1 arrives as 2, 1, 0, which selects countdown3, countdown2, countdown1 in turn,
			// so the image counts down.
			int[] imgId = { R.drawable.countdown1, R.drawable.countdown2,
					R.drawable.countdown3 };
			if (msg.what == MSG_GAME_COUNT_DOWN) {
				// The image only changes while the countdown player exists, because the update
				// sits inside this null check.
				if (media != null) {
					Log.v("beginflag1111111111",""+bBeginFlag);
					if ((media != null) && (bBeginFlag ==  true)) {
						media.start();
					}

					tvTimeSecond.setBackgroundDrawable(getResources()
							.getDrawable(imgId[msg.arg1]));
				}
			} else if (msg.what == MSG_GAME_BEGIN) {
				beginGame();
			} else if (msg.what == MSG_GAME_NEXT) {
				nextOne();
			} else if (msg.what == MSG_GAME_SHOW_RESULT) {
				showResult();
			}
		}
	};

	String tag = "Activity----------";

	OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			// Closing the gate at once drops double taps; nextOne reopens it after the 200 ms
			// delay.
			if (bCanClick == true) {
				bCanClick = false;
				iTestTimes++;
				switch (v.getId()) {
				// A button counts as right when its operator, applied to the two shown numbers,
				// gives the shown result; the stored operator is not read. So 2 ? 2 = 4 scores
				// right for both plus and multiply.
				case R.id.ibPlus:
					if (item.getFirstNumber() + item.getSecondNumber() == item
							.getResult()) {
						iRightTimes++;
						imgViewOperator.setImageResource(R.drawable.plus_right);
						if (mediaRight != null) {
							mediaRight.start();
						}
					} else {
						imgViewOperator.setImageResource(R.drawable.calculate_wrong);
						iWrongTimes++;
						if (mediaWrong != null) {
							mediaWrong.start();
						}
					}
					break;
				case R.id.ibSubtract:
					if (item.getFirstNumber() - item.getSecondNumber() == item
							.getResult()) {
						iRightTimes++;
						imgViewOperator
								.setImageResource(R.drawable.subtract_right);
						if (mediaRight != null) {
							mediaRight.start();
						}
					} else {
						imgViewOperator.setImageResource(R.drawable.calculate_wrong);
						iWrongTimes++;
						if (mediaWrong != null) {
							mediaWrong.start();
						}
					}
					break;
				case R.id.ibMultiply:
					if (item.getFirstNumber() * item.getSecondNumber() == item
							.getResult()) {
						iRightTimes++;
						imgViewOperator
								.setImageResource(R.drawable.multiply_right);
						if (mediaRight != null) {
							mediaRight.start();
						}
					} else {
						imgViewOperator.setImageResource(R.drawable.calculate_wrong);
						iWrongTimes++;
						if (mediaWrong != null) {
							mediaWrong.start();
						}
					}
					break;
				// randomItem builds the dividend as result times divisor with a divisor of at
				// least 1, so generated division items divide exactly.
				case R.id.ibDivide:
					if (item.getFirstNumber() / item.getSecondNumber() == item
							.getResult()) {
						iRightTimes++;
						imgViewOperator.setImageResource(R.drawable.divide_right);
						if (mediaRight != null) {
							mediaRight.start();
						}
					} else {
						imgViewOperator.setImageResource(R.drawable.calculate_wrong);
						iWrongTimes++;
						if (mediaWrong != null) {
							mediaWrong.start();
						}
					}
					break;
				}

				// After three answers with one wrong this reads 3/30, then the right count 2, then
				// the wrong count 1, on separate lines.
				tvBottom.setText(iTestTimes
						+ "/"
						+ TEST_TIMES
						+ "\n"
						+ getString(R.string.right)
						+ iRightTimes
						+ "\n"
						+ getString(R.string.wrong) + iWrongTimes);
				// The last answer waits 500 ms before the result; otherwise the next item comes
				// after 200 ms, during which clicks are ignored.
				if (iTestTimes == TEST_TIMES) {
					handler.sendEmptyMessageDelayed(MSG_GAME_SHOW_RESULT, 500);
				} else {
					handler.sendEmptyMessageDelayed(MSG_GAME_NEXT, 200);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v(tag, "onCreate----------");
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.test_calculate);
		// Views must be looked up before init, which sets their backgrounds and visibility.
		findView();
		init();

		// The countdown sleeps, so it runs off the main thread and only posts messages back.
		Thread thread = new Thread() {
			@Override
			public void run() {
				countDown();
			}
		};
		thread.start();

		btnPlus.setOnClickListener(listener);
		btnSubtract.setOnClickListener(listener);
		btnMultiply.setOnClickListener(listener);
		btnDivide.setOnClickListener(listener);

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// 查找布局中设置好的adLayout
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

		// 将AdView添加到adlayout
		layout.addView(adView);

		// 发起一个普通的广告请求
		adView.loadAd(new AdRequest());

	}

	/**
	 * Releases all three players and clears bBeginFlag so no sound starts during teardown.
	 */
	@Override
	protected void onDestroy() {
		Log.v(tag, "onDestroy----------");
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

	public void findView() {

		tvTimeSecond = (TextView) findViewById(R.id.btTimeSecond);
		tvBottom = (TextView) findViewById(R.id.tvBottom_calculate);
		tvFirNum = (TextView) findViewById(R.id.tv1);
		tvSecNum = (TextView) findViewById(R.id.tv2);
		imgViewOperator = (ImageView) findViewById(R.id.ivOperator);
		layBack = (LinearLayout) findViewById(R.id.llParent);
		layCalculate = (LinearLayout) findViewById(R.id.llSon);

		btnPlus = (Button) findViewById(R.id.ibPlus);
		btnSubtract = (Button) findViewById(R.id.ibSubtract);
		btnMultiply = (Button) findViewById(R.id.ibMultiply);
		btnDivide = (Button) findViewById(R.id.ibDivide);
		tvTestResult = (TextView) findViewById(R.id.tvTestResult);
		laybg_calculate = (FrameLayout) findViewById(R.id.laybg_calculate);
		tvShowAge = (TextView) findViewById(R.id.tvtestresultage);

	}

	public void countDown() {
		// Three ticks with i at 2, 1 and 0, one second apart; the begin message follows about
		// three seconds after the start.
		for (int i = 2; i > -1; i--) {
			Message msg = new Message();
			msg.what = MSG_GAME_COUNT_DOWN;
			msg.arg1 = i;
			handler.sendMessage(msg);
			try {
				Thread.sleep(1000);// 单位：毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		handler.sendEmptyMessage(MSG_GAME_BEGIN);

	}

	/**
	 * Puts the screen and counters into their pre-game state; used by onCreate and by the restart
	 * button in mClick.
	 */
	public void init() {

		bCanClick = false;
		iWrongTimes = 0;
		iTestTimes = 0;
		iRightTimes = 0;
		bBeginFlag = true;
		bCanOpenMenu = true;
		item = new CalculateItem();
		random = new Random();
		tvTimeSecond.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.countdown0));
		tvTimeSecond.setVisibility(View.VISIBLE);
		layBack.setVisibility(View.INVISIBLE);
		tvTestResult.setVisibility(View.INVISIBLE);
		tvShowAge.setVisibility(View.INVISIBLE);
		laybg_calculate.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_test2));
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		// mediaRight and mediaWrong are released in showResult, or here on a restart mid-game, and
		// are created again for each run.
		if (mediaRight != null) {
			mediaRight.release();
		}
		if (mediaWrong != null) {
			mediaWrong.release();
		}
		// MediaPlayer.create returns null when it fails, which is why every use of these players
		// checks for null first.
		media = MediaPlayer.create(this, R.raw.countdown);
		mediaRight = MediaPlayer.create(this, R.raw.right);
		mediaWrong = MediaPlayer.create(this, R.raw.wrong);
	}

	/**
	 * Swaps the countdown sound for the entry sound, draws the first item and opens input.
	 */
	public void beginGame() {
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		media = MediaPlayer.create(this, R.raw.entergame);
		if ((media != null) && bBeginFlag) {
			media.start();
		}

		randomItem();
		tvTimeSecond.setVisibility(View.INVISIBLE);
		layBack.setVisibility(View.VISIBLE);
		bCanClick = true;
		tvBottom.setText(iTestTimes + "/" + TEST_TIMES + "\n"
				+ getString(R.string.right) + iRightTimes + "\n"
				+ getString(R.string.wrong) + iWrongTimes);

		tvFirNum.setText(item.getFirstNumber() + "");
		tvSecNum.setText(item.getSecondNumber() + "=" + item.getResult());
		imgViewOperator.setImageResource(R.drawable.ask);

		layCalculate.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_top_in));
		lBeginTime = System.currentTimeMillis();
		Log.v("currentTimeMillis", "beginTime--" + lBeginTime);
	}

	/**
	 * Shows a fresh item; counters and timing are left to the click listener and showResult.
	 */
	public void nextOne() {

		randomItem();
		tvFirNum.setText(item.getFirstNumber() + "");
		tvSecNum.setText(item.getSecondNumber() + "=" + item.getResult());
		imgViewOperator.setImageResource(R.drawable.ask);
		layCalculate.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		bCanClick = true;
	}

	/**
	 * Ends the run: frees the answer players, computes the age from elapsed time and errors, then
	 * shows the result view.
	 */
	public void showResult() {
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
		// Reopening the gate here is what lets the restart button in mClick act on the result
		// screen.
		bCanClick = true;
		lFinishTime = System.currentTimeMillis();
		// Whole seconds from the first item to now, truncated; it includes the 200 ms gaps and the
		// final 500 ms delay.
		int iDuration = (int) ((lFinishTime - lBeginTime) / 1000);
		layBack.setVisibility(View.INVISIBLE);
		int iAge = 0;
		// Under eight wrong answers each costs 3 seconds; eight or more add 1000 seconds, which
		// always lands in the 120 branch.
		if (iWrongTimes < 8) {
			iDuration = iDuration + iWrongTimes * 3;
		} else if (iWrongTimes > 7) {
			iDuration = iDuration + 1000;
		}

		// For example, 60 seconds with 2 wrong gives 66 and age 66/2-3 = 30; 100 seconds gives 50;
		// 130 gives 65+8 = 73; under 46 gives 20.
		if (iDuration < 46) {
			iAge = 20;
		} else if (iDuration < 85) {
			iAge = iDuration / 2 - 3;
		} else if (iDuration < 110) {
			iAge = iDuration / 2;
		} else if (iDuration < 120) {
			iAge = iDuration / 2 + 2;
		} else if (iDuration < 150) {
			iAge = iDuration / 2 + 8;
		} else if (iDuration < 180) {
			iAge = iDuration / 2 + 10;
		} else if (iDuration < 214) {
			iAge = iDuration / 2 + 13;
		} else if (iDuration > 213) {
			iAge = 120;
		}
		if (media != null) {
			media.stop();
			media.release();
			media = null;
		}
		media = MediaPlayer.create(this, R.raw.showage);
		if ((media != null) && bBeginFlag) {
			media.start();
		}
		tvShowAge.setText(getString(R.string.Brainage) + " " + iAge + " "
				+ getString(R.string.age));
		tvTestResult.setVisibility(View.VISIBLE);
		tvShowAge.setVisibility(View.VISIBLE);
		laybg_calculate.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_test2_result));
	}

	/**
	 * Draws one item into the shared CalculateItem; only the shown numbers and result matter to
	 * the click checks.
	 */
	public void randomItem() {
		int iFirst = 0, iSecond = 0;
		int iResult = 0;
		int operatorFlag = random.nextInt(4);// 0~3
		switch (operatorFlag) {
		case OPERATOR_FLAG_PLUS:
			iFirst = random.nextInt(N) + 1;
			iSecond = random.nextInt(N) + 1;
			iResult = iFirst + iSecond;
			break;
		case OPERATOR_FLAG_SUBTRACT:
			iFirst = random.nextInt(N) + 1;
			iSecond = random.nextInt(N) + 1;
			// Swapping keeps the answer non-negative: drawing 3 and 7 gives 7 - 3 = 4.
			if (iFirst < iSecond) {
				int iTemp = iSecond;
				iSecond = iFirst;
				iFirst = iTemp;
			}
			iResult = iFirst - iSecond;
			break;
		case OPERATOR_FLAG_MULTIPLY:
			iFirst = random.nextInt(N) + 1;
			iSecond = random.nextInt(N) + 1;
			iResult = iFirst * iSecond;
			break;
		case OPERATOR_FLAG_DIVIDE:
			// Quotient and divisor are drawn first: 3 and 4 give 12 ÷ 4 = 3, so the dividend runs
			// from 1 to 100.
			iResult = random.nextInt(N) + 1;
			iSecond = random.nextInt(N) + 1;
			iFirst = iResult * iSecond;
			break;
		}
		item.setFirstNumber(iFirst);
		item.setSecondNumber(iSecond);
		item.setOperator(operatorFlag);
		item.setResult(iResult);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a new popup on each call and shows it only if allowed and not already showing;
	 * returning false keeps the system options menu from appearing.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// create the popupMenu
		popupMenu = new PopupMenu(this, mClick, R.layout.popup_calculate,
				R.id.restart_calculate);
		// dismiss the popup on a touch outside of it
		popupMenu.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE marks a touch outside the popup window, which closes it;
				// returning false leaves other handling unchanged.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}
				return false;
			}
		});

		// show the menu
		if ((popupMenu != null) && (bCanOpenMenu == true)
				&& (popupMenu.isShowing() == false)) {
			popupMenu.showAtLocation((View) findViewById(R.id.laybg_calculate),
					Gravity.BOTTOM, 0, 0);
		}
		return false;
	}

	/**
	 * Restarts the run through init and a new countdown thread, but only while bCanClick is open,
	 * so it has no effect during the countdown or between items.
	 */
	private OnClickListener mClick = new OnClickListener() {
		public void onClick(View v) {

			if (bCanClick == true) {
				if (popupMenu != null) {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the popup is showing, this press closes it and blocks reopening; the next menu press
		// allows the popup again.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.v("onkey", "enter..");

			if (bCanOpenMenu == true) {
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
					bCanOpenMenu = false;
				}
			} else {
				bCanOpenMenu = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Closing an open popup returns before super, so this back press does not finish the
			// activity.
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Only mutes future sound starts; timers and queued messages keep running while paused.
		bBeginFlag = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		bBeginFlag = true;
		super.onResume();
	}
}
