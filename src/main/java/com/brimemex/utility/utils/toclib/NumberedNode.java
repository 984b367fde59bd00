/*
 * Models a position such as 1.2.3 as a list of integers plus the index of its deepest level.
 * Parent, child and sibling positions are built as new objects from the string form rather than by
 * changing this one.
 */
package com.brimemex.utility.utils.toclib;

import java.util.ArrayList;

public class NumberedNode {

	private int level;
	private ArrayList<Integer> LevelValue;



	public NumberedNode() {
		LevelValue = new ArrayList<Integer>();
	}

	public NumberedNode(String s) {
		LevelValue = new ArrayList<Integer>();
		setNode(s);
	}

	public NumberedNode getParentNode() {
		return new NumberedNode(getParentNodeString());
	}

	public NumberedNode getChildNode() {
		return new NumberedNode(getChildNodeString());
	}

	/**
	 * Returns the deepest number, the 1-based position among siblings; for 1.2 it is 2.
	 */
	public int getIndex() {
		return LevelValue.get(level);
	}


	public void setNode(String nodestring) {

		String[] sarray = nodestring.split("\\.");
		for (int i = 0; i < sarray.length; i++) {
			if (sarray[i].equals("0")){
				level = i - 1;
				break;
			}
			LevelValue.add(Integer.parseInt(sarray[i]));
			level = i;
		}
	}

	public int getLevelVlaue(int index) {

		if (index < LevelValue.size())

			return LevelValue.get(index);

		return 0;
	}

	public int getLevel() {

		return level;
	}

	@SuppressWarnings("unchecked")
	protected <T extends NumberedNode> T nextSibling() throws Exception {

		// Works on a copy, so this position is unchanged; 1.2 gives 1.3.
		NumberedNode nn = new NumberedNode(toString());
		nn.next();
		return (T) nn;
	}

	@SuppressWarnings("unchecked")
	protected <T extends NumberedNode> T previousSibling() throws Exception {

		NumberedNode nn = new NumberedNode(toString());
		nn.previous();
		return (T) nn;
	}

	protected void next() {

		LevelValue.set(level, LevelValue.get(level) + 1);


	}
	protected void previous() {

		LevelValue.set(level, LevelValue.get(level) - 1);

	}

	private String getParentNodeString() {
		// A single level's parent is 0, the root; 1.2.3 gives 1.2.
		if (LevelValue.size() == 1)

			return "0";
		else if (LevelValue.size() == 0)

			return null;
		else {

			String nodeStrBuild = LevelValue.get(0).toString();

			for (int i = 1; i < LevelValue.size() - 1; i++) {

				nodeStrBuild += "." + String.valueOf(LevelValue.get(i));
			}

			return nodeStrBuild;

		}
	}

	private String getChildNodeString() {

		if (LevelValue.size() == 1)

			return String.valueOf(LevelValue.get(0)) + ".1";

		else if (LevelValue.size() == 0)

			return null;

		else {

			String nodeStrBuild = LevelValue.get(0).toString();

			for (int i = 1; i < LevelValue.size(); i++) {

				nodeStrBuild += "." + String.valueOf(LevelValue.get(i));
			}

			return nodeStrBuild + ".1";

		}
	}

	public String toString() {

		if (LevelValue.size() == 0) {
			return null;
		}
		String nodeStrBuild = LevelValue.get(0).toString();

		for (int i = 1; i < LevelValue.size(); i++) {

			nodeStrBuild += "." + String.valueOf(LevelValue.get(i));
		}

		return nodeStrBuild;

	}

	/**
	 * Compares only the parsed numbers; obj must be a NumberedNode or the cast throws.
	 */
	public boolean equals(Object obj) {

		NumberedNode thisobj = (NumberedNode) obj;

		if (LevelValue.equals(thisobj.LevelValue))

			return true;

		return false;
	}
}
