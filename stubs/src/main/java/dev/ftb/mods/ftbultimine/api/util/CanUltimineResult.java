// Stand-in for FTB Ultimine: the answer to whether a player may ultimine.
package dev.ftb.mods.ftbultimine.api.util;

public enum CanUltimineResult { NO_PERMISSION }
