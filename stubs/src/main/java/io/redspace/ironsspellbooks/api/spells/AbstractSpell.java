// Stand-in for Iron's Spells: a spell (type only).
package io.redspace.ironsspellbooks.api.spells;

public abstract class AbstractSpell {}
