// Stand-in for the tensurateams mod: the server's team ledger, kept in the overworld's data storage.
package com.chad.tensurateams.server;

import com.chad.tensurateams.api.TeamDeletedEvent;
import com.chad.tensurateams.api.TeamsReadyEvent;
import com.chad.tensurateams.model.TeamLedger;
import com.google.gson.Gson;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class TeamService {
    private static final Gson JSON = new Gson();
    private static Data data;
    private static TeamLedger ledger = new TeamLedger();

    private TeamService() {}

    public static TeamLedger ledger() { return ledger; }

    public static void init() {
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            data = event.getServer().overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load), "tensurateams");
            ledger = data.ledger;
            NeoForge.EVENT_BUS.post(new TeamsReadyEvent(event.getServer()));
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> { data = null; ledger = new TeamLedger(); });
    }

    public static TeamLedger.Group create(String name, UUID leader) {
        TeamLedger.Group group = new TeamLedger.Group(UUID.randomUUID().toString(), name);
        group.members.put(leader.toString(), "leader");
        ledger.teams.put(group.id, group);
        changed();
        return group;
    }

    public static void addMember(String teamId, UUID player, String rank) {
        TeamLedger.Group group = ledger.teams.get(teamId);
        if (group == null) throw new IllegalArgumentException("No team " + teamId);
        group.members.put(player.toString(), rank);
        changed();
    }

    public static void disband(String teamId) {
        if (ledger.teams.remove(teamId) == null) return;
        changed();
        NeoForge.EVENT_BUS.post(new TeamDeletedEvent(teamId));
    }

    private static void changed() { if (data != null) data.setDirty(); }

    private static final class Data extends SavedData {
        private TeamLedger ledger = new TeamLedger();

        private static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data data = new Data();
            if (tag.contains("teams")) data.ledger = JSON.fromJson(new String(tag.getByteArray("teams"), StandardCharsets.UTF_8), TeamLedger.class);
            return data;
        }

        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putByteArray("teams", JSON.toJson(ledger).getBytes(StandardCharsets.UTF_8));
            return tag;
        }
    }
}
