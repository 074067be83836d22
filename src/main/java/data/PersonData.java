/*
 * Plain holder of one person's birth and chart data, filled field by field through its public
 * fields. Strings start as "" (ayanamsa as "0"), numbers start at 0, and calendar stays null until
 * it is assigned.
 */
package data;

import java.util.Calendar;

/**
 * Birth data and report settings of one person, as the data-entry form and the settings give them.
 */
public class PersonData
{
	public String name = "";
	public String alias = "";
	public String gender = "";
	public int day;
	public int month;
	public int year;
	public int hour24;
	public int minute;
	public int second;
	public int longDeg;
	public int longMin;
	public String longDir = "";
	public int latDeg;
	public int latMin;
	public String latDir = "";
	public int corr;
	public String place = "";
	public int tzHour;
	public int tzMinute;
	public String tzDirection = "";
	public String tzName = "";
	public String ayanamsa = "0";
	public int ayanamsaYear;
	public float ayanamsaPrecession;
	public int sunriseMethod;
	public int bhavaType;
	public int bhavabalaMethod;
	public double yearLength;
	public int chartStyle;
	public int gulikadiGroupCalc;
	public String hourFormat = "";
	public Calendar calendar;
	public String language = "";
	public int paryantharEnd;
	public int favourablePeriods;
	public String format = "";
	public String chartBorderStyle = "";
	public String extra = "";
}
