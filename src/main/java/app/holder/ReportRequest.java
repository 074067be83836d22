package app.holder;

import data.PersonData;
import app.util.ZeroPadder;

import java.util.HashMap;

public class ReportRequest
{
	public PersonData person;
	public ReportRequest()
	{
		new ZeroPadder();
		new HashMap<String, Integer>();
		new HashMap<Integer, String>();
		// person always holds a new PersonData after construction.
		person = new PersonData();
	}
}
