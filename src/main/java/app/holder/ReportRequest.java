package app.holder;

import data.PersonData;
import app.util.ZeroPadder;

import java.util.HashMap;

public class ReportRequest
{
	public PersonData store;
	public ReportRequest()
	{
		new ZeroPadder();
		new HashMap<String, Integer>();
		new HashMap<Integer, String>();
		// store always holds a new PersonData after construction.
		store = new PersonData();
	}
}
