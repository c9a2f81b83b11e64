// Stand-in for the game (not served here): Timer, the in-game event timer of a world.
package net.minecraft;

public class class_236<T> {
}
