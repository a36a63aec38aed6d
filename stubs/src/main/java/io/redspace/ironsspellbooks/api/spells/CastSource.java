// Stand-in for Iron's Spells: where a cast comes from (type only).
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {}
