// Stand-in for the tensurateams mod: the teams of a world, each with members and their ranks.
package com.chad.tensurateams.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TeamLedger {
    public final Map<String, Group> teams = new LinkedHashMap<>();

    public static final class Group {
        public final String id;
        public String name;
        /** Member UUID string -> rank ("leader", "officer" or "member"). */
        public final Map<String, String> members = new LinkedHashMap<>();

        public Group(String id, String name) { this.id = id; this.name = name; }
    }

    /** The team the player belongs to (with leaderOnly, only one the player leads), or null. */
    public Group groupOf(boolean leaderOnly, String player) {
        for (Group group : teams.values())
            if (group.members.containsKey(player) && (!leaderOnly || leader(group, player))) return group;
        return null;
    }

    public static boolean leader(Group group, String player) {
        return group != null && "leader".equals(group.members.get(player));
    }

    public static boolean mayKick(Group group, String player) {
        return leader(group, player) || group != null && "officer".equals(group.members.get(player));
    }
}
