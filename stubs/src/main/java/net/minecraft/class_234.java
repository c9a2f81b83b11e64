// Stand-in for the game (not served here): TimerCallback, what a scheduled event does when it is due.
package net.minecraft;

public interface class_234<T> {
	void method_974(T server, class_236<T> events, long time);
}
