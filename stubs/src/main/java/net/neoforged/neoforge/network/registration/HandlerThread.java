// Stand-in for NeoForge: the thread payload handlers run on (here always the caller's).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread { MAIN }
