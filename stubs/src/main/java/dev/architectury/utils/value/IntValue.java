// Stand-in for Architectury: a mutable int value (type only).
package dev.architectury.utils.value;

public interface IntValue {}
