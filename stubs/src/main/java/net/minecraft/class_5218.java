// Stand-in for the game (not served here): WorldSavePath, a path in the world folder.
package net.minecraft;

public final class class_5218 {
	public final String relativePath;

	private class_5218(String relativePath) {
		this.relativePath = relativePath;
	}
}
