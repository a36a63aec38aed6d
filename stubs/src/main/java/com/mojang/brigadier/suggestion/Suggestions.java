// Stand-in for Brigadier: the suggestions a provider offers.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {}
