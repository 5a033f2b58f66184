/*
 * A color-memory game screen. A background thread counts down 3, 2, 1, then a Handler on the UI
 * thread drives each round: four pictures built from one shuffled list of five colors, each with
 * its own rotation angle. One picture has two of its colors swapped, and the player taps that one.
 * A tap triggers a timed chain of messages: rotate, four flicker steps, fade out, then the next
 * round or the result. The fields iPosition, arrItem, the click flags and three MediaPlayers are
 * shared by the handler, the click listener and the menu code. init() must run before each
 * countdown.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.application.memorytest.PictureView;
import cn.solrelin.application.memorytest.PopupMenu;
import cn.solrelin.application.memorytest.R;
import cn.solrelin.application.memorytest.dataitem.PictureItem;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TestActivity_picture extends Activity {
	
	/**
	 * After a tap, the views rotate at once, flickering starts 2000 ms later, the four flicker
	 * steps come 500 ms apart, and the next round starts 1000 ms after the fade-out.
	 */
	private static final int SEND_MSG_DELAYED = 1000;   //默认消息发送延时间
	private static final int SEND_MSG_DELAYED_SHORT = 500;   //扰动图片时间间隔
	private static final int SEND_MSG_DELAYED_LONG = 2000;   //图片转动后，开始扰动前的时间间隔
	
	/**
	 * Message codes for the handler's switch; each handled case posts the next code in the chain.
	 */
	private static final int MSG_GAME_COUNT_DOWN = 2000;    //游戏开始前，显示一次3、2、1
	private static final int MSG_GAME_BEGIN = 2001;         //游戏开始
	private static final int MSG_GAME_NEXT = 2002;          //进行下一题
	private static final int MSG_GAME_SHOWRESULT = 2004;    //显示游戏结果
	
	private static final int MSG_PIC_ROTATE = 2005;       //答题后，图片转动
	private static final int MSG_PIC_FLICKER_STEP_ONE = 2006;     //干扰图片，第一次闪动
	private static final int MSG_PIC_FLICKER_STEP_TWO = 2007;     //干扰图片，第二次闪动
	private static final int MSG_PIC_FLICKER_STEP_THREE = 2008;   //干扰图片，第三次闪动
	private static final int MSG_PIC_FLICKER_STEP_FOUR = 2009;    //干扰图片，第四次闪动
	private static final int MSG_PIC_OUT = 2010; //游戏过程中，答完一题后，显示表格移出当前界面
	
	private static final int ANIMATION_ROTATE_DURATION = 1000;  //图片转动动画总时间
	
	/**
	 * Slot indexes used for both the layout array and arrItem, and compared against iPosition to
	 * judge a tap.
	 */
	private static final int IMG_POSITION_ONE = 0;   //第一个图片位置
	private static final int IMG_POSITION_TWO = 1;	 //第二个图片位置
	private static final int IMG_POSITION_THREE= 2; //第三个图片位置
	private static final int IMG_POSITION_FOUR = 3; //第四个图片位置
	
	/**
	 * Passed to PictureView as its last argument; flicker alternates the two values to make the
	 * odd picture blink.
	 */
	private static final boolean FLAG_HIDE_RECT = true;   //颜色块全部设为一样
	private static final boolean FLAG_SHOW_RECT = false;   //颜色块显示实际颜色
	
	/**
	 * Number of rounds; MSG_PIC_OUT compares iTestTimes with it to choose between the next round
	 * and the result.
	 */
	private static final int TESTTIMES = 10;    //测试次数
	
	private LinearLayout layBack;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private FrameLayout laybg_picture;
	private TextView tvTimePic;
	private TextView tvBottomPic;
	private TextView tvPicOne;
	private TextView tvPicTwo;
	private TextView tvPicThree;
	private TextView tvPicFour;
	
	private PictureView picView1;
	private PictureView picView2;
	private PictureView picView3;
	private PictureView picView4;
	/**
	 * Holds the four items after shuffling; index i is the item drawn in layout slot i+1.
	 */
	private ArrayList<PictureItem> arrItem;
	private PictureItem item1;
	private PictureItem item2;
	private PictureItem item3;
	private PictureItem item4;
	
	/**
	 * Slot (0 to 3) of the picture with the swapped colors, set anew in each generateImg.
	 */
	private int iPosition;  //记住应该被点击的位置
	private int iTestTimes;   //记录答题次数，满了就停止游戏
	private int iWrongTimes;  //记录答错次数
	/**
	 * lBeginTime is set in beginGame and lFinishTime at the last round's fade-out, so the span
	 * covers all ten rounds and their animation delays.
	 */
	private long lBeginTime;   //记录开始和结束的精确时间
	private long lFinishTime;
	/**
	 * Set true when a round is shown and false on the first tap, so one answer per round.
	 */
	private boolean bCanClick;   //点完一题后，在点击下一题之前，不能再点击
	private boolean bCanClickMenu;//菜单点击，在游戏开始之后才能进行。
	/**
	 * Cleared in onPause and onDestroy and set in onResume; the countdown, start and result sounds
	 * play only while it is true.
	 */
	private boolean bBeginFlag;   //页面处于前台时为true，用于控制是否播放声音
	/**
	 * Toggled by the menu key in onKeyDown and checked before the popup is shown.
	 */
	private boolean bCanOpenMenu;
	
	private MediaPlayer media;//倒计时、开始游戏和显示结果时的提示音
	private MediaPlayer mediaRight;//答对时的音乐
	private MediaPlayer mediaWrong;//答错时的音乐
	
	private PopupMenu popupMenu;
	private ViewGroup.LayoutParams params;//控件的宽度和高度
	private DisplayMetrics metric;//屏幕的宽高和密度
	
	/**
	 * findView must come before init, because init writes to the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.test_picture);
		findView();
		
		init();
		
		//开始计时   3  2  1
		Thread thread = new Thread() {

			public void run() {
				countDown();
			}
		};
		thread.start();
		
		layout1.setOnClickListener(listener);
		layout2.setOnClickListener(listener);
		layout3.setOnClickListener(listener);
		layout4.setOnClickListener(listener);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Resets counters, flags, views and the four items, and swaps in fresh sound players. Used at
	 * start-up and again by the restart menu.
	 */
	private void init()
	{
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				  ViewGroup.LayoutParams.FILL_PARENT);
		iTestTimes = 0;
		iWrongTimes = 0;
		bBeginFlag = true;
		bCanOpenMenu = true;
		tvTimePic.setBackgroundDrawable(getResources().getDrawable(R.drawable.countdown0));
		
		tvPicOne.setVisibility(View.INVISIBLE);
		tvPicTwo.setVisibility(View.INVISIBLE);
		tvPicThree.setVisibility(View.INVISIBLE);
		tvPicFour.setVisibility(View.INVISIBLE);
		layBack.setVisibility(View.INVISIBLE);
		tvTimePic.setVisibility(View.VISIBLE);
		tvBottomPic.setVisibility(View.INVISIBLE);
		tvTimePic.setBackgroundDrawable(getResources().getDrawable(R.drawable.countdown0));
		tvTimePic.setText("");
		laybg_picture.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_test4));
		layout1.removeAllViews();
		layout2.removeAllViews();
		layout3.removeAllViews();
		layout4.removeAllViews();
		item1 = new PictureItem();
		item2 = new PictureItem();
		item3 = new PictureItem();
		item4 = new PictureItem();
		bCanClick = false;
		bCanClickMenu = false;
		// The screen density read here is handed to every PictureView that is built.
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		//释放之前的播放器
		if(media!=null)
		{
			media.stop();
			media.release();
			media = null;
		}
		if(mediaRight!=null)
			mediaRight.release();
		if(mediaWrong!=null)
			mediaWrong.release();
		// MediaPlayer.create returns null when it fails, which is why every use of these players
		// checks for null first.
		media = MediaPlayer.create(TestActivity_picture.this,R.raw.countdown);
		mediaRight = MediaPlayer.create(TestActivity_picture.this,R.raw.right);
		mediaWrong = MediaPlayer.create(TestActivity_picture.this,R.raw.wrong);
	}
	
	private void findView()
	{
		laybg_picture = (FrameLayout)findViewById(R.id.laybg_picture);
		layBack = (LinearLayout)findViewById(R.id.layPicBack);
		tvTimePic = (TextView)findViewById(R.id.tvtimepic);
		layout1 = (LinearLayout)findViewById(R.id.layoutPic1);
		layout2 = (LinearLayout)findViewById(R.id.layoutPic2);
		layout3 = (LinearLayout)findViewById(R.id.layoutPic3);
		layout4 = (LinearLayout)findViewById(R.id.layoutPic4);
		tvBottomPic = (TextView)findViewById(R.id.tvpicbottom);
		tvPicOne = (TextView)findViewById(R.id.tvpicone);
		tvPicTwo = (TextView)findViewById(R.id.tvpictwo);
		tvPicThree = (TextView)findViewById(R.id.tvpicthree);
		tvPicFour = (TextView)findViewById(R.id.tvpicfour);
	}
	
	//开始之前由3变到1的动画过度
	private void countDown()
	{
		for(int i=2; i>-1; i--)
		{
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
	 * Built in a field initializer while the activity is created, so it is tied to the UI thread's
	 * looper; all view changes in the game flow happen here.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Once the activity is leaving, nothing runs, so no player is made after onDestroy.
			if(isFinishing())
				return;
			final int imgId[] = {R.drawable.countdown1,R.drawable.countdown2,R.drawable.countdown3};
			
			switch(msg.what)
			{
			case MSG_GAME_COUNT_DOWN:
				if(media!=null)
				{
					if(bBeginFlag)
						media.start();
					// For example, arg1 = 2 selects countdown3, the first image shown.
					tvTimePic.setBackgroundDrawable(getResources().getDrawable(imgId[msg.arg1]));
				}
				break;
			
			case MSG_GAME_BEGIN:
				beginGame();
				break;
				
			// Each view turns back by its own item's angle. The slot at iPosition is emptied at
			// once and refilled by the flicker steps with an unrotated copy.
			case MSG_PIC_ROTATE://对图片进行转动一下
				picView1.startAnimation(getAnim(IMG_POSITION_ONE));
				picView2.startAnimation(getAnim(IMG_POSITION_TWO));
				picView3.startAnimation(getAnim(IMG_POSITION_THREE));
				picView4.startAnimation(getAnim(IMG_POSITION_FOUR));             
				handler.sendEmptyMessageDelayed(MSG_PIC_FLICKER_STEP_ONE, SEND_MSG_DELAYED_LONG);//经过2秒后，开始扰动
				
				//把当前将要被闪烁的图片view从layout中移除掉
				LinearLayout[] layout = {
						layout1,layout2,layout3,layout4
				};
				layout[iPosition].removeAllViews();
				
				break;
	
			// Four steps alternate hide and show on the odd slot, 500 ms apart, and the last one
			// posts the fade-out.
			case MSG_PIC_FLICKER_STEP_ONE://扰动共进行四步，隐藏和显示交替
				flicker(FLAG_HIDE_RECT);
				handler.sendEmptyMessageDelayed(MSG_PIC_FLICKER_STEP_TWO, SEND_MSG_DELAYED_SHORT);
				break;
			
			case MSG_PIC_FLICKER_STEP_TWO:
				flicker(FLAG_SHOW_RECT);
				handler.sendEmptyMessageDelayed(MSG_PIC_FLICKER_STEP_THREE, SEND_MSG_DELAYED_SHORT);
				break;
		
			case MSG_PIC_FLICKER_STEP_THREE:
				flicker(FLAG_HIDE_RECT);
				handler.sendEmptyMessageDelayed(MSG_PIC_FLICKER_STEP_FOUR, SEND_MSG_DELAYED_SHORT);
				break;
				
			case MSG_PIC_FLICKER_STEP_FOUR:
				flicker(FLAG_SHOW_RECT);
				handler.sendEmptyMessageDelayed(MSG_PIC_OUT, SEND_MSG_DELAYED_SHORT);
				break;
				
			case MSG_PIC_OUT://扰动完毕后，把表格alpha_out
				layBack.startAnimation(AnimationUtils.loadAnimation(TestActivity_picture.this, R.anim.alpha_out));
				// iTestTimes is raised on each tap, so after the tenth answer it equals TESTTIMES
				// and the result is scheduled instead of a new round.
				if(iTestTimes == TESTTIMES)//当前已经是答完最后一题，该显示结果了
				{
					lFinishTime = System.currentTimeMillis();
					handler.sendEmptyMessageDelayed(MSG_GAME_SHOWRESULT,SEND_MSG_DELAYED);
				}
				else
					handler.sendEmptyMessageDelayed(MSG_GAME_NEXT,SEND_MSG_DELAYED);
				break;	
				
			case MSG_GAME_NEXT://进行到下一题，显示新的图片表格
				nextOne();
				break;
				
			case MSG_GAME_SHOWRESULT://开始显示游戏结果
				showResult();
				break;
			}
		}
	};
	
	/**
	 * Builds one round. Example: shuffled colors [A,B,C,D,E] with rectOne = 1 and rectTwo = 3 give
	 * the altered list [A,D,C,B,E]. The four items get angles 0, 90, 180 and 270. They are
	 * shuffled into random slots, and the item landing at iPosition gets the altered list and the
	 * swap indexes.
	 */
	private void generateImg()
	{
		ArrayList<Integer> arrColors = new ArrayList<Integer>();
		arrColors.add(R.drawable.yellowrect);
		arrColors.add(R.drawable.bluerect);
		arrColors.add(R.drawable.redrect);
		arrColors.add(R.drawable.greenrect);
		arrColors.add(R.drawable.purplerect);
		
		Collections.shuffle(arrColors);//随机打乱5个颜色的顺序
		
		ArrayList<Integer> arrColorsDif = new ArrayList<Integer>();
		
		int rectOne = 0;//记住被互换的位置
		int rectTwo = 0;
		Random rand = new Random();
		
		//随机发生，应该被点击的图片是在第几个位置
		iPosition = rand.nextInt(4);
		Log.v("generate---position",""+iPosition);
		
		//随机发生，颜色块被交换的位置
		boolean bTempFlag = true;
		// Redraws until the two indexes differ, so the altered list always differs from the
		// original; on average 1.25 tries.
		while(bTempFlag)
		{
			rectOne = rand.nextInt(5);
			rectTwo = rand.nextInt(5);
			if(rectOne != rectTwo)
				bTempFlag = false;
		}
		
		//复制arrColors后交换rectOne和rectTwo两个位置的颜色，得到arrColorsDif，赋给四个图片中被交换的图片
		arrColorsDif.add(arrColors.get(0));
		arrColorsDif.add(arrColors.get(1));
		arrColorsDif.add(arrColors.get(2));
		arrColorsDif.add(arrColors.get(3));
		arrColorsDif.add(arrColors.get(4));
		
		// Both values are read from the unaltered arrColors, so the two set calls can run in
		// either order.
		arrColorsDif.set(rectOne, arrColors.get(rectTwo));
		arrColorsDif.set(rectTwo, arrColors.get(rectOne));
		
		Log.v("generate---rectOne",rectOne+"");
		Log.v("generate---rectTwo",rectTwo+"");
		
		//初始化图片对象(自动生成并且随机打乱排序)
		item1.setDegrees(0.0f);
		item1.setDifFlag(false);
		item1.setArrColors(arrColors);
		
		item2.setDegrees(90.0f);
		item2.setDifFlag(false);
		item2.setArrColors(arrColors);
		
		item3.setDegrees(180.0f);
		item3.setDifFlag(false);
		item3.setArrColors(arrColors);
		
		item4.setDegrees(270.0f);
		item4.setDifFlag(false);
		item4.setArrColors(arrColors);
		
		//放图片对象的ArrayList对象重新定义以防之前的残留
		arrItem = new ArrayList<PictureItem>();
		
		arrItem.add(item1);
		arrItem.add(item2);
		arrItem.add(item3);
		arrItem.add(item4);
		
		// After the shuffle each slot shows a random angle, and the odd picture ends up wherever
		// iPosition points.
		Collections.shuffle(arrItem);
		
		//给iPosition所记住应该被点击的图片对象，设置被交换的位置。
		arrItem.get(iPosition).setRectOne(rectOne);
		arrItem.get(iPosition).setRectTwo(rectTwo);
		arrItem.get(iPosition).setDifFlag(true);
		arrItem.get(iPosition).setArrColors(arrColorsDif);
		
		// The layouts are cleared first so the new views replace the old ones instead of piling
		// up.
		layout1.removeAllViews();
		layout2.removeAllViews();
		layout3.removeAllViews();
		layout4.removeAllViews();
		
		picView1 = new PictureView(TestActivity_picture.this, metric.density, arrItem.get(IMG_POSITION_ONE), FLAG_SHOW_RECT);
		picView2 = new PictureView(TestActivity_picture.this, metric.density, arrItem.get(IMG_POSITION_TWO), FLAG_SHOW_RECT);
		picView3 = new PictureView(TestActivity_picture.this, metric.density, arrItem.get(IMG_POSITION_THREE), FLAG_SHOW_RECT);
		picView4 = new PictureView(TestActivity_picture.this, metric.density, arrItem.get(IMG_POSITION_FOUR), FLAG_SHOW_RECT);
		
		Log.v("generate--degrees1",arrItem.get(0).getDegrees()+"");
		Log.v("generate--degrees2",arrItem.get(1).getDegrees()+"");
		Log.v("generate--degrees3",arrItem.get(2).getDegrees()+"");
		Log.v("generate--degrees4",arrItem.get(3).getDegrees()+"");
		
		layout1.addView(picView1,params);
		layout2.addView(picView2,params);
		layout3.addView(picView3,params);
		layout4.addView(picView4,params);
		
		// Progress label; for example, before the first answer iTestTimes is 0 and the label reads
		// 1/10.
		tvBottomPic.setText((iTestTimes+1) + "/" + TESTTIMES);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		layBack.startAnimation(animation);
	}
	
	/**
	 * Replaces the countdown player with the start sound, shows the game area, builds the first
	 * round, and only then starts the clock and enables taps.
	 */
	private void beginGame()
	{
		if(media!=null)//用于开始游戏时的提示语音
		{
			media.stop();
			media.release();
			media = null;
		}
		media = MediaPlayer.create(TestActivity_picture.this, R.raw.entergame);
		if(media!=null&&bBeginFlag)
			media.start();
		tvBottomPic.setVisibility(View.VISIBLE);
		layBack.setVisibility(View.VISIBLE);
		tvTimePic.setVisibility(View.INVISIBLE);
		generateImg();
		lBeginTime = System.currentTimeMillis();
		bCanClick = true;
		bCanClickMenu = true;
	}
	
	/**
	 * Clears the previous round's right/wrong marks before building the next round; the clock
	 * keeps running from beginGame.
	 */
	private void nextOne()
	{	
		tvPicOne.setVisibility(View.INVISIBLE);
		tvPicTwo.setVisibility(View.INVISIBLE);
		tvPicThree.setVisibility(View.INVISIBLE);
		tvPicFour.setVisibility(View.INVISIBLE);
		generateImg();
		bCanClick = true;
		bCanClickMenu = true;
	}
	
	/**
	 * Handles taps on the four slots. Each accepted tap counts as one answer, whether right or
	 * wrong, then sets the chosen slot's mark and plays a sound. A wrong tap also adds to
	 * iWrongTimes.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Runs even when the tap is ignored, so the restart menu stays locked until nextOne or
			// showResult enables it again.
			bCanClickMenu = false;//完成点击操作后，不能再开启菜单
			
			if(bCanClick)//第一次点击操作后，就不能再点击了，如果再点击，直接pass，直到等到进入下一题才继续点击操作
			{
				bCanClick = false;//点击之后，屏蔽掉点击操作
				
				iTestTimes += 1;
				
				Log.v("OnClickListener---position",iPosition+"");
				
				//被点击的位置和正确的位置相同则显示答对标记，否则显示答错标记并记录错误次数
				switch(v.getId())
				{				
				case R.id.layoutPic1:
					tvPicOne.setVisibility(View.VISIBLE);
					if(iPosition == IMG_POSITION_ONE)
					{
						if(mediaRight!=null)//用于正确提示语音
						{
							mediaRight.start();
						}
						tvPicOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.picright));
					}
					else
					{
						if(mediaWrong!=null){//用于错误提示语音
							mediaWrong.start();
						}
						
						tvPicOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.picwrong));
						iWrongTimes = iWrongTimes + 1;
					}
					
					break;
					
				case R.id.layoutPic2:
					tvPicTwo.setVisibility(View.VISIBLE);
					if(iPosition == IMG_POSITION_TWO)
					{
						if(mediaRight!=null){
							mediaRight.start();
						}
						
						tvPicTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.picright));
					}
					else
					{
						if(mediaWrong!=null){
							mediaWrong.start();
						}
						
						tvPicTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.picwrong));
						iWrongTimes = iWrongTimes + 1;
					}
					break;
					
				case R.id.layoutPic3:
					tvPicThree.setVisibility(View.VISIBLE);
					if(iPosition == IMG_POSITION_THREE)
					{
						if(mediaRight!=null){
							mediaRight.start();
						}
						
						tvPicThree.setBackgroundDrawable(getResources().getDrawable(R.drawable.picright));
					}
					else
					{
						if(mediaWrong!=null){
							mediaWrong.start();
						}
						
						tvPicThree.setBackgroundDrawable(getResources().getDrawable(R.drawable.picwrong));
						iWrongTimes = iWrongTimes + 1;
					}
					break;
					
				case R.id.layoutPic4:
					tvPicFour.setVisibility(View.VISIBLE);
					if(iPosition == IMG_POSITION_FOUR)
					{
						if(mediaRight!=null){
							mediaRight.start();
						}
						
						tvPicFour.setBackgroundDrawable(getResources().getDrawable(R.drawable.picright));
					}
					else
					{
						if(mediaWrong!=null){
							mediaWrong.start();
						}
						
						tvPicFour.setBackgroundDrawable(getResources().getDrawable(R.drawable.picwrong));
						iWrongTimes = iWrongTimes + 1;
					}
					break;
				
				}
				// Starts the rotate, flicker and fade chain that ends in the next round or the
				// result.
				handler.sendEmptyMessage(MSG_PIC_ROTATE);//每次选答一次，就把新图片转动一下
			}
			
		}
	};
	
	/**
	 * Turns the elapsed seconds and the error count into an age figure. The span includes the
	 * fixed waits: about 5 s between rounds nine times plus 4 s in the last round, roughly 49 s in
	 * all. Example: 80 s with 3 errors gives 80 + 12 = 92, then 92/2 - 16 = 30. 50 s with 6 errors
	 * gives 50 + 90 = 140, then 70 - 16 = 54.
	 */
	private void showResult()
	{	
		//毫秒换算成秒
		int iDuration = (int)((lFinishTime - lBeginTime)/1000);
		
		//错误少于5次时每次错误加4秒；否则用时少于60秒时每次错误加15秒，其余每次错误加10秒
		//最后的值除以2再减去16，得到大脑年龄值，限制在20到120之间
		
		if(iWrongTimes < 5)
			iDuration += iWrongTimes * 4;
		else if(iDuration < 60)
			iDuration += iWrongTimes * 15;
		else
			iDuration += iWrongTimes * 10;
		
	    // Integer division truncates. A total below 72 clamps to 20, and one of 274 or more clamps
	    // to 120.
	    int iAge = iDuration/2 - 16;
	    if(iAge>120)
	    	iAge =120;
	    else if(iAge<20)
	    	iAge = 20;
	    
	    // The answer sounds are released here because no taps are accepted once the result shows;
	    // init creates them again on restart.
	    if(mediaRight!=null){
			mediaRight.stop();
			mediaRight.release();
			mediaRight = null;
		}
		
		if(mediaWrong!=null){
			mediaWrong.stop();
			mediaWrong.release();
			mediaWrong = null;
		}
		
		if(media!=null)
		{
			media.stop();
			media.release();
			media = null;
		}
		
		media = MediaPlayer.create(TestActivity_picture.this, R.raw.showage);
		if(media!=null&&bBeginFlag)
			media.start();
	    laybg_picture.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_test4_result));
		tvBottomPic.setText(R.string.testresult);
		tvTimePic.setVisibility(View.VISIBLE);
		tvTimePic.setBackgroundDrawable(getResources().getDrawable(R.drawable.countdown0));
		layBack.setVisibility(View.INVISIBLE);
    	// The leading line breaks push the age text down within the countdown background.
    	tvTimePic.setText("\n\n\n\n" + getString(R.string.Brainage) + " " + iAge + " " + getString(R.string.age));
    	bCanClickMenu = true;//游戏结果显示出来后，可以开启菜单了，不过只能重新开始游戏
	}
	
	/**
	 * Rebuilds the odd slot's view each time, with its item's angle forced to 0 and the given
	 * hide/show flag, and hides the answer marks so they do not cover the blinking picture.
	 */
	private void flicker(boolean flag)
	{
		tvPicOne.setVisibility(View.INVISIBLE);
		tvPicTwo.setVisibility(View.INVISIBLE);
		tvPicThree.setVisibility(View.INVISIBLE);
		tvPicFour.setVisibility(View.INVISIBLE);
		
		LinearLayout[] layout = {
				layout1,layout2,layout3,layout4
		};
		
		// This changes the shared item, so later views built from it also use angle 0.
		arrItem.get(iPosition).setDegrees(0.0f);//应该被点击的图片角度设为0，直接闪动
		
		layout[iPosition].removeAllViews();
		
		PictureView picViewDif = new PictureView(TestActivity_picture.this, metric.density, arrItem.get(iPosition), flag);
		
		layout[iPosition].addView(picViewDif,params);
	}

	/**
	 * Rotates from 0 to minus the item's angle about the view's center. For example, the item at
	 * 270 turns by -270 over 1000 ms.
	 */
	private Animation getAnim(int position)
	{
		RotateAnimation rotateAnimation = new RotateAnimation(
				0.0f, - arrItem.get(position).getDegrees(), //开始角度，结束角度
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, //以自身中心为旋转点
				RotateAnimation.RELATIVE_TO_SELF, 0.5f
		);
		
		rotateAnimation.setDuration(ANIMATION_ROTATE_DURATION);
		// Without fillAfter the view would snap back to its start pose when the animation ends.
		rotateAnimation.setFillAfter(true);//动画结束后保持结束时的状态
		
		return rotateAnimation;
	}
	
	
	/**
	 * Releases all three players and clears bBeginFlag. The handler checks isFinishing, so
	 * messages still queued do nothing once the activity is leaving.
	 */
	protected void onDestroy() {
		
		if(mediaRight!=null){
			mediaRight.stop();
			mediaRight.release();
			mediaRight = null;
		}
		
		if(mediaWrong!=null){
			mediaWrong.stop();
			mediaWrong.release();
			mediaWrong = null;
		}
		
		if(media!=null)
		{
			media.stop();
			media.release();
			media = null;
		}
		
		bBeginFlag = false;
		
		super.onDestroy();
	}
	 
	/**
	 * A single item is added so that the menu key has a menu to open, which leads to onMenuOpened.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * A new PopupMenu is built on every opening and shows only while bCanOpenMenu is true; its
	 * restart button goes to mClick.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		//使用popupWindow显示menu
		popupMenu = new PopupMenu(this, mClick, R.layout.popup_picture,
				R.id.restart_picture);
		// A touch outside the popup closes it; returning false lets the touch continue normally.
		popupMenu.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE
						&& popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
				return false;
			}
		});
		
		if(popupMenu!=null&&bCanOpenMenu)//当前popupMenu存在，且不处于显示状态时，弹出popupMenu，
		{
			if(!popupMenu.isShowing())
				popupMenu.showAtLocation((View) findViewById(R.id.laybg_picture), 
        			Gravity.BOTTOM, 0, 0); 
		}
		
		return false;
	}
	
	/**
	 * Restart is accepted only while bCanClickMenu is true, which holds while a round awaits an
	 * answer and after the result shows. It resets with init and runs a new countdown thread.
	 */
	private View.OnClickListener mClick = new View.OnClickListener(){

		public void onClick(View view) {
			
			//当游戏已经开始，可点击的时候，将popupmenu转为不可见，开始重新游戏
			if(bCanClickMenu)
			{
				if(popupMenu!=null&&popupMenu.isShowing())
					popupMenu.dismiss();
				init();//重置计数，重新初始化界面和数据
				Thread thread = new Thread() {
	
					public void run() {
						countDown();
					}
				};
				thread.start();
			}
		}
	};
	
	/**
	 * The menu key closes an open popup and clears bCanOpenMenu. The next press while the flag is
	 * clear just sets it again. Back closes an open popup first.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
	    if(keyCode == KeyEvent.KEYCODE_MENU) 
	    {
	        Log.v("onkey","enter..");
	        if(bCanOpenMenu)
	        {
	        	if(popupMenu!=null&&popupMenu.isShowing())
	        	{
	        		popupMenu.dismiss();
		        	bCanOpenMenu = false;
	        	}
	        }
	        else
	        	bCanOpenMenu = true;
	    }
	    else if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if(popupMenu!=null&&popupMenu.isShowing())
	    	{
	    		popupMenu.dismiss();
	    		// Returning here without calling super skips the default back handling, so the
	    		// press that closes the popup does not leave the screen.
	    		return false; 
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * Clearing the flag keeps the countdown, start and result sounds silent while the screen is in
	 * the background.
	 */
	@Override
	protected void onPause() {
		bBeginFlag = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		bBeginFlag = true;
		super.onResume();
	}
}
