// Stand-in for the game server with Forge, Create and CET installed: it constructs the mod as FML
// does, with the game folder named by its argument, keeps one level and runs the commands read from
// standard input, one a line (the README lists them).
package host;

import com.forsteri.createendertransmission.blocks.AbstractMatterTransmitterBlockEntity;
import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyNetwork;
import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity;
import com.forsteri.createendertransmission.blocks.fluidTrasmitter.FluidTransmitterBlockEntity;
import com.forsteri.createendertransmission.blocks.itemTransmitter.ItemTransmitterBlockEntity;
import com.jalvedex.cettweaks.CETTweaks;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModLoadingContext;

import org.joml.Matrix4d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public final class Server {
    private static final Map<String, Integer> WORDS = Map.of(
            "place", 7, "motor", 5, "ship", 8, "break", 4, "unload", 3, "tick", 1, "show", 1);

    private Server() {
    }

    public static void main(String[] args) throws IOException {
        ModLoadingContext.configDir = Path.of(args[0], "config");
        new CETTweaks();
        ServerLevel level = new ServerLevel();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(level, words);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        level.unload();
    }

    private static void run(ServerLevel level, String[] w) {
        Integer count = WORDS.get(w[0]);
        if (count == null) {
            throw new IllegalArgumentException("unknown command " + w[0]);
        }
        if (w.length != count) {
            throw new IllegalArgumentException(w[0] + " takes " + (count - 1) + " arguments");
        }
        switch (w[0]) {
            case "place" -> place(level, w[1], pos(w, 2), Integer.parseInt(w[5]), w[6]);
            case "motor" -> level.setBlockEntity(new GeneratingKineticBlockEntity(pos(w, 1), Float.parseFloat(w[4])));
            case "ship" -> VSGameUtilsKt.SHIPS.add(new Ship(level, Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                    Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                    new Matrix4d().translation(Double.parseDouble(w[5]), Double.parseDouble(w[6]), Double.parseDouble(w[7]))));
            case "break" -> level.removeBlockEntity(pos(w, 1));
            case "unload" -> level.unloadChunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "tick" -> level.tick();
            default -> show(level);
        }
    }

    /**
     * Places a CET transmitter of the kind (energy, item or fluid) with its channel and password.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T place(ServerLevel level, String kind, BlockPos pos, int channel, String password) {
        if (channel < 0 || channel >= EnergyNetwork.ENERGY.channels.size()) {
            throw new IllegalArgumentException("channel must be 0 to " + (EnergyNetwork.ENERGY.channels.size() - 1));
        }
        BlockEntity be = switch (kind) {
            case "energy" -> new EnergyTransmitterBlockEntity(pos);
            case "item" -> new ItemTransmitterBlockEntity(pos);
            case "fluid" -> new FluidTransmitterBlockEntity(pos);
            default -> throw new IllegalArgumentException("unknown transmitter " + kind);
        };
        be.getPersistentData().putInt("channel", channel);
        be.getPersistentData().putString("password", password);
        level.setBlockEntity(be);
        return (T) be;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static void show(ServerLevel level) {
        Map<Object, Integer> inventories = new IdentityHashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            String kind = be instanceof EnergyTransmitterBlockEntity ? "energy"
                    : be instanceof ItemTransmitterBlockEntity ? "item"
                    : be instanceof FluidTransmitterBlockEntity ? "fluid" : "motor";
            StringBuilder line = new StringBuilder(kind + " " + be.m_58899_());
            if (!(be instanceof GeneratingKineticBlockEntity)) {
                line.append(" channel=").append(be.getPersistentData().m_128451_("channel"))
                        .append(" password=").append(be.getPersistentData().m_128461_("password"));
            }
            if (be instanceof KineticBlockEntity kinetic) {
                line.append(" speed=").append(kinetic.getSpeed());
            }
            if (be instanceof EnergyTransmitterBlockEntity energy) {
                List<BlockPos> linked = new ArrayList<>();
                for (KineticBlockEntity other : energy.getConnectedTransmitters()) {
                    if (other != energy) {
                        linked.add(other.m_58899_());
                    }
                }
                line.append(" linked=").append(linked);
            }
            if (be instanceof AbstractMatterTransmitterBlockEntity matter) {
                line.append(" inventory=").append(inventories.computeIfAbsent(matter.getInv(), inv -> inventories.size() + 1));
            }
            if (be instanceof FluidTransmitterBlockEntity fluid) {
                line.append(" fluidHandler=").append(fluid.getCapability(ForgeCapabilities.FLUID_HANDLER, null).isPresent());
            }
            System.out.println(line);
        }
    }
}
