/*
 * After loading the mod, checks that every payload type is registered in the same order as the
 * samples, and that each sample comes back unchanged after an encode and decode.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderRegistersEveryPayloadAndEachCodecRoundTrips() throws Exception {
        ModLoader.loadMods();
        // Samples reach edge values: a negative seed, Long.MAX_VALUE, an empty list, and block
        // positions at y -64, y 319 and far from the origin.
        List<CustomPacketPayload> samples = List.of(
                new TypingResultPayload(2, "Acies lux umbra", 4321),
                new ForgeResultPayload(-7L, List.of(1800, 2130)),
                new PotionResultPayload(Long.MAX_VALUE, 1, List.of(7203, 9001)),
                new AnvilResultPayload(5L, List.of()),
                new BalanceResultPayload(9L, List.of(1, 4 << 2 | 2)),
                new CrankResultPayload(11L, List.of(0, 255, 256)),
                new BeeResultPayload(13L, new BlockPos(-30, -64, 1_000_000), true, List.of(3)),
                new CutResultPayload(15L, List.of(4096 + 700)),
                new LoomResultPayload(17L, List.of(0, 3, 2)),
                new CompostResultPayload(19L, new BlockPos(4, 319, -4), List.of(8000)),
                new CauldronResultPayload(21L, new BlockPos(0, 64, 0), false, List.of(6), List.of(10, 20)));
        // keySet is compared as a list, so registration order matters.
        assertEquals(samples.stream().map(p -> p.type().id()).toList(), List.copyOf(NetworkRegistry.PAYLOADS.keySet()));
        for (CustomPacketPayload p : samples) assertEquals(p, NetworkRegistry.roundTrip(p));
    }
}
