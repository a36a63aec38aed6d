// Stand-in for Brigadier: the suggestions a provider offers (type only).
package com.mojang.brigadier.suggestion;

public final class Suggestions {}
