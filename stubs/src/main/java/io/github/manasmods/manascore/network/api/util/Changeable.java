// Stand-in for ManasCore: a value listeners may change (type only).
package io.github.manasmods.manascore.network.api.util;

public class Changeable<T> {}
