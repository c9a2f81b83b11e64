// Stand-in for the game (not served here): SaveProperties of a world.
package net.minecraft;

public class class_5219 {
	private final class_5268 worldProperties = new class_5268();

	public class_5268 method_27859() {
		return worldProperties;
	}
}
