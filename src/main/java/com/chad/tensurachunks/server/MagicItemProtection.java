/*
 * Stops listed magic items from acting when their user's abilities are blocked or the action
 * happens in an admin zone. Items are matched by registry id or by any class in their class
 * hierarchy, with separate lists for uses aimed at air and at a block. init registers five
 * listeners at highest priority that cancel or deny right-clicks and each phase of held use.
 * mysticismBlocked separately inspects ability requests by reflection and blocks them when a
 * target stands in an admin zone.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Cancels only exact magical item classes whose generic use creates block effects. */
public final class MagicItemProtection {
    private MagicItemProtection() {}

    private static final String MALUM = "com.sammy.malum.common.item.curiosities.";
    private static final String NATURES_AURA = "de.ellpeck.naturesaura.items.";
    private static final String MYSTICISM = "io.github.Memoires.mysticism.";
    /**
     * Matched against any class in the item's hierarchy, for both air and block uses.
     */
    private static final Set<String> ACTIVE_CLASSES = Set.of(
            "artifacts.item.UmbrellaItem", "artifacts.item.EverlastingFoodItem",
            MALUM + "weapons.staff.AbstractStaffItem", MALUM + "weapons.scythe.MalumScytheItem",
            MALUM + "weapons.SunderingAnchorItem", MALUM + "tools.CatalystLobberItem",
            MALUM + "tools.LamplightersTongsItem", "com.sammy.malum.common.item.WindNucleusItem",
            "com.sammy.malum.common.item.GeasItem",
            "com.sammy.malum.common.item.food.SplashOfGluttonyItem", "net.sweenus.simplyswords.item.UniqueWeaponItem",
            MYSTICISM + "item.misc.DarknessCoreItem", NATURES_AURA + "ItemCaveFinder", NATURES_AURA + "ItemLootFinder",
            NATURES_AURA + "ItemNetheriteFinder", NATURES_AURA + "ItemStructureFinder", NATURES_AURA + "ItemShockwaveCreator",
            NATURES_AURA + "ItemColorChanger", NATURES_AURA + "ItemCrimsonMeal", NATURES_AURA + "ItemEffectPowder",
            NATURES_AURA + "ItemGoldFiber", NATURES_AURA + "ItemLightStaff", NATURES_AURA + "ItemMoverMinecart",
            NATURES_AURA + "ItemMultiblockMaker");
    /**
     * These classes count only for uses not aimed at a block.
     */
    private static final Set<String> AIR_CLASSES = Set.of(
            MALUM + "tools.spellweaver.SpellweavingAxeItem",
            MALUM + "tools.spellweaver.SpellweavingPickaxeItem");
    /**
     * Matched by registry id, only for uses not aimed at a block.
     */
    private static final Set<String> AIR_ITEMS = Set.of("naturesaura:sky_axe",
            "naturesaura:depth_axe", "naturesaura:depth_pickaxe");
    /**
     * Matched by registry id, only when a block is targeted.
     */
    private static final Set<String> BLOCK_ITEMS = Set.of("naturesaura:infused_iron_pickaxe",
            "naturesaura:sky_hoe", "naturesaura:infused_iron_shovel",
            "naturesaura:depth_shovel", "naturesaura:sky_shovel");

    /** Matches an item id and its class hierarchy against the active item lists. */
    public static boolean activeType(String itemId, Iterable<String> classNames, boolean blockTarget) {
        // An id match wins at once; otherwise the class names are checked in order until one
        // matches.
        if ((blockTarget ? BLOCK_ITEMS : AIR_ITEMS).contains(itemId)) return true;
        for (String type : classNames) if (ACTIVE_CLASSES.contains(type)
                || (!blockTarget && AIR_CLASSES.contains(type))) return true;
        return false;
    }

    public static boolean activeItem(ItemStack stack, boolean blockTarget) {
        if (stack == null || stack.isEmpty()) return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        List<String> types = new ArrayList<>();
        // Walks from the concrete class up to Object, so a subclass of a listed class also
        // matches.
        for (Class<?> type = stack.getItem().getClass(); type != null; type = type.getSuperclass()) types.add(type.getName());
        return activeType(id, types, blockTarget);
    }

    /** An active item is blocked when the actor's abilities are blocked or the action site lies in an admin zone. */
    public static boolean blocked(Level level, Entity actor, ItemStack stack, boolean blockTarget, BlockPos pos) {
        // Both parts must hold; with a null pos only the actor's ability state is checked.
        return (ClaimsProtection.abilityBlocked(actor) || pos != null && ClaimsProtection.adminAt(level, pos))
                && activeItem(stack, blockTarget);
    }

    public static boolean mysticismBlocked(Object request, Entity player) {
        // A missing player or a blocked actor rejects any request type.
        if (player == null || ClaimsProtection.abilityBlocked(player)) return true;
        String type = request.getClass().getSimpleName();
        try {
            // Requests are told apart by simple class name; any other type returns false.
            if (type.equals("RequestButcheringEffects")) return adminTarget(player,
                    ((Number) request.getClass().getMethod("targetId").invoke(request)).intValue());
            if (type.equals("RequestRuptureOnTarget")) {
                // One target in an admin zone is enough to block the whole request.
                for (Object id : (Iterable<?>) request.getClass().getMethod("targetIds").invoke(request))
                    if (adminTarget(player, ((Number) id).intValue())) return true;
                return false;
            }
        } catch (ReflectiveOperationException e) {
            // Failing to read targets throws rather than letting the request through.
            throw new IllegalStateException("Mysticism ability targets could not be inspected", e);
        }
        return false;
    }

    private static boolean adminTarget(Entity player, int id) {
        // Targets are looked up in the player's level; an unknown id is not an admin target.
        Entity target = player.level().getEntity(id);
        return target != null && ClaimsProtection.adminAt(target.level(), target.blockPosition());
    }

    public static void init() {
        // Highest priority lets these listeners act before normal-priority handlers of the same
        // events.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicItemProtection::air);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicItemProtection::block);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicItemProtection::start);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicItemProtection::charging);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, MagicItemProtection::stop);
    }

    private static void air(PlayerInteractEvent.RightClickItem event) {
        if (blocked(event.getLevel(), event.getEntity(), event.getItemStack(), false, null)) {
            event.setCanceled(true);
            // The FAIL result is what the cancelled right-click reports back to the game.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
    private static void block(PlayerInteractEvent.RightClickBlock event) {
        // Checks both the clicked block and the block on the clicked face.
        if (blocked(event.getLevel(), event.getEntity(), event.getItemStack(), true, event.getPos())
                || event.getFace() != null && blocked(event.getLevel(), event.getEntity(),
                event.getItemStack(), true, event.getPos().relative(event.getFace())))
            event.setUseItem(TriState.FALSE);
    }
    private static void start(LivingEntityUseItemEvent.Start event) { if (blocked(event.getEntity().level(), event.getEntity(), event.getItem(), false, null)) event.setCanceled(true); }
    private static void charging(LivingEntityUseItemEvent.Tick event) {
        // Cancelling the tick alone would not end the use, so stopUsingItem also drops the charge
        // mid-use.
        if (blocked(event.getEntity().level(), event.getEntity(), event.getItem(), false, null)) { event.setCanceled(true); event.getEntity().stopUsingItem(); }
    }
    /**
     * Cancelling the stop event keeps a blocked item from firing its release effect.
     */
    private static void stop(LivingEntityUseItemEvent.Stop event) { if (blocked(event.getEntity().level(), event.getEntity(), event.getItem(), false, null)) event.setCanceled(true); }
}
