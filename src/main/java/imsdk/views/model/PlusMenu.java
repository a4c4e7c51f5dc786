/*
 * A mutable holder of the three values of one plus-menu entry. It is read and written through
 * plain getters and setters that check nothing.
 */
package imsdk.views.model;

/**
 * An extra entry of the chat view's plus menu: its image, its name and the name's colour (0 keeps
 * the layout's colour).
 */
public class PlusMenu {

	/**
	 * A drawable resource ID. Like the colour, it stays 0 until it is set.
	 */
	private int mMenuImageresId;
	private String mMenuName;
	private int mMenuNameColor;

	public int getMenuImageresId() {
		return mMenuImageresId;
	}

	public void setMenuImageresId(int menuImageresId) {
		mMenuImageresId = menuImageresId;
	}

	public String getMenuName() {
		return mMenuName;
	}

	public void setMenuName(String menuName) {
		mMenuName = menuName;
	}

	public int getMenuNameColor() {
		return mMenuNameColor;
	}

	public void setMenuNameColor(int menuNameColor) {
		mMenuNameColor = menuNameColor;
	}
}
