// Stand-in for ManasCore: a race held by an entity (mixin target, type only).
package io.github.manasmods.manascore.race.api;

public class ManasRaceInstance {}
