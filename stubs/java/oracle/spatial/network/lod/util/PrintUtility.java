package oracle.spatial.network.lod.util;

import java.io.PrintStream;
import java.util.Arrays;

import oracle.spatial.network.lod.LogicalPath;
import oracle.spatial.network.lod.LogicalSubPath;

/**
 * Replacement for the network library's printer of paths: one block a path, with its cost, its
 * node ids and link ids, and for a sub-path the percentages where it starts on its first link and
 * ends on its last.
 */
public class PrintUtility {

    public static void print(PrintStream out, LogicalSubPath[] paths, int indent) {
        String pad = " ".repeat(indent);
        for (int i = 0; i < paths.length; i++) {
            printPath(out, pad, i, paths[i].getCost(), paths[i].getReferencePath());
            out.println(pad + "    starts at " + paths[i].getStartPercentage() + " of its first link, ends at "
                        + paths[i].getEndPercentage() + " of its last link");
        }
    }

    public static void print(PrintStream out, LogicalPath[] paths, int indent) {
        String pad = " ".repeat(indent);
        for (int i = 0; i < paths.length; i++) {
            printPath(out, pad, i, paths[i].getCost(), paths[i]);
        }
    }

    private static void printPath(PrintStream out, String pad, int index, double cost, LogicalPath path) {
        out.println(pad + "Path " + (index + 1) + ": cost " + cost);
        out.println(pad + "    node ids: " + Arrays.toString(path.getNodeIds()));
        out.println(pad + "    link ids: " + Arrays.toString(path.getLinkIds()));
    }
}
