// Stand-in (stubs/) for the game's ResourceManager: the namespaces whose assets the loaded packs hold.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.List;

public class ResourceManager {
    private final List<String> namespaces;

    public ResourceManager(List<String> namespaces) {
        this.namespaces = List.copyOf(namespaces);
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    /** Opens assets/<namespace>/<path> from the class path, or null. */
    public InputStream open(String namespace, String path) {
        return ResourceManager.class.getResourceAsStream("/assets/" + namespace + "/" + path);
    }
}
