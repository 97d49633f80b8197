package oracle.spatial.network.lod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.Graphs;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.DirectedWeightedPseudograph;
import org.jgrapht.graph.EdgeReversedGraph;
import org.jgrapht.traverse.ClosestFirstIterator;

import oracle.spatial.network.lod.NetworkIO.Link;

/**
 * Replacement for the network library's analyst. It searches, with JGraphT, the graph of the
 * links whose link level is the given one or higher, each weighted by its cost. A point on a link
 * is a vertex of its own: it reaches the link's end node at (1 - p) * cost and is reached from
 * the link's start node at p * cost. The reaching variants search the graph with its links
 * reversed. The constraint arguments are not used.
 */
public class NetworkAnalyst {
    // vertices of the start and end points on links; no node has these ids
    private static final long START = Long.MIN_VALUE;
    private static final long END = Long.MIN_VALUE + 1;

    private final NetworkIO networkIO;

    NetworkAnalyst(NetworkIO networkIO) {
        this.networkIO = networkIO;
    }

    /**
     * The cheapest path from start to end, or null when there is none.
     */
    public LogicalSubPath shortestPathDijkstra(PointOnNet start, PointOnNet end, int linkLevel, Object constraint)
            throws SQLException {
        Graph<Long, Link> graph = graph(linkLevel);
        long source = join(graph, start, START, linkLevel, true);
        long target = join(graph, end, END, linkLevel, false);
        if (start.nodeId == null && end.nodeId == null && start.linkId == end.linkId
            && start.percentage <= end.percentage) {
            Link link = link(start.linkId, linkLevel);
            add(graph, START, END, link.part(), (end.percentage - start.percentage) * link.cost);
        }
        GraphPath<Long, Link> path = DijkstraShortestPath.findPathBetween(graph, source, target);
        if (path == null) {
            return null;
        }
        return subPath(path.getEdgeList(), source, startPercentage(start), endPercentage(end), path.getWeight());
    }

    /**
     * The paths from start to the numNeighbors nearest other nodes, nearest first.
     */
    public LogicalSubPath[] nearestNeighbors(PointOnNet start, int numNeighbors, int linkLevel,
                                             Object constraint, Object filter) throws SQLException {
        return search(start, linkLevel, false, numNeighbors, Double.POSITIVE_INFINITY);
    }

    /**
     * The paths to start from the numNeighbors other nodes that reach it most cheaply, nearest
     * first.
     */
    public LogicalSubPath[] nearestReachingNeighbors(PointOnNet start, int numNeighbors, int linkLevel,
                                                     Object constraint, Object filter) throws SQLException {
        return search(start, linkLevel, true, numNeighbors, Double.POSITIVE_INFINITY);
    }

    /**
     * The paths from start to every other node that it reaches at this cost or less, nearest first.
     */
    public LogicalSubPath[] withinCost(PointOnNet start, double cost, int linkLevel, Object constraint,
                                       Object filter) throws SQLException {
        return search(start, linkLevel, false, Integer.MAX_VALUE, cost);
    }

    /**
     * The paths to start from every other node that reaches it at this cost or less, nearest first.
     */
    public LogicalSubPath[] withinReachingCost(PointOnNet start, double cost, int linkLevel, Object constraint,
                                               Object filter) throws SQLException {
        return search(start, linkLevel, true, Integer.MAX_VALUE, cost);
    }

    private LogicalSubPath[] search(PointOnNet start, int linkLevel, boolean reaching, int maxCount, double maxCost)
            throws SQLException {
        Graph<Long, Link> graph = graph(linkLevel);
        long source = join(graph, start, START, linkLevel, !reaching);
        Graph<Long, Link> searched = reaching ? new EdgeReversedGraph<>(graph) : graph;
        ClosestFirstIterator<Long, Link> nodes = new ClosestFirstIterator<>(searched, source, maxCost);
        nodes.next(); // the start itself
        List<LogicalSubPath> paths = new ArrayList<>();
        while (paths.size() < maxCount && nodes.hasNext()) {
            Long node = nodes.next();
            // the spanning tree leads back from node to the start; the links go in the order of
            // travel
            LinkedList<Link> links = new LinkedList<>();
            for (Long vertex = node; vertex != source; ) {
                Link link = nodes.getSpanningTreeEdge(vertex);
                if (reaching) {
                    links.addLast(link);
                } else {
                    links.addFirst(link);
                }
                vertex = Graphs.getOppositeVertex(searched, link, vertex);
            }
            paths.add(reaching
                      ? subPath(links, node, 0, endPercentage(start), nodes.getShortestPathLength(node))
                      : subPath(links, source, startPercentage(start), 1, nodes.getShortestPathLength(node)));
        }
        return paths.toArray(new LogicalSubPath[0]);
    }

    private Graph<Long, Link> graph(int linkLevel) throws SQLException {
        Graph<Long, Link> graph = new DirectedWeightedPseudograph<>(Link.class);
        for (Link link : this.networkIO.readLinks(linkLevel)) {
            add(graph, link.start, link.end, link, link.cost);
        }
        return graph;
    }

    private static void add(Graph<Long, Link> graph, long from, long to, Link link, double cost) {
        graph.addVertex(from);
        graph.addVertex(to);
        graph.addEdge(from, to, link);
        graph.setEdgeWeight(link, cost);
    }

    /**
     * The vertex of the point: its node, or the given vertex, joined to the point's link towards
     * the link's end node when leaving, else from its start node.
     */
    private long join(Graph<Long, Link> graph, PointOnNet point, long vertex, int linkLevel, boolean leaving)
            throws SQLException {
        if (point.nodeId != null) {
            if (!graph.containsVertex(point.nodeId)) {
                throw new IllegalArgumentException("Node " + point.nodeId + " not found at link level " + linkLevel);
            }
            return point.nodeId;
        }
        Link link = link(point.linkId, linkLevel);
        if (leaving) {
            add(graph, vertex, link.end, link.part(), (1 - point.percentage) * link.cost);
        } else {
            add(graph, link.start, vertex, link.part(), point.percentage * link.cost);
        }
        return vertex;
    }

    private Link link(long linkId, int linkLevel) throws SQLException {
        for (Link link : this.networkIO.readLinks(linkLevel)) {
            if (link.id == linkId) {
                return link;
            }
        }
        throw new IllegalArgumentException("Link " + linkId + " not found at link level " + linkLevel);
    }

    /**
     * The sub-path along these links, whose reference path runs over each of them whole;
     * firstNode is its only node when there are no links.
     */
    private static LogicalSubPath subPath(List<Link> links, long firstNode, double startPercentage,
                                          double endPercentage, double cost) {
        long[] nodeIds = new long[links.size() + 1];
        long[] linkIds = new long[links.size()];
        double referenceCost = 0;
        nodeIds[0] = links.isEmpty() ? firstNode : links.get(0).start;
        for (int i = 0; i < links.size(); i++) {
            linkIds[i] = links.get(i).id;
            nodeIds[i + 1] = links.get(i).end;
            referenceCost += links.get(i).cost;
        }
        return new LogicalSubPath(new LogicalPath(nodeIds, linkIds, referenceCost), startPercentage, endPercentage,
                                  cost);
    }

    private static double startPercentage(PointOnNet start) {
        return start.nodeId == null ? start.percentage : 0;
    }

    private static double endPercentage(PointOnNet end) {
        return end.nodeId == null ? end.percentage : 1;
    }
}
