/*
 * Maps key indexes to letter groups and builds pinyin search terms from them. getArrary returns
 * the letters for one index, and getArraryStrs combines the letters of a new key press with the
 * strings from earlier presses. getArraryStr then turns such a list into "or cractPyjx like"
 * clauses that are appended to a query.
 */
package com.lorvinia.keyboard;

public class Logogram {
	/**
	 * Indexed by key number, where indexes 0 and 1 are empty.
	 */
	public static String spell[][] = { {}, // 0

			{}, // 1

			{ "a", "b", "c" }, // 2

			{ "d", "e", "f" }, // 3

			{ "g", "h", "i" }, // 4

			{ "j", "k", "l" }, // 5

			{ "m", "n", "o" }, // 6

			{ "d", "e", "f" }, // 7

			{ "d", "e", "f" }, // 8

			{ "d", "e", "f" }, // 9

			{ "p", "q", "r", "s" }, // 10

			{ "t", "y", "v" }, // 11

			{ "w", "x", "y", "z" }

	};


	public void logogram(int info) {

	}

	String earchSpell = "";
	
	public  String[] getArrary(int index){
		// An index outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		return spell[index];
	}
	public String getArraryStr(String[] itg) {
		String spellCombin = "";
		if (itg != null) {
			for (String sNew : itg) {
				if (sNew!=null) {
					// The leading "or" means the result must follow an existing condition. For
					// example, {"a","b"} gives " or cractPyjx like '%a%' or cractPyjx like '%b%'",
					// and a null array gives "".
					spellCombin += " or cractPyjx like '%" + sNew+"%'";// like '%r%'
				}
				
			}
		}
		return spellCombin;
	}

	public String[] getArraryStrs(String[] itgOld, String[] itgNews) {

		String spellCombin = "";
		String[] itg = itgNews;
		
		// With no earlier strings, the new letters are returned as they are. Otherwise each new
		// letter is prefixed to each old string, so old {"a","b"} and new {"d","e"} give
		// {"da","db","ea","eb"}.
		if (itgOld == null) {
			for (String sNew : itg) {
				spellCombin += sNew + ",";
			}
		} else {
			for (String sOld : itg) {
				for (String sNew : itgOld) {
					spellCombin += sOld + sNew + ",";
				}
			}
		}

		// Drops the trailing comma before splitting, and returns null when nothing was produced,
		// such as for an empty itgOld or itgNews.
		return (spellCombin == null || spellCombin.equals("")) ? null
				: (spellCombin.substring(0, spellCombin.length() - 1)
						.split(","));
	}

}
