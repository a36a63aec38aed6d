/*
 * Checks that listed magic items, survival flight and Artifacts abilities are held back while a
 * player stands in admin territory or targets a block there. Each test starts a fresh server, has
 * Op claim the chunk at ADMIN as admin territory, then drives the player Vic by moving him with
 * host.move and either ticking the host or posting NeoForge events directly. The helpers air and
 * onBlock put an item in Vic's main hand and return what the interaction listeners decided.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import artifacts.component.ability.TickingAbility;
import artifacts.equipment.EquipmentHelper;
import artifacts.registry.ModDataComponents;
import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.network.ChunksNetwork;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Magic items, racial flight and Artifacts in admin territory, with Artifacts loaded when the mod is constructed (this class's JVM only). */
class SanctuaryTest {
    /**
     * ADMIN at x 47 falls in chunk 2 and WILD at x 200 in chunk 12 (x >> 4), so the admin claim
     * made at ADMIN does not reach WILD.
     */
    static final BlockPos ADMIN = new BlockPos(47, 64, 8), WILD = new BlockPos(200, 64, 8);
    // Listed by id: one for uses in the air, one for uses on a block.
    static final Item SKY_AXE = BuiltInRegistries.ITEM.register(ResourceLocation.parse("naturesaura:sky_axe"), new Item()),
            SKY_HOE = BuiltInRegistries.ITEM.register(ResourceLocation.parse("naturesaura:sky_hoe"), new Item());
    /**
     * Replaced by each setup run, so no claim or player state carries over between tests.
     */
    Host host;
    ServerPlayer vic;

    static {
        // A static initializer runs when the class loads, so this happens before the first setup
        // calls Servers.start.
        ModList.get().add("artifacts");
    }

    @BeforeEach
    void adminTerritory() throws Exception {
        host = Servers.start("Op");
        host.move("Op", ADMIN.getX(), ADMIN.getZ(), null);
        host.run("Op", "tchunks claim admin");
        // Guards every test: if the admin claim were not made, the refusals checked later would
        // prove nothing.
        assertTrue(ClaimsService.isAdminClaim(host.server.overworld(), ADMIN));
        vic = host.player("Vic");
    }

    void stand(BlockPos pos) {
        host.move("Vic", pos.getX(), pos.getZ(), null);
    }

    boolean air(Item item) {
        vic.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(vic, InteractionHand.MAIN_HAND));
        // A cancelling listener must also set the FAIL cancellation result; an untouched event
        // keeps PASS.
        assertEquals(event.isCanceled() ? InteractionResult.FAIL : InteractionResult.PASS, event.getCancellationResult());
        return !event.isCanceled();
    }

    TriState onBlock(Item item, BlockPos pos, Direction face) {
        vic.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit is placed at the block's centre on the given face; DEFAULT means no listener
        // ruled on the item use and FALSE means it was denied.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(vic, InteractionHand.MAIN_HAND, pos, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false))).getUseItem();
    }

    @Test
    void listedMagicItemsAreRefusedInOrAtAdminTerritory() {
        // From outside the claim, both the air use and a use on a wild block are left alone.
        stand(WILD);
        assertTrue(air(SKY_AXE));
        assertEquals(TriState.DEFAULT, onBlock(SKY_HOE, WILD, Direction.UP));
        // The block behind the clicked face lies in admin territory.
        assertEquals(TriState.FALSE, onBlock(SKY_HOE, ADMIN.offset(1, 0, 0), Direction.WEST));
        // A stick is not listed, so it is not refused even on an admin block.
        assertEquals(TriState.DEFAULT, onBlock(Items.STICK, ADMIN, Direction.UP));
        stand(ADMIN);
        // Once Vic stands in admin territory, his own position is enough: even a use on a wild
        // block is refused.
        assertEquals(TriState.FALSE, onBlock(SKY_HOE, WILD, Direction.UP));
        assertFalse(air(SKY_AXE));
        assertTrue(air(Items.STICK));
        assertFalse(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(vic, new ItemStack(Items.STICK), 20)).isCanceled());
        var axe = new ItemStack(SKY_AXE);
        vic.setItemInHand(InteractionHand.MAIN_HAND, axe);
        // Vic really starts using the axe, so the check that follows shows that the listeners
        // stopped the use, not that it never began.
        vic.startUsingItem(InteractionHand.MAIN_HAND);
        assertTrue(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(vic, axe, 20)).isCanceled());
        // The Tick and Stop events are refused as well, so an item already in use cannot run its
        // effect on later ticks or on release.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(vic, axe, 19)).isCanceled());
        assertFalse(vic.isUsingItem());
        assertTrue(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(vic, axe, 19)).isCanceled());
    }

    @Test
    void survivalPlayersLoseFlightInAdminTerritory() {
        // The live abilities object, so changes the server makes during a tick show up in these
        // checks.
        var abilities = vic.getAbilities();
        abilities.mayfly = abilities.flying = true;
        // Before Vic is moved into admin territory, a tick leaves both flags as they were set.
        host.tick(1);
        assertTrue(abilities.mayfly && abilities.flying);
        stand(ADMIN);
        host.tick(1);
        assertFalse(abilities.mayfly || abilities.flying);
        // Flight granted during the tick is taken back at its end.
        abilities.mayfly = true;
        // Posting the end-of-tick event alone, without a full host tick, is enough to clear
        // mayfly.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(vic));
        assertFalse(abilities.mayfly);
        // Creative and spectator players are exempt: flying is set again, and after a tick in
        // admin territory both flags must still hold.
        for (var mode : List.of(GameType.CREATIVE, GameType.SPECTATOR)) {
            vic.setGameMode(mode);
            abilities.flying = true;
            host.tick(1);
            assertTrue(abilities.mayfly && abilities.flying, mode.name());
        }
    }

    @Test
    void artifactsAreSuspendedEachTickInAdminTerritory() {
        var bonus = ResourceLocation.parse("test:bonus");
        List<LivingEntity> unequipped = new ArrayList<>();
        var artifact = new ItemStack(Items.STICK);
        // The ability records every unequip call and removes the health bonus, the way an artifact
        // drops its effects when taken off.
        artifact.set(ModDataComponents.TICKING_ABILITY.get(), (TickingAbility) entity -> {
            unequipped.add(entity);
            entity.getAttribute(Attributes.MAX_HEALTH).removeModifier(bonus);
        });
        EquipmentHelper.equipment(vic).add(artifact);
        // The 10-point bonus on a base of 20 allows health 30; the final check expects 20 once the
        // bonus is gone.
        vic.getAttribute(Attributes.MAX_HEALTH).addTransientModifier(new AttributeModifier(bonus, 10, AttributeModifier.Operation.ADD_VALUE));
        vic.setHealth(30);
        // A modifier under the artifacts namespace that the server is expected to strip in admin
        // territory.
        var sprint = ResourceLocation.fromNamespaceAndPath("artifacts", "sprinting_speed");
        vic.getAttribute(Attributes.MOVEMENT_SPEED).addTransientModifier(new AttributeModifier(sprint, 0.1, AttributeModifier.Operation.ADD_VALUE));
        List<Boolean> sent = new ArrayList<>();
        // Trace: the first WILD tick sends false, the second sends nothing, the first ADMIN tick
        // sends true, the second nothing, and the return to WILD sends false, so state is sent
        // only when it changes; the two ADMIN ticks each unequip once.
        for (var pos : List.of(WILD, WILD, ADMIN, ADMIN, WILD)) {
            stand(pos);
            host.tick(1);
            vic.payloads.stream().filter(p -> p instanceof ChunksNetwork.SanctuaryState).forEach(p -> sent.add(((ChunksNetwork.SanctuaryState) p).blocked()));
            // Cleared so each tick's payloads are counted only once.
            vic.payloads.clear();
        }
        assertEquals(List.of(false, true, false), sent);
        assertEquals(List.of(vic, vic), unequipped); // once for each tick in admin territory
        assertFalse(vic.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(sprint));
        assertEquals(20, vic.getHealth());
    }
}
