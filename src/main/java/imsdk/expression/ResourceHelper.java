/*
 * Resolves the host app's resource ids by name at run time, using getIdentifier for ordinary types
 * and reflection on the app's R$styleable class for styleable indexes. CustomImageButton uses both
 * to read its XML attributes.
 */
package imsdk.expression;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Looks up the host app's resources by name, so the SDK needs no R class of its own.
 */
public final class ResourceHelper {

	private ResourceHelper() {
	}

	/**
	 * Returns the id of the resource with this type and name, or 0 when there is none. For the
	 * type "styleable" the name is an attribute index of a declare-styleable (for example
	 * "IMChatView_title_bar_visible"), which exists only as a constant of the app's R class.
	 */
	public static int getResourceId(Context context, String type, String name) {
		if ("styleable".equals(type)) {
			try {
				Class styleable = Class.forName(context.getPackageName() + ".R$styleable");
				// getField finds only public fields; any failure, such as a missing class or
				// field, is logged and gives 0.
				Field field = styleable.getField(name);
				return field.getInt(null);
			} catch (Exception e) {
				Log.e("im", "no styleable " + name);
				return 0;
			}
		}
		// getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Returns the attribute ids for declare-styleable index names in the given order. The
	 * attribute of "IMChatView_title_bar_visible" is "title_bar_visible", the part after the
	 * styleable's name.
	 */
	public static int[] getResourceIds(Context context, String[] names) {
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// Keeps the text after the first underscore: "CustomImageButton_custom_textColor" has
			// its first '_' at index 17, which gives "custom_textColor". A name with no underscore
			// is used whole, since indexOf returns -1.
			String attrName = names[i].substring(names[i].indexOf('_') + 1);
			// A missing attribute leaves 0 in its slot; the array keeps the order of names.
			ids[i] = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
		}
		return ids;
	}
}
