package com.briroro.waiqintong.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of an outline tree built from a SOAP reply: its id, its title and its child
 * elements in the order they were added.
 */
public class TreeElement {

	private String id;

	private String outlineTitle;

	private List<TreeElement> children = new ArrayList<TreeElement>();

	public TreeElement(String id, String outlineTitle) {
		this.id = id;
		this.outlineTitle = outlineTitle;
	}

	public void addChild(TreeElement child) {
		children.add(child);
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}
}
