// Stand-in for Iron's Spells: a pending recast (type only).
package io.redspace.ironsspellbooks.capabilities.magic;

public class RecastInstance {}
