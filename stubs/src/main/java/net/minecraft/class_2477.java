// Stand-in for the game (not served here): Language, the en_us translations of every loaded mod.
package net.minecraft;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.standin.MixinClassLoader;

public class class_2477 {
	private static final class_2477 INSTANCE = new class_2477();
	private final Map<String, String> translations = new HashMap<>();

	/**
	 * Only the mods' en_us files are loaded here, unlike the game, whose Language also holds its
	 * own translations.
	 */
	private class_2477() {
		for (Map<String, Object> mod : MixinClassLoader.mods()) {
			InputStream in = class_2477.class.getClassLoader().getResourceAsStream("assets/" + mod.get("id") + "/lang/en_us.json");
			if (in == null) continue;
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				translations.putAll(new Gson().fromJson(reader, Map.class));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static class_2477 method_10517() {
		return INSTANCE;
	}

	public String method_48307(String key) {
		return translations.getOrDefault(key, key);
	}
}
