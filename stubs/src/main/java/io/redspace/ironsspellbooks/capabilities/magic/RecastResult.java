// Stand-in for Iron's Spells: how a recast ended (type only).
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {}
