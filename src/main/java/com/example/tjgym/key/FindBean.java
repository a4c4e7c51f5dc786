/*
 * Holds a list of Myfindshow entries; toString prints that list.
 */
package com.example.tjgym.key;

import java.util.ArrayList;

/*
 * 会所专题
 */
public class FindBean {
	
	public ArrayList<Myfindshow> list;
	@Override
	public String toString() {
		return "FindBean [ list=" + list
				+ "]";
	}

}
