/*
 * Builds one grid cell per DigitItem in the list, each a FrameLayout with a balloon image stacked
 * under a number image. getView reads the item's flag and picks drawables either by indexing the
 * two static resource tables with the item's balloon id and value, or from the fixed burst images.
 * The fly and disappear flags also start an animation on the whole cell. The list is kept by
 * reference, and only a newly created cell is set up from its item; a passed-in convertView is
 * handed back unchanged.
 */
package cn.solrelin.application.memorytest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.solrelin.application.memorytest.dataitem.DigitItem;

import java.util.ArrayList;

//本类与GridView相关联，将GridView的View展示在屏幕上，在每个展示位置上显示一个FrameLayout
//这个layout上叠加两个图层：气球图片和数字图片
public class GridViewAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<DigitItem> list;
	/**
	 * Whole-number scale factor for the minimum cell height, so a density of 2 gives 2*190 = 380
	 * pixels.
	 */
	private int density;
	/**
	 * Indexed by DigitItem.getValue(), so values must lie in 0..9; a value of 7 selects number7.
	 */
	private static final int[] imgNumberId = new int[]{R.drawable.number0,
													   R.drawable.number1,
													   R.drawable.number2,
													   R.drawable.number3,
													   R.drawable.number4,
													   R.drawable.number5,
													   R.drawable.number6,
													   R.drawable.number7,
													   R.drawable.number8,
													   R.drawable.number9
	                                                   };

	/**
	 * Indexed by DigitItem.getBalloonId(), so ids must lie in 0..5.
	 */
	private static final int[] imgBalloonId = new int[]{R.drawable.balloon0,
														R.drawable.balloon1,
														R.drawable.balloon2,
														R.drawable.balloon3,
														R.drawable.balloon4,
														R.drawable.balloon5
	                                                    };
/**
 * Values compared with DigitItem.getFlag(); FLAG_SHOW_SPACE gives neither image a background,
 * which leaves an empty cell.
 */
private static final int FLAG_SHOW_SPACE=0;
private static final int FLAG_SHOW_VALUE =1;//显示图片样式
private static final int FLAG_SHOW_QUESTION =2;//显示问号图片样式
private static final int FLAG_EXPLODE_STEPONE=3;//爆炸效果变化到第一步
private static final int FLAG_EXPLODE_STEPTWO=4;//爆炸效果变化到第二步
private static final int FLAG_EXPLODE_STEPTHREE=5;//爆炸效果变化到第三步
private static final int FLAG_EXPLODE_DISAPPEAR=6;//爆炸效果变化到第四步，最后一步，消失
private static final int FLAG_BALLOON_FLY=7;//气球飞扬

	public GridViewAdapter(Context context,ArrayList<DigitItem> list,int density){
		this.context=context;
	    this.list = list;
	    this.density = density;
	}
	@Override
	public int getCount() {
		// One grid cell for each list entry, so an empty list shows an empty grid.
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the item itself.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout frameLay;
	     if(convertView==null){//首次创建item时
			 
             ImageView imgBalloon = new ImageView(context);
             ImageView imgNumber = new ImageView(context);
             
             frameLay = new FrameLayout(context);
             // Child index sets the drawing order: the balloon at 0 is drawn first, and the number
             // at 1 is drawn over it.
             frameLay.addView(imgBalloon,0);     
             frameLay.addView(imgNumber,1);     
 	         // Gives every cell the same minimum height, whatever its images are.
 	         frameLay.setMinimumHeight(density*190);
 	         
             switch (list.get(position).getFlag()) {
 			case FLAG_SHOW_SPACE:
 			break;
             case FLAG_SHOW_VALUE:
            	 imgBalloon.setBackgroundResource(imgBalloonId[list.get(position).getBalloonId()]);
            	 imgNumber.setBackgroundResource(imgNumberId[list.get(position).getValue()]);
            	 break;
             case FLAG_SHOW_QUESTION:
            	 imgBalloon.setBackgroundResource(imgBalloonId[list.get(position).getBalloonId()]);
            	 imgNumber.setBackgroundResource(R.drawable.balloon_ask);
 			     break;
             case FLAG_BALLOON_FLY:
            	 imgBalloon.setBackgroundResource(imgBalloonId[list.get(position).getBalloonId()]);
            	 imgNumber.setBackgroundResource(imgNumberId[list.get(position).getValue()]);
            	 frameLay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.balloon_fly));
            	 break;
             // The burst steps only change the balloon layer; the number layer keeps no
             // background, so only the burst frame shows.
             case FLAG_EXPLODE_STEPONE:
            	 imgBalloon.setBackgroundResource(R.drawable.balloon_explode1);	 
            	 break;
             case FLAG_EXPLODE_STEPTWO:
            	 imgBalloon.setBackgroundResource(R.drawable.balloon_explode2);
            	 break;
             case FLAG_EXPLODE_STEPTHREE:
            	 imgBalloon.setBackgroundResource(R.drawable.balloon_explode3);
            	 break;
             // The last step keeps the third burst frame and lets the animation carry the cell out
             // of view.
             case FLAG_EXPLODE_DISAPPEAR:
            	 imgBalloon.setBackgroundResource(R.drawable.balloon_explode3);
            	 frameLay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.balloon_disappear));
            	 break;
 			}	 
		}else {
			// A recycled cell is returned as it already looks; its flag is not read again.
			frameLay = (FrameLayout)convertView;
		}
		  return frameLay;  
	}
}
