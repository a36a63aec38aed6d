// Stand-in for the tensurateams mod: posted on the game bus when a team is disbanded.
package com.chad.tensurateams.api;

import net.neoforged.bus.api.Event;

public class TeamDeletedEvent extends Event {
    private final String team;

    public TeamDeletedEvent(String team) { this.team = team; }

    public String team() { return team; }
}
