// Stand-in for the game (not served here): CommandFunction, a function of a data pack.
package net.minecraft;

public class class_2158 {
}
