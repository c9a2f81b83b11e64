// Stand-in for brigadier (not served here): a text that a command shows.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
