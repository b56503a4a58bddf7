// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads the resource packs, folders under {@code <game dir>/resourcepacks}, whose files stand at
 * {@code <pack>/assets/<namespace>/<path>}. Packs are taken in name order; the first holding a file wins.
 */
public class ResourceManager {
    private final Path packsDirectory;

    public ResourceManager(Path packsDirectory) {
        this.packsDirectory = packsDirectory;
    }

    public Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        for (Path pack : packs()) {
            Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return new Resource(file);
        }
        throw new FileNotFoundException(id.toString());
    }

    /** Every file under {@code assets/<namespace>/<path>/} of every pack whose id passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path pack : packs()) {
            for (Path namespace : list(pack.resolve("assets"))) {
                try (Stream<Path> files = Files.walk(namespace.resolve(path))) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        String name = namespace.relativize(file).toString();
                        try {
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), name);
                            if (filter.test(id)) found.putIfAbsent(id, new Resource(file));
                        } catch (IllegalArgumentException notAnId) {
                            // The game skips files whose names are not valid ids.
                        }
                    });
                } catch (IOException noSuchFolder) {
                    // This pack has nothing under that path.
                }
            }
        }
        return found;
    }

    /**
     * Every folder under the packs directory counts, in name order; the game reads only enabled
     * packs in the chosen order, plus its own assets.
     */
    private List<Path> packs() {
        return list(packsDirectory);
    }

    private static List<Path> list(Path directory) {
        if (!Files.isDirectory(directory)) return List.of();
        try (Stream<Path> entries = Files.list(directory)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
