package com.briroro.waiqintong.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the knowledge-base tree: a folder (type "A") or a file (type "P"). text is the
 * shown name, value the entry's id, and path the file's download path (empty for folders).
 * text, value and type are public because the list screen and its adapter read them directly.
 */
public class Node {

	public String text;

	public String value;

	public String type;

	private String path = "";

	private String filesize;

	private Node parent;

	private List<Node> children = new ArrayList<Node>();

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public Node(String text, String value, String path) {
		this(text, value);
		this.path = path;
	}

	/**
	 * Appends a child. It does not set the child's parent; callers call setParent themselves.
	 */
	public void add(Node node) {
		children.add(node);
	}

	/**
	 * True when the node has no children, which is also the case for an empty folder.
	 */
	public boolean isLeaf() {
		return children.isEmpty();
	}

	public List<Node> getChildren() {
		return children;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public String getPath() {
		return path;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
}
