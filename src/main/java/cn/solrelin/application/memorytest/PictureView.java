/*
 * ImageView that paints five color-block bitmaps from a PictureItem at fixed points scaled by
 * density, with the canvas rotated by the item's angle. When the flag is set, the two blocks
 * chosen by the item's getRectOne and getRectTwo indexes are drawn with alpha 0, which leaves two
 * gaps; otherwise all five are drawn. The bitmaps are decoded again from their resource ids on
 * every draw.
 */
package cn.solrelin.application.memorytest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.widget.ImageView;

import cn.solrelin.application.memorytest.dataitem.PictureItem;

import java.util.ArrayList;

public class PictureView extends ImageView {

	private Paint mPaint = new Paint();
	private PictureItem item;
	private float fDensity;
	private Point[] arrPoint;
	/**
	 * Drawable resource ids read by index 0 to 4, so the list must hold at least five entries.
	 */
	private ArrayList<Integer> arrRectColors;
	private boolean flag;
	
		
	public PictureView(Context context,float density,PictureItem item,boolean flag)
	{
		super(context);
		
		this.fDensity = density;
		this.arrRectColors = item.getArrColors();
		this.item = item;
		this.flag = flag;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// Positions are given in dp and scaled to pixels; at a density of 2.0, p2 lands at (160,
		// 40).
		Point p1 = new Point((int)(10*fDensity),(int)(0*fDensity));
		Point p2 = new Point((int)(80*fDensity),(int)(20*fDensity));
		Point p3 = new Point((int)(0*fDensity),(int)(30*fDensity));
		Point p4 = new Point((int)(40*fDensity),(int)(50*fDensity));
		Point p5 = new Point((int)(90*fDensity),(int)(90*fDensity));
		arrPoint = new Point[]{p1,p2,p3,p4,p5};
		
		// Rotates around (77.5, 77.5) dp, which is the center of a 155 dp square, before any block
		// is drawn.
		canvas.rotate(item.getDegrees(),77.5F*fDensity,77.5F*fDensity);
		
		if(flag) //两个选中的色块画成透明
		{
			int iRectOne = item.getRectOne();
			int iRectTwo = item.getRectTwo();
			
			Log.v("iRectOne", iRectOne+"");
			Log.v("iRectTwo", iRectTwo+"");
			
			for(int i=0;i<5;i++)
			{ 
				Point p = arrPoint[i];
				Bitmap bitmap = 
					BitmapFactory.decodeResource(this.getResources(), arrRectColors.get(i));
				
				// Matches either chosen index; the non-short-circuit | evaluates both comparisons
				// but gives the same result as ||.
				if(i==iRectOne|i==iRectTwo)
				{
					mPaint.setAlpha(0);
					Log.v("alpha----0", mPaint.getAlpha()+"");
				}
				else
				{
					mPaint.setAlpha(255);
					Log.v("alpha---1", mPaint.getAlpha()+"");
				}
				
					Log.v("bitmap", bitmap.toString());
	
				canvas.drawBitmap(bitmap, p.x, p.y, mPaint);
			}
		}else //显示全部色块
		{
			// flag is set only in the constructor, so on this path the paint is never given alpha
			// 0 and keeps its default full opacity.
			for(int i=0;i<5;i++)
			{ 
				Bitmap bitmap = 
					BitmapFactory.decodeResource(this.getResources(), arrRectColors.get(i));
						Point p = arrPoint[i];
						canvas.drawBitmap(bitmap, p.x, p.y, mPaint);
			}
		}
	}

}
