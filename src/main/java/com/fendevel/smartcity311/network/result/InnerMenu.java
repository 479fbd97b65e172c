/*
 * Holds one menu entry as a tree node, with two nested lists of further entries, child_menu and
 * sub_child_menu, so a whole menu hierarchy is a single object graph. Visibility is kept as an int
 * rather than a boolean. next_interface, icon, value and action have getters but no setters, so no
 * method here can change them. toString prints each nested list through its elements' own
 * toString, so the output covers the whole subtree.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class InnerMenu implements Serializable {
	private String	id;
	private String	name;
	private String	nav_name;
	private int		is_visible;
	private String action;
	private String value;
	private List<InnerMenu>	child_menu;
	private String	next_interface;
	private String	icon;
	private List<InnerMenu>	sub_child_menu;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNavName() {
		return nav_name;
	}

	public void setNavName(String nav_name) {
		this.nav_name = nav_name;
	}

	/**
	 * Returns the raw int with no mapping to true or false, so callers must compare the number
	 * themselves.
	 */
	public int isVisible() {
		return is_visible;
	}

	public void setVisible(int is_visible) {
		this.is_visible = is_visible;
	}

	public List<InnerMenu> getChildMenu() {
		return child_menu;
	}

	public void setChildMenu(List<InnerMenu> child_menu) {
		this.child_menu = child_menu;
	}

	public List<InnerMenu> getSubChildMenu() {
		return sub_child_menu;
	}

	public void setSubChildMenu(List<InnerMenu> sub_child_menu) {
		this.sub_child_menu = sub_child_menu;
	}

	public String getNextInterface() {
		return next_interface;
	}

	public String getIcon() {
		return icon;
	}

	public String getValue() {
		return value;
	}

	public String getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Nested entries print through this same method, so the output grows with the depth of the
		// tree, and a null list prints as null. Only id, name and nav_name are wrapped in quotes.
		return "'InnerMenu':{'id':'" + id + "', 'name':'" + name
				+ "', 'nav_name':'" + nav_name + "', 'is_visible':" + is_visible
				+ ", 'child_menu':" + child_menu + ", 'next_interface':"
				+ next_interface + ", 'action':" + action + ", 'value':" + value
				+ ", 'icon':" + icon + ", 'sub_child_menu':" + sub_child_menu  + "}";
	}
}
