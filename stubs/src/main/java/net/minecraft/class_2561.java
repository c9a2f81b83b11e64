// Stand-in for the game (not served here): Text, a chat text.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
	static class_2561 method_30163(String string) {
		return () -> string;
	}
}
