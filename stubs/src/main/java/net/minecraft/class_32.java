// Stand-in for the game (not served here): LevelStorage, named by the mod only.
package net.minecraft;

public class class_32 {
}
