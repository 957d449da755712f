/*
 * Keeps one shared stack of root layouts. Each screen pushes its top layout when it opens, the
 * newest is read with getLastRootLayout, and it is popped when that screen closes.
 */
package com.calsalia.ecloud.utils;

import android.view.ViewGroup;

import java.util.Stack;

public class SlidingManager {
	private static SlidingManager INSTANCE;
	private Stack<ViewGroup> cacheStack = new Stack<ViewGroup>();
	
	public static SlidingManager i(){
		if(INSTANCE == null){
			INSTANCE = new SlidingManager();
		}
		
		return INSTANCE;
	}
	private SlidingManager(){}
	
	
	/**
	 * 设置当前界面的最上层布局
	 */
	public void setLastRootLayout(ViewGroup vg){
		cacheStack.push(vg);
	}
	
	
	public ViewGroup getLastRootLayout(){
		// Returns null on an empty stack instead of letting peek throw EmptyStackException.
		return cacheStack!=null && cacheStack.size()>0 ? cacheStack.peek() : null;
	}
	
	
	/**
	 * 清除顶部的布局
	 */
	public void removeLastRootLayout(){
		// Popping an empty stack does nothing.
		if(cacheStack==null || cacheStack.size()<1){
			return;
		}
		
		cacheStack.pop();
	}
	
	/**
	 * 重新设置
	 */
	public void clear(){
		cacheStack.clear();
	}
}
