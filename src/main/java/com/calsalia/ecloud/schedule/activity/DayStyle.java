/*
 * Static style helpers for a calendar grid: ARGB color constants, a weekday name table indexed by
 * Calendar day constants, color choosers and a mapping from a column index to a Calendar weekday.
 * Nothing here holds per-instance state.
 */
package com.calsalia.ecloud.schedule.activity;

import android.graphics.Color;

import java.util.Calendar;

public class DayStyle {
	/**
	 * All colors are ARGB with alpha 0xff, so they are fully opaque.
	 */
	public static final int 	iColorFrameHeader = 0xff0085c7; 
	public static final int 	iColorFrameHeaderHoliday = 0xff707070; 
	public static final int 	iColorTextHeader = 0xffcccccc; 
	public static final int 	iColorText = 0xffdddddd;
	
	public static final int 	iColorBkg = 0xffededed;
	
	public static final int 	iColorBkgHoliday = 0xffaaaaaa;
	public static final int 	iColorBkgToday = 0xff88bb88;
	public static final int 	iColorBkgFocusDark = 0xffaa5500;
	public static final int 	iColorBkgFocusLight = 0xffffddbb;
	public static final int 	iColorTextToday = 0xff002200;
	public static final int 	iColorTextSelected = 0xff001122;
	public static final int 	iColorTextFocused = 0xff221100;
	public static final int 	iColorBkgSelectedDark = 0xff225599;
	public static final int 	iColorBkgSelectedLight = 0xffbbddff;
	
	
	/**
	 * Built once at class load. It has 10 slots, but only indices 1 to 7 (Calendar.SUNDAY to
	 * Calendar.SATURDAY) are filled; the rest stay null.
	 */
	private static final String[] vecStrWeekDayNames = getWeekDayNames();
	private static String[] getWeekDayNames(){
		String[] vec = new String[ 10];
		vec[ Calendar.SUNDAY]= "周天"; 
		vec[ Calendar.MONDAY]= "周一"; 
		vec[ Calendar.TUESDAY]= "周二"; 
		vec[ Calendar.WEDNESDAY]= "周三"; 
		vec[ Calendar.THURSDAY]= "周四"; 
		vec[ Calendar.FRIDAY]= "周五"; 
		vec[ Calendar.SATURDAY]= "周六"; 
		return vec;
	}
	
	/**
	 * No range check: an index outside 0 to 9 throws, and indices 0, 8 and 9 return null.
	 */
	public static String getWeekDayName(int iDay){
		return vecStrWeekDayNames[ iDay];
	}
	
	/**
	 * bHoliday is ignored, so the same header color is always returned.
	 */
	public static int getColorFrameHeader( boolean bHoliday){
		return iColorFrameHeader;
	}
	
	public static int getColorTextHeader( boolean bHoliday, int iWeekDay){
		return iColorTextHeader;
	}
	
	/**
	 * Holidays get red text; every other day gets iColorTextToday, whatever bToday and iDayOfWeek
	 * are.
	 */
	public static int getColorText( boolean bHoliday, boolean bToday, int iDayOfWeek){		
		return bHoliday ? Color.RED : iColorTextToday;
	}
	
	/**
	 * Only bToday matters here; bHoliday has no effect.
	 */
	public static int getColorBkg( boolean bHoliday, boolean bToday){		
		return bToday ? iColorBkgToday : iColorBkg;
	}
	
	/**
	 * Example for a Monday start: index 0 gives 2 (MONDAY), index 5 gives 7 (SATURDAY), and index
	 * 6 gives 8, which is above 7 and so wraps to 1 (SUNDAY). For a Sunday start, index 0 gives 1.
	 * Any other first day returns -1.
	 */
	public static int getWeekDay( int index, int iFirstDayOfWeek){
		int iWeekDay = -1;
		if( iFirstDayOfWeek == Calendar.MONDAY){
			iWeekDay = index + 2;
			if( iWeekDay > Calendar.SATURDAY)
				iWeekDay = Calendar.SUNDAY;
		}
		if( iFirstDayOfWeek == Calendar.SUNDAY){
			iWeekDay = index + 1;
		}
		return iWeekDay;
	}
}
