/*
 * Home screen that runs full screen without a title bar and keeps five cloud images drifting, each
 * with its own animation. One shared click listener serves four buttons: it plays a start sound
 * and then opens the test activity matched to the tapped button's id (digit, calculate, color or
 * picture). The MediaPlayer is created once in onCreate, used by the listener on every tap and
 * released in onDestroy.
 */
package cn.solrelin.application.memorytest;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import cn.solrelin.application.memorytest.activity.TestActivity_calculate;
import cn.solrelin.application.memorytest.activity.TestActivity_color;
import cn.solrelin.application.memorytest.activity.TestActivity_digit;
import cn.solrelin.application.memorytest.activity.TestActivity_picture;

public class MainActivity extends Activity{
	private ImageView imgCloud1;
	private ImageView imgCloud2;
	private ImageView imgCloud3;
	private ImageView imgCloud4;
	private ImageView imgCloud5;
	private MediaPlayer media;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v("main-------------------", "oncreate");
		//---------------------------------------------------
		//---------------全屏--------------------------------
		//---------------------------------------------------
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// The title removal above and this fullscreen flag are both applied before setContentView,
		// because window features must be requested before content is added.
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//---------------------------------------------------
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		
		
		final Button btFirst = (Button)findViewById(R.id.btFirst);
		final Button btSecond = (Button)findViewById(R.id.btSecond);
		final Button btThird = (Button)findViewById(R.id.btThird);
		final Button btFourth = (Button)findViewById(R.id.btFourth);
		
		imgCloud1=(ImageView)findViewById(R.id.imgCloud1);		
		imgCloud2=(ImageView)findViewById(R.id.imgCloud2);	
		imgCloud3=(ImageView)findViewById(R.id.imgCloud3);	
		imgCloud4=(ImageView)findViewById(R.id.imgCloud4);	
		imgCloud5=(ImageView)findViewById(R.id.imgCloud5);
		
		
		// Created once and reused for every tap rather than built per click.
		media = MediaPlayer.create(MainActivity.this, R.raw.start);
		
		// Each cloud gets its own animation resource and a freshly loaded Animation, so the clouds
		// move independently.
		imgCloud1.startAnimation(getAnim(R.anim.cloud1));		
		imgCloud2.startAnimation(getAnim(R.anim.cloud2));
		imgCloud3.startAnimation(getAnim(R.anim.cloud3));
		imgCloud4.startAnimation(getAnim(R.anim.cloud4));	
		imgCloud5.startAnimation(getAnim(R.anim.cloud5));
		
		// A single listener shared by all four buttons, which tells them apart by view id.
		View.OnClickListener clickListener = new View.OnClickListener(){

			public void onClick(View v) 
			{
				// The sound starts before the switch, so it plays for each of the four buttons
				// before the new activity opens.
				media.start();
				
				switch (v.getId()) 
				{
				
				case R.id.btFirst:
					Intent firstIntent = new Intent(MainActivity.this,TestActivity_digit.class);
					startActivity(firstIntent);
					
					break;
					
				case R.id.btSecond:
					Intent secondIntent = new Intent(MainActivity.this,TestActivity_calculate.class);
					startActivity(secondIntent);
					
					break;
					
				case R.id.btThird:
					Intent thirdIntent = new Intent(MainActivity.this,TestActivity_color.class);
					startActivity(thirdIntent);
					
					break;
					
				case R.id.btFourth:
					Intent fourthIntent = new Intent(MainActivity.this,TestActivity_picture.class);
					startActivity(fourthIntent);
					break;
				}
			}
			
		};
		
		btFirst.setOnClickListener(clickListener);
		btSecond.setOnClickListener(clickListener);
		btThird.setOnClickListener(clickListener);
		btFourth.setOnClickListener(clickListener);
		

	}

	@Override
	protected void onDestroy() {
		// Releasing frees the player's resources, and clearing the field stops a second release on
		// a later call.
		if (media != null) {
			media.release();
			media = null;
		}
		super.onDestroy();
	}

	/**
	 * Loads a new Animation instance on each call, so no two views share one animation object.
	 */
	private Animation getAnim(int anim){
	        return AnimationUtils.loadAnimation(this, anim);
	 }
}
