/*
 * Popup whose content is inflated from a caller-given layout, whose root must be a LinearLayout
 * because of the cast. It sizes to its content, does not take focus, closes on an outside touch
 * and uses the PopupAnimation style. Only the one view with btnId is wired to the caller's
 * listener.
 */
package cn.solrelin.application.memorytest;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupMenu extends PopupWindow{

	private LinearLayout layout;
	
	public PopupMenu(Context context,View.OnClickListener clickListener,int layoutId,int btnId){
		super(context);

		Log.v("popupWindow","enter...");
		
		// Inflated with no parent, so the size is set here by the two setters that follow instead
		// of by the layout's root params.
		this.layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
		this.setContentView(this.layout);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.test1));
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// The id must exist inside the inflated layout, or findViewById returns null here.
		this.layout.findViewById(btnId).setOnClickListener(clickListener);

	}	
}
