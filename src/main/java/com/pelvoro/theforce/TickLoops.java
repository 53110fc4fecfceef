/*
 * Runs the mod's per-tick server work, called once per server tick with the server instance. It
 * copies the player list, then calls each system on its own cadence: every tick, or every 3, 4,
 * 10, 20, 40, 400 or 600 ticks. Each call runs inside guard, so an exception in one system is
 * logged and the others still run. Nearly all state lives in the shared collections of ForceState,
 * which these loops count down, apply and prune. Systems that run every 4 or 3 ticks subtract that
 * many ticks per pass, so their durations stay in game ticks.
 */
package com.pelvoro.theforce;

import static com.pelvoro.theforce.ForceData.markDirty;
import static com.pelvoro.theforce.ModRegistry.heldModItem;
import static com.pelvoro.theforce.Util.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class TickLoops {
    private TickLoops() { }

    /**
     * Seconds counter for holocronTimer. It is advanced once per call, and that call happens every
     * 20 ticks. It starts at 30, not 0, and is reset to 0 after each spawn round.
     */
    private static int holocronSeconds = 30;

    /**
     * Catches Throwable, not just Exception, so a failing system cannot abort the rest of the
     * tick. The name is passed to TheForce.logOnce as the label for the failure.
     */
    private static void guard(String name, Runnable r) {
        try { r.run(); } catch (Throwable e) { TheForce.logOnce(name, e); }
    }

    public static void tick(MinecraftServer server) {
        long tick = server.getTickCount();
        // The copy keeps the per-player loops on a fixed list, even if players join or leave while
        // the systems run.
        List<ServerPlayer> players = List.copyOf(server.getPlayerList().getPlayers());

        guard("bolt", () -> bolts(server, tick));
        guard("rock", () -> rocks(server));
        // Each player gets a separate guard, so one player's failure does not skip the players
        // after them.
        for (ServerPlayer p : players) guard("oyuncu tick", () -> playerTick(p, tick));

        // The systems in this block subtract 4 from their own counters on each pass to match this
        // cadence.
        if (tick % 4 == 0) {
            guard("storm", () -> storms(server));
            guard("aura", () -> auras(server));
            guard("projeksiyon/well", () -> worldSystems(server));
            guard("ultimate", () -> ultis(server));
        }
        guard("seri ates", () -> burst(server));

        if (tick % 10 == 0) {
            for (ServerPlayer p : players) guard("hud", () -> renderForceBar(p));
        }
        if (tick % 3 == 0) guard("speed trail", () -> speedTrails(server));
        // Drops rapid-hit records whose stored tick is more than 20 ticks old. The check runs
        // every 40 ticks, so an entry can live up to about 60 ticks.
        if (tick % 40 == 0) ForceState.rapidHits.entrySet().removeIf(e -> tick - e.getValue().tick > 20);
        // At 20 ticks per second this makes holocronTimer count whole seconds.
        if (tick % 20 == 0) guard("holocron", () -> holocronTimer(server));
        if (tick % 400 == 0) {  // her 20s seviye verimleri
            for (ServerPlayer p : players) guard("level efekt", () -> PowerExec.applyLevelEffects(p));
        }
        // Every 600 ticks each online player's Force item is checked first, and then ForceData is
        // saved if it was marked dirty.
        if (tick % 600 == 0) {
            guard("kayit", () -> {
                for (ServerPlayer p : players) ForceItemGuard.ensureForceItem(p);
                ForceData.saveIfDirty();
            });
        }
        // Dusmus Force esyasini yakala.
        guard("force item", () -> ForceItemGuard.scanDroppedForceItems(server, tick));
    }

    // ==================================================================
    // SISTEMLER
    // ==================================================================

    private static void bolts(MinecraftServer server, long tick) {
        // The iterator is used so a bolt can be removed in place when it expires, loses its
        // dimension or hits something.
        Iterator<ForceState.Bolt> it = ForceState.laserBolts.iterator();
        while (it.hasNext()) {
            ForceState.Bolt b = it.next();
            // The lifetime is decremented before the check. A bolt created with ticks = 1 is
            // therefore removed on its first pass without moving.
            if (--b.ticks <= 0) { it.remove(); continue; }
            ServerLevel level = levelById(server, b.dimId);
            if (level == null) { it.remove(); continue; }

            double speed = b.dir.length();
            // The move is split into sub-steps of about 0.4 blocks, clamped to between 1 and 16. A
            // speed of 2.0 gives ceil(5.0) = 5 steps of 0.4. A speed of 10 would give 25 but is
            // clamped to 16, so each step is 0.625.
            int steps = Math.max(1, Math.min(16, (int) Math.ceil(speed / 0.4)));
            Vec3 step = b.dir.scale(1.0 / steps);
            Vec3 mid = b.pos.add(b.dir.scale(0.5));
            // Candidates are gathered once per tick around the midpoint of this tick's path. The
            // radius is half the path length plus 2.5, which covers the 1.2 hit radius on either
            // end.
            List<Entity> candidates = entitiesNear(level, mid, speed / 2.0 + 2.5, null);

            boolean hit = false;
            for (int s = 0; s < steps && !hit; s++) {
                b.pos = b.pos.add(step);
                for (Entity ent : candidates) {
                    if (ent.getUUID().equals(b.owner) || !ent.isAlive()) continue;
                    double dx = ent.getX() - b.pos.x;
                    // The 0.95 offset tests against a point above the entity's feet (getY) rather
                    // than the feet themselves.
                    double dy = ent.getY() + 0.95 - b.pos.y;
                    double dz = ent.getZ() - b.pos.z;
                    // Squared distances are compared to avoid a square root. A hit needs the bolt
                    // within 1.2 blocks of that point (1.44 squared).
                    if (dx * dx + dy * dy + dz * dz <= 1.2 * 1.2) {
                        BlasterSystem.dealBoltDamage(level, ent, b.dmg, b.rapid, tick);
                        hit = true;
                        break;
                    }
                }
                // This second break leaves the sub-step loop too, so b.pos stays at the point of
                // impact for the explosion particle.
                if (hit) break;
                BlockPos bp = BlockPos.containing(b.pos);
                BlockState bs = level.getBlockState(bp);
                // Air and liquids let the bolt through. Any other block stops it at the current
                // sub-step.
                if (!bs.isAir() && !bs.liquid()) { hit = true; break; }
                // A laser particle is drawn on every other sub-step only (s = 0, 2, 4, and so on).
                if (s % 2 == 0) particle(level, P_LASER, b.pos.x, b.pos.y, b.pos.z);
            }
            if (hit) {
                particle(level, P_EXPLOSION, b.pos.x, b.pos.y, b.pos.z);
                it.remove();
            }
        }
    }

    /** Kaya patlamasi — bloklari KIRMAZ, sadece parcacik/ses + cevre hasar. */
    private static void explodeRock(ForceState.Rock rock, ServerLevel level, Vec3 ep) {
        // The rock entity is discarded only if it is still alive, because rocks() also calls this
        // after it has checked liveness.
        if (rock.entity != null && rock.entity.isAlive()) rock.entity.discard();
        particle(level, P_EXPLOSION, ep.x, ep.y, ep.z);
        particle(level, P_EXPLOSION, ep.x + 1, ep.y, ep.z);
        particle(level, P_EXPLOSION, ep.x, ep.y, ep.z + 1);
        // 16 end-rod particles are placed evenly on a circle of radius 1.5, at 2π/16 radians
        // apart.
        for (int i = 0; i < 16; i++) {
            double a = (i / 16.0) * Math.PI * 2;
            particle(level, P_ENDROD, ep.x + Math.cos(a) * 1.5, ep.y + 0.5, ep.z + Math.sin(a) * 1.5);
        }
        for (Entity ent : entitiesNear(level, ep, 2.0, null)) {
            // The owner is the only entity skipped. Every other entity within 2 blocks takes 4
            // damage and is pushed away horizontally from the blast centre.
            if (ent.getUUID().equals(rock.owner)) continue;
            damage(level, ent, 4);
            double dx = ent.getX() - ep.x, dz = ent.getZ() - ep.z;
            knockback(ent, dx, dz, 3.0, 1.5);
        }
        soundAt(level, ep.x, ep.y, ep.z, S_EXPLODE, 1.2f, 0.5f);
    }

    private static void rocks(MinecraftServer server) {
        Iterator<ForceState.Rock> it = ForceState.forceRocks.iterator();
        while (it.hasNext()) {
            ForceState.Rock rock = it.next();
            // The fuse counts down before anything else. An expired fuse with a live entity
            // explodes on the next check.
            rock.ticks--;
            // A rock whose entity is gone is removed silently, with no explosion.
            if (rock.entity == null || !rock.entity.isAlive()) { it.remove(); continue; }
            ServerLevel level = (ServerLevel) rock.entity.level();
            Vec3 ep = rock.entity.position();

            if (rock.ticks <= 0) { explodeRock(rock, level, ep); it.remove(); continue; }

            particle(level, P_SMOKE, ep.x, ep.y + 0.4, ep.z);
            particle(level, P_CRIT, ep.x, ep.y + 0.4, ep.z);

            // During the safety window the stop and contact checks are skipped. prevPos is still
            // updated, so the first real check measures movement from the previous tick, not from
            // launch.
            if (rock.safetyTicks > 0) { rock.safetyTicks--; rock.prevPos = ep; continue; }

            // Durma / hedef yakin patlama — kayaya dokununca patlar.
            Vec3 vel = rock.entity.getDeltaMovement();
            double horiz = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
            if (rock.prevPos == null) rock.prevPos = ep;
            double moved = Math.sqrt(Math.pow(ep.x - rock.prevPos.x, 2) + Math.pow(ep.z - rock.prevPos.z, 2));
            rock.prevPos = ep;
            // A rock counts as stopped only when all three conditions hold. Horizontal velocity
            // must be under 0.08, it must be past its early ticks (ticks < 78), and it must have
            // moved under 0.05 blocks horizontally since the last tick.
            boolean stopped = horiz < 0.08 && rock.ticks < 78 && moved < 0.05;

            boolean hitEnemy = false;
            // The search is centred 0.5 above the rock with radius 1.3. The rock entity itself is
            // passed as the fourth argument, and any non-owner entity found counts as contact.
            for (Entity ent : entitiesNear(level, ep.add(0, 0.5, 0), 1.3, rock.entity)) {
                if (!ent.getUUID().equals(rock.owner)) { hitEnemy = true; break; }
            }
            if (stopped || hitEnemy) { explodeRock(rock, level, ep); it.remove(); }
        }
    }

    private static void playerTick(ServerPlayer p, long tick) {
        UUID pid = p.getUUID();
        ServerLevel level = p.level();
        ForceData.PlayerData d = ForceData.of(p);

        // --- HUD mesaj silme ---
        ForceState.HudMsg m = ForceState.hudMsg.get(pid);
        // The HUD message is counted down per player and dropped when its time reaches 0.
        if (m != null && --m.ticks <= 0) ForceState.hudMsg.remove(pid);

        boolean holdingForce = "force".equals(heldModItem(p));
        boolean sneaking = p.isShiftKeyDown();
        boolean onGround = p.onGround();
        boolean jumping = !onGround && p.getDeltaMovement().y > 0.02;
        boolean wasSneak = ForceState.lastSneak.getOrDefault(pid, false);
        // A sneak press is true only on the tick the shift key goes from up to down, compared with
        // last tick's stored state.
        boolean sneakPressed = sneaking && !wasSneak;
        ForceState.lastSneak.put(pid, sneaking);
        boolean wasOnGround = ForceState.lastOnGround.getOrDefault(pid, true);
        boolean jumpPressed = wasOnGround && jumping;
        // "Grounded" is stored as onGround || !jumping, so a falling player also counts as
        // grounded. Only the first rising tick after landing or falling gives jumpPressed. For
        // example, ticks of rise, rise, fall, rise give presses on the first and fourth tick only.
        ForceState.lastOnGround.put(pid, onGround || !jumping);

        // --- MULTI-STAGE GESTURE ---
        ForceState.Gesture g = ForceState.ultiGesture.computeIfAbsent(pid, k -> new ForceState.Gesture());
        // Any stage lasts only as long as its 30-tick timer. When the timer reaches 0 the gesture
        // goes back to stage 0.
        if (g.timer > 0 && --g.timer == 0) g.stage = 0;
        if (holdingForce) {
            // The gesture has three steps: hold sneak, then jump while sneaking, then release
            // sneak and press it again within the window.
            if (g.stage == 0 && sneaking) { g.stage = 1; g.timer = 30; }
            else if (g.stage == 1 && jumpPressed && sneaking) { g.stage = 2; g.timer = 30; g.prevPower = d.selectedPower; }
            else if (g.stage == 2 && sneakPressed) {
                g.stage = 0; g.timer = 0;
                if (g.prevPower != null) { d.selectedPower = g.prevPower; markDirty(); }
                // This 20-tick cycle cooldown stops the sneak and jump that follow the ultimate
                // from cycling powers at once.
                ForceState.cycleCooldown.put(pid, 20);
                PowerExec.forceUltimate(p);
            }
        } else if (g.stage != 0) { g.stage = 0; g.timer = 0; }

        // --- Yetenek gecis jesti: SHIFT + ZIPLAMA ---
        if (sneaking && jumping && holdingForce) {
            int cd = ForceState.cycleCooldown.getOrDefault(pid, 0);
            if (cd <= 0) {
                ForceState.cycleCooldown.put(pid, 10);
                List<String> cycle = cycleList(d);
                if (!cycle.isEmpty()) {
                    // When no power is selected, or it is not in the list, curIdx is -1. (-1 + 1)
                    // % size then selects the first entry, and the last entry wraps around to
                    // index 0.
                    int curIdx = d.selectedPower != null ? cycle.indexOf(d.selectedPower) : -1;
                    String next = cycle.get((curIdx + 1) % cycle.size());
                    d.selectedPower = next; markDirty();
                    // This gives the same result as cycleList's choice of source: when true, the
                    // list shown comes from quick slots rather than from all unlocked powers.
                    boolean slotted = d.quickSlots.stream().anyMatch(s -> s != null && d.unlocked.contains(s));
                    hud(p, ForceConstants.POWER_LABELS.get(next) + " §8[" + (slotted ? "⚡" : "") + (cycle.indexOf(next) + 1) + "/" + cycle.size() + "]");
                }
            }
        }
        // The cooldown goes down by one each tick and the entry is removed instead of being stored
        // as 0.
        ForceState.cycleCooldown.computeIfPresent(pid, (k, v) -> v <= 1 ? null : v - 1);

        // --- Konum gecmisi: her 10 tick, en fazla 10 kayit ---
        if (tick % 10 == 0) {
            List<ForceState.HistEntry> hist = ForceState.posHistory.computeIfAbsent(pid, k -> new ArrayList<>());
            ForceState.HistEntry h = new ForceState.HistEntry();
            h.pos = p.position(); h.dimId = level.dimension().identifier().toString(); h.hp = p.getHealth();
            hist.add(h);
            // Only the newest 10 samples are kept. Taken every 10 ticks, they cover the last 100
            // ticks.
            if (hist.size() > 10) hist.remove(0);
        }

        // Force Barrier
        Integer bt = ForceState.activeBarriers.get(pid);
        if (bt != null) {
            // The map holds boxed Integers, so the decremented value must be put back, or the
            // countdown would never move.
            if (--bt <= 0) { ForceState.activeBarriers.remove(pid); hud(p, "§3🛡 Force Barrier ended"); }
            else {
                ForceState.activeBarriers.put(pid, bt);
                // Every 5 ticks, non-player entities within 4 blocks are pushed away horizontally.
                // A ring of 8 particles of radius 3.2 is drawn, rotating with bt and bobbing
                // vertically.
                if (bt % 5 == 0) {
                    for (Entity e : getNearby(p, 4)) {
                        if (e instanceof ServerPlayer) continue;
                        double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
                        knockback(e, dx, dz, 1.6, 0.3);
                    }
                    for (int a = 0; a < 8; a++) {
                        double ang = (a / 8.0) * Math.PI * 2 + bt * 0.1;
                        particle(level, P_ENDROD, p.getX() + Math.cos(ang) * 3.2, p.getY() + 1.0 + Math.sin(bt * 0.2) * 0.8, p.getZ() + Math.sin(ang) * 3.2);
                    }
                }
            }
        }

        // Crush takibi
        ForceState.Crush c = ForceState.crushTargets.get(pid);
        if (c != null) {
            c.ticks--;
            // The crush ends when the target dies or the countdown runs out. The final hit happens
            // only in the second case, while the target is still alive.
            boolean alive = c.ent != null && c.ent.isAlive();
            if (alive && c.ticks > 0) {
                // A small upward push is applied every tick while the crush lasts, and 1 damage is
                // dealt on ticks divisible by 10.
                knockback(c.ent, 0, 0, 0, 0.12);
                if (c.ticks % 10 == 0) { damage(level, c.ent, 1); particle((ServerLevel) c.ent.level(), P_CRIT, c.ent.getX(), c.ent.getY() + 1.0, c.ent.getZ()); }
            } else {
                if (alive) {
                    // The final hit deals 9 damage for power level 2 or higher, and 6 otherwise.
                    damage(level, c.ent, c.lvl >= 2 ? 9 : 6);
                    particle((ServerLevel) c.ent.level(), P_EXPLOSION, c.ent.getX(), c.ent.getY(), c.ent.getZ());
                    sound(p, S_EXPLODE, 1.4f, 0.6f);
                    hud(p, "§4🤜 FORCE CRUSH §8— crushed!");
                }
                ForceState.crushTargets.remove(pid);
            }
        }

        // Blaster vent / heat
        Integer vt = ForceState.blasterVent.get(pid);
        if (vt != null) {
            // While venting, heat does not decay. When the vent ends, heat is set straight to 0.
            if (--vt <= 0) { ForceState.blasterVent.remove(pid); ForceState.blasterHeat.put(pid, 0f); hud(p, "§a✓ Blaster ready"); }
            else ForceState.blasterVent.put(pid, vt);
        } else {
            Float h = ForceState.blasterHeat.get(pid);
            // Without a vent, heat falls by 1.2 per tick and its entry is removed once it reaches
            // 0 or below.
            if (h != null) { h -= 1.2f; if (h <= 0) ForceState.blasterHeat.remove(pid); else ForceState.blasterHeat.put(pid, h); }
        }

        // Deflection / Force Spin
        Integer spin = ForceState.spinActive.get(pid);
        if (spin != null) {
            // When deflection ends, the HUD message is set to an empty string to clear it.
            if (--spin <= 0) { ForceState.spinActive.remove(pid); hud(p, ""); }
            else {
                ForceState.spinActive.put(pid, spin);
                String held = heldModItem(p);
                String col = held != null ? ForceConstants.SABER_COL.getOrDefault(held, "§f") : "§f";
                // The seconds shown are rounded up, so 25 remaining ticks display as 2s.
                hud(p, col + "◈ DEFLECT §8(" + (int) Math.ceil(spin / 20.0) + "s)");
                SaberSystem.refreshDeflect(p);
                // On every other tick two particles are drawn on opposite sides of a 0.7-block
                // circle. The angle advances by 0.35 rad per tick.
                if (spin % 2 == 0) {
                    double angle = (spin * 0.35) % (Math.PI * 2);
                    particle(level, P_ENDROD, p.getX() + Math.cos(angle) * 0.7, p.getY() + 1.1, p.getZ() + Math.sin(angle) * 0.7);
                    particle(level, P_ENDROD, p.getX() + Math.cos(angle + Math.PI) * 0.7, p.getY() + 1.1, p.getZ() + Math.sin(angle + Math.PI) * 0.7);
                }
            }
        }

        // Force Grip
        Entity grip = ForceState.gripTargets.get(pid);
        if (grip != null) {
            if (!grip.isAlive()) ForceState.gripTargets.remove(pid);
            else {
                Vec3 vd = p.getLookAngle();
                Vec3 pp = p.position();
                // The hold point is 5 blocks along the look vector, raised 1.3 blocks.
                Vec3 tp = new Vec3(pp.x + vd.x * 5, pp.y + vd.y * 5 + 1.3, pp.z + vd.z * 5);
                Vec3 ep = grip.position();
                // The push is 60% of the offset to the hold point. The entity's velocity is then
                // multiplied by 0.6, which damps it so it settles instead of swinging past the
                // point.
                impulse(grip, (tp.x - ep.x) * 0.6, (tp.y - ep.y) * 0.6, (tp.z - ep.z) * 0.6);
                grip.setDeltaMovement(grip.getDeltaMovement().scale(0.6));
                particle(level, P_ENDROD, ep.x, ep.y, ep.z);
                hud(p, "§c⚡ GRIP — click to release");
            }
        }

        // Force Choke
        List<ForceState.ChokeTarget> chokeList = ForceState.chokeTargets.get(pid);
        if (chokeList != null) {
            // The player's position and look are read once, so every choked target this tick is
            // steered toward the same point.
            Vec3 pPos = p.position(); Vec3 vd = p.getLookAngle();
            double targetY = pPos.y + 2.0;
            // The removeIf predicate also steers and damages each target, and its return value
            // decides removal. It returns true for dead targets or when a target's own countdown
            // expires.
            chokeList.removeIf(t -> {
                if (!t.entity.isAlive()) return true;
                Vec3 ep = t.entity.position(); Vec3 vel = t.entity.getDeltaMovement();
                double targetX = pPos.x + vd.x * 3.0, targetZ = pPos.z + vd.z * 3.0;
                double nudge = 0.08, damp = 0.55;
                // Horizontally each target is pulled by 8% of its offset, plus up to ±0.01 of
                // random jitter. Vertically it gets 45% of its offset to 2 blocks above the
                // player, minus 55% of its current vertical speed.
                impulse(t.entity, (targetX - ep.x) * nudge + (Math.random() - 0.5) * 0.02,
                        (targetY - ep.y) * 0.45 - vel.y * damp,
                        (targetZ - ep.z) * nudge + (Math.random() - 0.5) * 0.02);
                particle(level, P_ENDROD, ep.x, ep.y, ep.z);
                // CHOKE_DAMAGE is dealt once every 20 ticks per target, counted by that target's
                // own damageTicks.
                if (++t.damageTicks >= 20) { t.damageTicks = 0; damage(level, t.entity, ForceConstants.CHOKE_DAMAGE); }
                return --t.ticks <= 0;
            });
            // The map entry is dropped once the last target is gone, so an empty list is never
            // kept.
            if (chokeList.isEmpty()) ForceState.chokeTargets.remove(pid);
        }

        // Surekli iyilestirme
        Integer ht = ForceState.healActive.get(pid);
        if (ht != null) {
            if (--ht <= 0) ForceState.healActive.remove(pid);
            else {
                ForceState.healActive.put(pid, ht);
                // The HUD is refreshed every 20 ticks and a particle is drawn every 5 ticks.
                if (ht % 20 == 0) hud(p, "§2💚 HEAL §8(" + (int) Math.ceil(ht / 20.0) + "s)");
                if (ht % 5 == 0) {
                    // The angle grows by 0.5 rad per particle as ht falls. For example, ht = 195
                    // gives ((200 - 195) / 5) * 0.5 = 0.5 rad.
                    double a = ((200 - ht) / 5.0) * 0.5 % (Math.PI * 2);
                    particle(level, P_ENDROD, p.getX() + Math.cos(a) * 0.6, p.getY() + 0.8, p.getZ() + Math.sin(a) * 0.6);
                }
            }
        }

        // Confuse
        ForceState.ConfuseState cs = ForceState.confuseActive.get(pid);
        if (cs != null) {
            cs.ticks--;
            // Confuse runs as a stun phase followed by a buff phase. The else-if order means the
            // tick that switches phase shows only the phase banner, not a countdown.
            if (cs.phase.equals("stun") && cs.ticks <= 0) {
                PowerExec.unlockMovement(p);
                // When the stun ends, movement is unlocked and strength, resistance and slowness
                // are applied for the buff's full length.
                effect(p, FX_STRENGTH, cs.buffTicks, 1, true);
                effect(p, FX_RESISTANCE, cs.buffTicks, 2, true);
                effect(p, FX_SLOWNESS, cs.buffTicks, 0, false);
                cs.phase = "buff"; cs.ticks = cs.buffTicks;
                hud(p, "§5⚡ CONFUSE BUFF");
            } else if (cs.phase.equals("buff") && cs.ticks <= 0) {
                ForceState.confuseActive.remove(pid);
                PowerExec.unlockMovement(p);
            } else if (cs.phase.equals("stun") && cs.ticks % 5 == 0) {
                hud(p, "§5🌀 STUN §8(" + (int) Math.ceil(cs.ticks / 20.0) + "s)");
            } else if (cs.phase.equals("buff") && cs.ticks % 20 == 0) {
                hud(p, "§5⚡ BUFF §8(" + (int) Math.ceil(cs.ticks / 20.0) + "s)");
            }
        }

        // Passive Feel
        if (d.feelOn && d.unlocked.contains("feel")) {
            // Effects of 30 ticks are reapplied every 20 ticks, so they overlap by 10 ticks and
            // never run out while Feel is on.
            int ft = ForceState.feelTick.merge(pid, 1, Integer::sum);
            if (ft % 20 == 0) {
                effect(p, FX_SLOWFALL, 30, 0, false);
                effect(p, FX_SPEED, 30, 1, false);
                effect(p, FX_JUMP, 30, 2, false);
            }
            // At 6 health or less, a strong regeneration is granted once, and 800 ticks (40
            // seconds) must pass before it can trigger again.
            if (!ForceState.lowHealthRegen.containsKey(pid) && p.getHealth() <= 6.0f) {
                effect(p, FX_REGEN, 100, 4, true);
                ForceState.lowHealthRegen.put(pid, 800);
                hud(p, "§c❤ FORCE REGEN! §8(40s cooldown)");
            }
        }
        // This cooldown counts down outside the Feel check, so it keeps running even if Feel is
        // turned off.
        ForceState.lowHealthRegen.computeIfPresent(pid, (k, v) -> v <= 1 ? null : v - 1);

        // Cooldown
        Integer cd = ForceState.cooldownActive.get(pid);
        if (cd != null) {
            if (--cd <= 0) { ForceState.cooldownActive.remove(pid); hud(p, "§a✓ Power ready!"); }
            else {
                ForceState.cooldownActive.put(pid, cd);
                if (cd % 20 == 0) hud(p, "§c⏳ Cooldown: §f" + (int) Math.ceil(cd / 20.0) + "sec");
            }
        }

        // Multiverse
        ForceState.MultiverseState mv = ForceState.multiverseActive.get(pid);
        if (mv != null) {
            if (--mv.ticks <= 0) {
                ForceState.multiverseActive.remove(pid);
                // The game mode saved when Multiverse started is restored, or survival if none was
                // stored.
                p.setGameMode(mv.prevMode != null ? mv.prevMode : GameType.SURVIVAL);
                hud(p, "§3🌌 Force Multiverse ended");
            } else if (mv.ticks % 20 == 0) {
                hud(p, "§3🌌 MULTIVERSE §8(" + (int) Math.ceil(mv.ticks / 20.0) + "s)");
            }
        }

        // Sniper scope (5 tickte bir)
        if (tick % 5 == 0) {
            String heldGun = heldModItem(p);
            ForceConstants.Gun gun = heldGun != null ? ForceConstants.GUNS.get(heldGun) : null;
            boolean wantScope = gun != null && gun.scope() && sneaking;
            boolean isScoped = ForceState.scopedPlayers.contains(pid);
            if (wantScope && !isScoped) {
                ForceState.scopedPlayers.add(pid);
                effect(p, FX_SLOWNESS, 60, 2, false);
                hud(p, "§b🔭 SCOPED");
            } else if (!wantScope && isScoped) {
                ForceState.scopedPlayers.remove(pid);
                // When leaving scope, a 2-tick slowness of the same strength is applied in place
                // of the 60-tick one.
                effect(p, FX_SLOWNESS, 2, 2, false);
            } else if (isScoped) {
                effect(p, FX_SLOWNESS, 60, 2, false);
            }
        }

        // Force Lightning visual
        Integer lt = ForceState.lightningHeld.get(pid);
        if (lt != null) {
            // Release is judged by wall-clock time, not ticks. If more than 350 ms pass since the
            // last recorded use, the channel stops.
            long elapsed = System.currentTimeMillis() - ForceState.lastUseTime.getOrDefault(pid, 0L);
            boolean released = elapsed > 350;
            boolean hasForce = "force".equals(heldModItem(p));
            // This is the last block of playerTick, so the return only ends the lightning
            // handling.
            if (released || !hasForce) { ForceState.lightningHeld.remove(pid); return; }
            int t = lt + 1;
            ForceState.lightningHeld.put(pid, t);
            // Level 2 or higher allows a 120-tick channel. Other levels use LIGHTNING_TICKS.
            int maxTicks = d.powerLevel("lightning") >= 2 ? 120 : ForceConstants.LIGHTNING_TICKS;
            spawnLightningVisual(p, level, t);
            // Every 4 ticks the HUD is updated and every entity in the cone takes LIGHTNING_DMG.
            if (t % 4 == 0) {
                int remaining = (int) Math.ceil((maxTicks - t) / 20.0);
                hud(p, remaining > 0 ? "§e⚡ Force Lightning §8(" + remaining + "s)" : "§e⚡ Force Lightning!");
                for (Entity e : getCone(p, ForceConstants.LIGHTNING_RANGE, 0.4)) damage(level, e, ForceConstants.LIGHTNING_DMG);
            }
            if (t >= maxTicks) ForceState.lightningHeld.remove(pid);
        }
    }

    /** Jagged zigzag elektrik gorseli. */
    private static void spawnLightningVisual(ServerPlayer p, ServerLevel level, int tick) {
        Vec3 pos = p.position();
        Vec3 vd = p.getLookAngle();
        // (-z, x) is the look direction turned a quarter-turn about the vertical axis. It gives a
        // horizontal sideways vector for the zigzag offset.
        double rx = -vd.z, rz = vd.x;
        // tick / 10 is integer division, so the bolt shape stays the same for 10 ticks and then
        // jumps to a new one.
        double seed = tick / 10 * 3.7;
        for (int chain = 0; chain < 3; chain++) {
            double cs = seed + chain * 3.33;
            double prevR = 0, prevU = 0;
            // s = 0, 2, …, 18 gives 10 points spread over 15 blocks along the look.
            for (int s = 0; s <= 18; s += 2) {
                double t = s / 18.0;
                // The allowed deviation is 0.7 at mid-length and 0.525 at both ends (0.7 × 0.75).
                double maxDev = 0.7 * (1 - Math.abs(t - 0.5) * 0.5);
                double r1 = Math.sin(cs * 13.7 + s * 7.3) * 0.5 + Math.cos(cs * 5.1 + s * 11.9) * 0.5;
                double r2 = Math.sin(cs * 9.3 + s * 3.7) * 0.5 + Math.cos(cs * 17.1 + s * 6.1) * 0.5;
                // Each offset is averaged half-and-half with the previous point's offset, which
                // smooths the zigzag. The vertical offset is scaled down to 0.3 of the sideways
                // one.
                prevR = prevR * 0.5 + r1 * maxDev * 0.5;
                prevU = prevU * 0.5 + r2 * maxDev * 0.3;
                particle(level, P_BLUE_FLAME,
                        pos.x + vd.x * t * 15 + rx * prevR,
                        pos.y + 1.1 + vd.y * t * 15 + prevU,
                        pos.z + vd.z * t * 15 + rz * prevR);
            }
        }
        // Three random particles are added about half a block ahead of the player to mark the
        // start of the bolt.
        for (int i = 0; i < 3; i++) {
            particle(level, P_BLUE_FLAME,
                    pos.x + vd.x * 0.5 + (Math.random() - 0.5) * 0.3,
                    pos.y + 1.0 + (Math.random() - 0.5) * 0.2,
                    pos.z + vd.z * 0.5 + (Math.random() - 0.5) * 0.3);
        }
    }

    private static void storms(MinecraftServer server) {
        Iterator<ForceState.Storm> it = ForceState.activeStorms.iterator();
        while (it.hasNext()) {
            ForceState.Storm s = it.next();
            s.ticksLeft -= 4;
            // Storms end when their time runs out. A storm whose dimension can no longer be found
            // is also dropped.
            if (s.ticksLeft <= 0) { it.remove(); continue; }
            ServerLevel level = levelById(server, s.dimId);
            if (level == null) { it.remove(); continue; }
            for (int j = 0; j < 25; j++) {
                double a = Math.random() * Math.PI * 2, r = Math.random() * ForceConstants.STORM_RADIUS;
                particle(level, P_SMOKE, s.x + Math.cos(a) * r, s.y + (Math.random() - 0.5) * 1.2, s.z + Math.sin(a) * r);
            }
            for (int k = 0; k < 5; k++) particle(level, P_LARGE_SMOKE, s.x + (Math.random() - 0.5) * 4, s.y + (Math.random() - 0.5) * 0.8, s.z + (Math.random() - 0.5) * 4);
            for (int k = 0; k < 3; k++) particle(level, P_CAMPFIRE, s.x + (Math.random() - 0.5) * 5, s.y - 0.5 + Math.random(), s.z + (Math.random() - 0.5) * 5);
            s.nextStrike -= 4;
            if (s.nextStrike <= 0) {
                s.nextStrike = ForceConstants.STORM_STRIKE_INT;
                double angle = Math.random() * Math.PI * 2, dist = Math.random() * ForceConstants.STORM_RADIUS;
                double sx = s.x + Math.cos(angle) * dist, sz = s.z + Math.sin(angle) * dist;
                // The default ground height is 8 below the storm, used when no solid block turns
                // up in the scan.
                double sy = s.y - 8;
                // The scan goes down at most 10 blocks from the storm's height. It stops at the
                // first block that is neither air nor liquid, and the strike lands on top of it.
                for (int dd = 0; dd < 10; dd++) {
                    BlockPos bp = BlockPos.containing(sx, s.y - dd, sz);
                    BlockState bs = level.getBlockState(bp);
                    if (!bs.isAir() && !bs.liquid()) { sy = bp.getY() + 1; break; }
                }
                for (int k = 0; k < 20; k++) {
                    // 20 particles are spaced evenly from the strike point up to the storm's
                    // height to draw the bolt.
                    double jy = sy + k * ((s.y - sy) / 20.0);
                    particle(level, P_BLUE_FLAME, sx + (Math.random() - 0.5) * 0.5, jy, sz + (Math.random() - 0.5) * 0.5);
                }
                for (int k = 0; k < 8; k++) particle(level, P_ENDROD, sx + (Math.random() - 0.5) * 3, sy + Math.random() * 2, sz + (Math.random() - 0.5) * 3);
                particle(level, P_EXPLOSION, sx, sy + 0.5, sz);
                // Every entity within 3 blocks of the strike, except the storm's owner, takes
                // STORM_DAMAGE and 40 ticks of slowness.
                for (Entity e : entitiesNear(level, new Vec3(sx, sy, sz), 3.0, null)) {
                    if (e.getUUID().equals(s.owner)) continue;
                    damage(level, e, ForceConstants.STORM_DAMAGE);
                    effect(e, FX_SLOWNESS, 40, 1, false);
                }
            }
        }
    }

    private static void auras(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ForceState.Aura>> it = ForceState.activeAuras.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ForceState.Aura> en = it.next();
            ForceState.Aura a = en.getValue();
            a.ticksLeft -= 4;
            if (a.ticksLeft <= 0) { it.remove(); continue; }
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // An aura is removed as soon as its owner is not online.
            if (p == null) { it.remove(); continue; }
            ServerLevel level = p.level();
            Vec3 pos = p.position();
            double rr = ForceConstants.AURA_RADIUS;  // gorsel yaricap
            // Particles are scattered in a box around the player, 2 × radius wide and from the
            // feet up to 2 × radius high.
            for (int i = 0; i < 12; i++) particle(level, P_SMOKE, pos.x + (Math.random() - 0.5) * rr * 2, pos.y + Math.random() * rr * 2, pos.z + (Math.random() - 0.5) * rr * 2);
            for (int i = 0; i < 3; i++) particle(level, P_LARGE_SMOKE, pos.x + (Math.random() - 0.5) * rr * 2, pos.y + Math.random() * rr * 2, pos.z + (Math.random() - 0.5) * rr * 2);
            a.nextTick -= 4;
            if (a.nextTick <= 0) {
                a.nextTick = ForceConstants.AURA_TICK_INT;
                // Damage hits everything getNearby returns within AURA_RADIUS, once every
                // AURA_TICK_INT ticks.
                for (Entity e : getNearby(p, ForceConstants.AURA_RADIUS)) damage(level, e, ForceConstants.AURA_DAMAGE);
            }
        }
    }

    private static void worldSystems(MinecraftServer server) {
        // A projection is kept only while its stand is alive and its time remains. An expired
        // projection with a live stand discards the stand before being removed.
        ForceState.projections.removeIf(pr -> {
            pr.ticks -= 4;
            boolean ok = pr.stand != null && pr.stand.isAlive();
            if (ok && pr.ticks > 0) return false;
            if (ok) pr.stand.discard();
            return true;
        });

        Iterator<ForceState.Well> it = ForceState.gravityWells.iterator();
        while (it.hasNext()) {
            ForceState.Well g = it.next();
            g.ticks -= 4;
            ServerLevel level = levelById(server, g.dimId);
            if (level == null) { it.remove(); continue; }
            Vec3 c = new Vec3(g.x, g.y, g.z);
            // A well lifts entities within 5 blocks by 0.4 per pass. Then it switches to a slam
            // phase of 8 ticks, which is two 4-tick passes.
            if (g.phase.equals("lift")) {
                for (Entity e : entitiesNear(level, c, 5.0, null)) knockback(e, 0, 0, 0, 0.4);
                // Ticks fall by 4, so this particle appears every other pass only if the starting
                // tick count is a multiple of 4.
                if (g.ticks % 8 == 0) particle(level, P_PORTAL, g.x, g.y + 1, g.z);
                if (g.ticks <= 0) { g.phase = "slam"; g.ticks = 8; }
            } else {
                if (g.ticks <= 0) {
                    // The slam pushes everything within 6 blocks down by 2.0. It deals 8 damage at
                    // level 2 or higher, and 5 otherwise, before the well is removed.
                    for (Entity e : entitiesNear(level, c, 6.0, null)) {
                        knockback(e, 0, 0, 0, -2.0);
                        damage(level, e, g.lvl >= 2 ? 8 : 5);
                    }
                    particle(level, P_EXPLOSION, g.x, g.y, g.z);
                    soundAt(level, g.x, g.y, g.z, S_EXPLODE, 0.6f, 0.8f);
                    it.remove();
                }
            }
        }
    }

    private static void ultis(MinecraftServer server) {
        Iterator<ForceState.Ulti> it = ForceState.activeUltis.iterator();
        while (it.hasNext()) {
            ForceState.Ulti u = it.next();
            u.ticks -= 4;
            ServerLevel level = levelById(server, u.dimId);
            if (level == null) { it.remove(); continue; }
            ServerPlayer owner = server.getPlayerList().getPlayer(u.owner);
            // The warning sound plays once, on the first pass at or below ULTI_SLAM_ANIM_LEAD
            // ticks. slamWarned stops it from repeating.
            if (!u.slamWarned && u.ticks <= ForceConstants.ULTI_SLAM_ANIM_LEAD) {
                u.slamWarned = true;
                if (owner != null) sound(owner, S_ANVIL, 0.5f, 0.7f);
            }
            double holdY = u.y + ForceConstants.ULTI_LIFT;
            for (Entity t : u.targets) {
                if (!t.isAlive()) continue;
                double ty = t.getY();
                // Targets are held in a band from 0.3 below to 1.2 above holdY. Below the band
                // they are pushed up 0.28, and above it down 0.12.
                if (ty < holdY - 0.3) knockback(t, 0, 0, 0, 0.28);
                else if (ty > holdY + 1.2) knockback(t, 0, 0, 0, -0.12);
                if (u.ticks % 12 == 0) particle(level, P_ENDROD, t.getX(), t.getY() + 0.8, t.getZ());
            }
            u.nextDmg -= 4;
            // Tick damage comes every 20 ticks, which is every fifth pass. It stops on the final
            // pass, where the slam deals its own damage.
            if (u.nextDmg <= 0 && u.ticks > 0) {
                u.nextDmg = 20;
                for (Entity t : u.targets) { if (!t.isAlive()) continue; damage(level, t, ForceConstants.ULTI_TICK_DMG); particle(level, P_CRIT, t.getX(), t.getY() + 1.0, t.getZ()); }
                soundAt(level, u.x, u.y, u.z, S_HEARTBEAT, 1.2f, 0.5f);
            }
            if (u.ticks % 8 == 0) for (int k = 0; k < 6; k++) { double a = Math.random() * Math.PI * 2, r = Math.random() * 10; particle(level, P_SMOKE, u.x + Math.cos(a) * r, u.y + 0.2, u.z + Math.sin(a) * r); }

            if (u.ticks <= 0) {
                // On the slam, levitation is removed and a strong downward push is given before
                // the slam damage. Blindness and slowness then last 100 ticks.
                for (Entity t : u.targets) {
                    if (!t.isAlive()) continue;
                    removeEffect(t, FX_LEVITATION);
                    knockback(t, 0, 0, 0, -3.2);
                    impulse(t, 0, -0.875, 0);
                    damage(level, t, ForceConstants.ULTI_SLAM_DMG);
                    effect(t, FX_BLINDNESS, 100, 0, true);
                    effect(t, FX_SLOWNESS, 100, 2, true);
                    particle(level, P_EXPLOSION, t.getX(), t.getY(), t.getZ());
                }
                // Three rings of 20 explosion particles are drawn at radii 3, 6 and 9.
                for (int ring = 1; ring <= 3; ring++) {
                    double rr = ring * 3;
                    for (int k = 0; k < 20; k++) { double a = (k / 20.0) * Math.PI * 2; particle(level, P_EXPLOSION, u.x + Math.cos(a) * rr, u.y + 0.1, u.z + Math.sin(a) * rr); }
                }
                soundAt(level, u.x, u.y, u.z, S_EXPLODE, 0.5f, 1.0f);
                soundAt(level, u.x, u.y, u.z, S_SONIC_BOOM, 0.7f, 0.9f);
                if (owner != null) hud(owner, "§6§l⚡ ULTIMATE §r§8— slammed!");
                it.remove();
            }
        }
    }

    private static void burst(MinecraftServer server) {
        Iterator<ForceState.BurstJob> it = ForceState.burstQueue.iterator();
        while (it.hasNext()) {
            ForceState.BurstJob b = it.next();
            // A job waits while its delay is above 0 after decrementing, so a delay of 1 fires on
            // the next pass.
            if (--b.delay > 0) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(b.pid);
            if (p == null) { it.remove(); continue; }
            // A burst is cancelled if the player is no longer holding the same gun that started
            // it.
            if (!b.gunId.equals(heldModItem(p))) { it.remove(); continue; }
            ForceConstants.Gun gun = ForceConstants.GUNS.get(b.gunId);
            if (gun == null) { it.remove(); continue; }
            BlasterSystem.spawnBolt(p, gun);
            // The shot is fired before the count check, so a job with left = 1 fires once and is
            // then removed.
            if (--b.left <= 0) { it.remove(); continue; }
            b.delay = gun.burstDelay();
        }
    }

    private static void speedTrails(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> it = ForceState.activeSpeeds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            // This runs every 3 ticks, so 3 ticks are taken off each pass and the entry is updated
            // in place through setValue.
            int remaining = en.getValue() - 3;
            if (remaining <= 0) { it.remove(); continue; }
            en.setValue(remaining);
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null) { it.remove(); continue; }
            ServerLevel level = p.level();
            for (int i = 0; i < 3; i++) particle(level, P_ENDROD, p.getX() + (Math.random() - 0.5) * 0.6, p.getY() + 0.1 + Math.random() * 0.3, p.getZ() + (Math.random() - 0.5) * 0.6);
        }
    }

    private static void holocronTimer(MinecraftServer server) {
        holocronSeconds++;
        if (holocronSeconds < ForceConstants.HOLOCRON_SPAWN_SECONDS) return;
        holocronSeconds = 0;
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            // For each player separately, Math.random() must be at most HOLOCRON_SPAWN_CHANCE for
            // a spawn attempt to happen.
            if (Math.random() > ForceConstants.HOLOCRON_SPAWN_CHANCE) continue;
            HolocronSystem.trySpawnHolocron(p);
        }
    }

    /**
     * Quick-slot powers that are set and unlocked come first, in slot order. Only when there are
     * none does the list fall back to every unlocked power in ALL_POWERS order. A power slotted
     * twice appears twice, and indexOf in playerTick always finds its first position.
     */
    static List<String> cycleList(ForceData.PlayerData d) {
        List<String> slots = d.quickSlots.stream().filter(s -> s != null && d.unlocked.contains(s)).toList();
        if (!slots.isEmpty()) return slots;
        return ForceConstants.ALL_POWERS.stream().filter(d.unlocked::contains).toList();
    }

    /**
     * Dimensions are found by a linear scan comparing each level's identifier string. It returns
     * null when none match, and callers then drop the entry.
     */
    static ServerLevel levelById(MinecraftServer server, String dimId) {
        for (ServerLevel l : server.getAllLevels()) {
            if (l.dimension().identifier().toString().equals(dimId)) return l;
        }
        return null;
    }
}
