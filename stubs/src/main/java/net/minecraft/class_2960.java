// Stand-in for the game (not served here): Identifier, "namespace:path".
package net.minecraft;

public record class_2960(String namespace, String path) {
	public static class_2960 method_60654(String id) {
		int colon = id.indexOf(':');
		// Unlike the game, ":x" throws here rather than giving minecraft:x.
		class_2960 identifier = new class_2960(colon < 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
		if (!identifier.namespace.matches("[a-z0-9_.-]+") || !identifier.path.matches("[a-z0-9_./-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
		return identifier;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
