/*
 * Holds one group for the law lists: a name plus either a StringStringStr item list, leaving
 * LawExplanation null, or one explanation entry, leaving Items an empty list.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import java.util.ArrayList;

public class ExpandableListDataStr {

	public String Groupname=null;
	public ArrayList<StringStringStr> Items=new ArrayList<StringStringStr>();
	public StringStringStr LawExplanation=(StringStringStr)null;
	
	public ExpandableListDataStr(String Groupname, ArrayList<StringStringStr> Items)
	{
		this.Groupname=Groupname;
		this.Items=Items;
	}
	
	public ExpandableListDataStr(String Groupname, StringStringStr LawExplanation)
	{
		this.Groupname=Groupname;
		this.LawExplanation=LawExplanation;
	}
}
