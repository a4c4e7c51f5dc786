/*
 * Declares an empty class with no fields or methods.
 */
package com.example.tjgym.util;

public class TopBar {
	
}
