// Stand-in for the Fabric loader's launcher: used as the system class loader, it applies the mixins
// of every fabric.mod.json on the class path (with the real Mixin and MixinExtras) to the classes
// that it defines, and calls the mods' "main" entrypoints when the game asks.
package net.fabricmc.loader.standin;

import com.google.gson.Gson;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinClassLoader extends ClassLoader {
	/** Packages shared with the parent: this loader, Mixin, ASM, MixinExtras and the test runner. */
	private static final List<String> PARENT_PACKAGES = List.of("net.fabricmc.", "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.");
	/** The parsed fabric.mod.json of every mod on the class path. */
	private static final List<Map<String, Object>> MODS = new ArrayList<>();
	static MixinClassLoader instance;
	private IMixinTransformer transformer;
	private boolean booted;

	public MixinClassLoader(ClassLoader parent) {
		super(parent);
		instance = this;
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> loaded = findLoadedClass(name);
		if (loaded != null) return loaded;
		URL url = getParent().getResource(name.replace('.', '/') + ".class");
		if (PARENT_PACKAGES.stream().anyMatch(name::startsWith) || url != null && url.getProtocol().equals("jrt")) return super.loadClass(name, resolve);
		if (!booted) boot();
		byte[] bytes;
		if (url == null) {
			// Classes that Mixin makes itself, such as the copies of a mixin's anonymous classes
			bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
			if (bytes == null) return super.loadClass(name, resolve);
		} else {
			try (InputStream in = url.openStream()) {
				bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	private void boot() {
		booted = true;
		try {
			MixinBootstrap.init();
			transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
			MixinExtrasBootstrap.init();
			MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
			for (URL url : Collections.list(getParent().getResources("fabric.mod.json"))) {
				try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					Map<String, Object> mod = new Gson().fromJson(reader, Map.class);
					MODS.add(mod);
					for (Object config : (List<?>) mod.getOrDefault("mixins", List.of())) Mixins.addConfiguration((String) config);
				}
			}
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot start Mixin", e);
		}
	}

	/** The parsed fabric.mod.json of every mod on the class path. */
	public static List<Map<String, Object>> mods() {
		return MODS;
	}

	/** Calls the "main" entrypoints of every mod. */
	@SuppressWarnings("unchecked")
	public static void initializeMods() throws ReflectiveOperationException {
		for (Map<String, Object> mod : MODS) {
			for (Object name : (List<?>) ((Map<String, Object>) mod.getOrDefault("entrypoints", Map.of())).getOrDefault("main", List.of())) {
				((ModInitializer) Class.forName((String) name, true, instance).getDeclaredConstructor().newInstance()).onInitialize();
			}
		}
	}
}
