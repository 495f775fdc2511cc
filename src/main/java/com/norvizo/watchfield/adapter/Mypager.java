/*
 * Pages a ViewPager through a list of ready-made views. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. isViewFromObject matches
 * by identity, destroyItem removes the view again, and setPages swaps in a new list and tells the
 * pager.
 */
package com.norvizo.watchfield.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Mypager extends PagerAdapter{
	ArrayList<View> pages = null;
	
	public Mypager(){
		super();
		// Starts with an empty list, so getCount is 0 until setPages is called.
		pages = new ArrayList<View>();
	}
	
	public void setPages(ArrayList<View> data){
		this.pages=data;
		// Notifying makes the pager read getCount and the pages again.
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity check is enough.
		return view==object;
	}

}
