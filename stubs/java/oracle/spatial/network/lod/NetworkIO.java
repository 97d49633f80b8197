package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.util.Logger;

/**
 * Replacement for the network library's reader of a network. It reads through its connection from
 * the tables that the network's row of user_sdo_network_metadata names, and keeps the links and
 * node coordinates that it has read.
 */
public class NetworkIO {
    private static final int SRID = 0;

    private final Connection conn;
    private final NetworkMetadata metadata;
    private final Map<Integer, List<Link>> linksByLevel = new HashMap<>();
    private Map<Long, double[]> nodeCoordinates;

    NetworkIO(Connection conn, String networkName) throws SQLException {
        this.conn = conn;
        try (ResultSet rs = read("SELECT network_category, node_table_name, link_table_name, partition_table_name, "
                                 + "partition_blob_table_name FROM user_sdo_network_metadata WHERE network = ?",
                                 networkName)) {
            if (!rs.next()) {
                throw new SQLException("Network " + networkName + " not found");
            }
            this.metadata = new NetworkMetadata("SPATIAL".equalsIgnoreCase(rs.getString(1)), rs.getString(2),
                                                rs.getString(3), rs.getString(4), rs.getString(5));
        }
    }

    public NetworkMetadata getNetworkMetadata() {
        return this.metadata;
    }

    /**
     * The nodes at the ends of the links at this link level or higher.
     */
    public int readNumberOfNodes(int linkLevel) throws SQLException {
        return count("SELECT count(DISTINCT node_id) FROM " + linkTable()
                     + ", LATERAL (VALUES (start_node_id), (end_node_id)) node(node_id) WHERE link_level >= ?", linkLevel);
    }

    public int readNumberOfLinks(int linkLevel) throws SQLException {
        return count("SELECT count(*) FROM " + linkTable() + " WHERE link_level >= ?", linkLevel);
    }

    /**
     * 0 for a network without a partition table.
     */
    public int readNumberOfPartitions(int linkLevel) throws SQLException {
        String partitionTable = this.metadata.getPartitionTableName();
        if (partitionTable == null) {
            return 0;
        }
        return count("SELECT count(DISTINCT partition_id) FROM " + partitionTable + " WHERE link_level = ?", linkLevel);
    }

    /**
     * Each partition's bounding rectangle of its nodes at this link level, ordinates
     * [minX, minY, maxX, maxY], by partition id.
     */
    public LinkedHashMap<Integer, JGeometry> readSpatialPartitionMBRs(int linkLevel) throws SQLException {
        LinkedHashMap<Integer, JGeometry> mbrs = new LinkedHashMap<>();
        try (ResultSet rs = read("SELECT p.partition_id, min(n.x), min(n.y), max(n.x), max(n.y) FROM "
                                 + this.metadata.getPartitionTableName() + " p JOIN " + nodeTable()
                                 + " n ON n.node_id = p.node_id WHERE p.link_level = ? GROUP BY p.partition_id "
                                 + "ORDER BY p.partition_id", linkLevel)) {
            while (rs.next()) {
                double[] ords = {rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5)};
                mbrs.put(rs.getInt(1), new JGeometry(ords, 2, SRID));
            }
        }
        return mbrs;
    }

    /**
     * One line a path through its nodes' coordinates; null where the path is null.
     */
    public SpatialPath[] readSpatialPaths(LogicalPath[] paths) throws SQLException {
        SpatialPath[] spatialPaths = new SpatialPath[paths.length];
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null) {
                spatialPaths[i] = new SpatialPath(new JGeometry(line(paths[i]), 2, SRID));
            }
        }
        return spatialPaths;
    }

    /**
     * The line of each reference path, cut at the sub-path's start and end points on its first and
     * last links; null where the sub-path is null.
     */
    public SpatialSubPath[] readSpatialSubPaths(LogicalSubPath[] paths) throws SQLException {
        SpatialSubPath[] spatialPaths = new SpatialSubPath[paths.length];
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            double[] ords = line(paths[i].getReferencePath());
            int lastLink = ords.length - 4;
            if (lastLink >= 0) {
                double[] start = pointOnLink(ords, 0, paths[i].getStartPercentage());
                double[] end = pointOnLink(ords, lastLink, paths[i].getEndPercentage());
                System.arraycopy(start, 0, ords, 0, 2);
                System.arraycopy(end, 0, ords, lastLink + 2, 2);
            }
            spatialPaths[i] = new SpatialSubPath(new JGeometry(ords, 2, SRID));
        }
        return spatialPaths;
    }

    /**
     * The links at this link level or higher.
     */
    List<Link> readLinks(int linkLevel) throws SQLException {
        List<Link> links = this.linksByLevel.get(linkLevel);
        if (links == null) {
            links = new ArrayList<>();
            try (ResultSet rs = read("SELECT link_id, start_node_id, end_node_id, cost FROM " + linkTable()
                                     + " WHERE link_level >= ?", linkLevel)) {
                while (rs.next()) {
                    links.add(new Link(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getDouble(4)));
                }
            }
            this.linksByLevel.put(linkLevel, links);
        }
        return links;
    }

    private double[] line(LogicalPath path) throws SQLException {
        if (this.nodeCoordinates == null) {
            this.nodeCoordinates = new HashMap<>();
            try (ResultSet rs = read("SELECT node_id, x, y FROM " + nodeTable())) {
                while (rs.next()) {
                    this.nodeCoordinates.put(rs.getLong(1), new double[] {rs.getDouble(2), rs.getDouble(3)});
                }
            }
        }
        long[] nodeIds = path.getNodeIds();
        double[] ords = new double[2 * nodeIds.length];
        for (int i = 0; i < nodeIds.length; i++) {
            System.arraycopy(this.nodeCoordinates.get(nodeIds[i]), 0, ords, 2 * i, 2);
        }
        return ords;
    }

    /**
     * The point at this fraction of the way from the point at ords[i] to the next one.
     */
    private static double[] pointOnLink(double[] ords, int i, double percentage) {
        return new double[] {ords[i] + percentage * (ords[i + 2] - ords[i]),
                             ords[i + 1] + percentage * (ords[i + 3] - ords[i + 1])};
    }

    private int count(String sql, int linkLevel) throws SQLException {
        try (ResultSet rs = read(sql, linkLevel)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Runs a query with these values as its parameters, and logs it; closing the result closes
     * the statement.
     */
    private ResultSet read(String sql, Object... values) throws SQLException {
        PreparedStatement statement = this.conn.prepareStatement(sql);
        statement.closeOnCompletion();
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        Logger.info(sql + " " + Arrays.toString(values));
        return statement.executeQuery();
    }

    private String nodeTable() {
        return this.metadata.getNodeGeomMetadata().getTableName();
    }

    private String linkTable() {
        return this.metadata.getLinkGeomMetadata().getTableName();
    }

    /**
     * A directed link from its start node to its end node. Links are told apart by identity, so a
     * part of a link can stand in a search graph beside the link itself.
     */
    static final class Link {
        final long id;
        final long start;
        final long end;
        final double cost;

        Link(long id, long start, long end, double cost) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.cost = cost;
        }

        Link part() {
            return new Link(this.id, this.start, this.end, this.cost);
        }
    }
}
