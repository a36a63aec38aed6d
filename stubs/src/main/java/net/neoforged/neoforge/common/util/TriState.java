// Stand-in for NeoForge: a yes / no / default answer.
package net.neoforged.neoforge.common.util;

public enum TriState { DEFAULT, FALSE }
