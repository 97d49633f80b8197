/*
 * Each test opens a network through Sample, points the shared NetworkContext at nodes or at points
 * on links, runs one operation and compares the paths read back from the result text as cost and
 * node ids. Settings stay on the context between runs, so each assertion depends on the setters
 * called before it in the same test. A start or end node of -1 switches that end to its link and
 * percentage. Error cases call context.analyze() directly and check the exception message.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The five analysis operations of NetworkContext on the sample spatial network: a 5 x 5 grid,
 * node r*5+c+1 at (100c, 100r), link a*100+b from node a to node b.
 */
class AnalysisTest {

    @Test
    void shortestPathFromAndToNodesAndPointsOnLinks() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        // the bottom row is dearer than the detour
        assertEquals(List.of("1076.0 [1, 2, 7, 8, 9, 10, 5]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        assertNotNull(s.context.getResultImage());
        // The expected rectangle is the path's extent widened by a tenth on each side: x 0..400
        // becomes -40..440 and y 0..100 becomes -10..110.
        assertArrayEquals(new double[] {-40, -10, 440, 110}, s.context.getAnalysisResultMBR());

        s.context.setEndNodeId(-1); // to 0.2 of link 2025, 0.2 * 195 past node 20
        // The path reaches node 20 at 961, and the 39 along link 2025 brings it to 1000.
        assertEquals(List.of("1000.0 [1, 2, 7, 8, 13, 14, 19, 20, 25]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        s.context.setStartNodeId(-1); // from 0.5 of link 102, 0.5 * 100 before node 2
        // Dropping the 50 of link 102 before its midpoint takes 1000 down to 950; the node ids
        // still begin with 1, the first link's from node.
        assertEquals(List.of("950.0 [1, 2, 7, 8, 13, 14, 19, 20, 25]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        // The box checked next is the cut line's extent, 50..400 by 0..320, widened by a tenth of
        // each side: 35 and 32.
        assertTrue(s.context.getResultText().contains("starts at 0.5 of its first link, ends at 0.2 of its last link"));
        // the line is cut at (50, 0) and (400, 320)
        assertArrayEquals(new double[] {15, -32, 435, 352}, s.context.getAnalysisResultMBR(), 1e-9);
        s.context.setEndNodeId(5);
        // Back to node 5 but still from the middle of link 102: 1076 minus 50 gives 1026.
        assertEquals(List.of("1026.0 [1, 2, 7, 8, 9, 10, 5]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
    }

    @Test
    void shortestPathBetweenPointsOnOneLink() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.context.setStartNodeId(-1);
        s.context.setEndNodeId(-1);
        s.context.setEndLinkId(102);
        s.context.setEndPercentage(0.75);
        // Both points lie on link 102, at 0.5 and 0.75 of its cost of 100, so the path costs 25
        // and names only the link's two nodes.
        assertEquals(List.of("25.0 [1, 2]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        // backwards along a link: on to node 2, back to node 1 and along the link again
        s.context.setEndPercentage(0.25);
        // 50 on to node 2, 100 back over link 201 and 25 along link 102 again make 175.
        assertEquals(List.of("175.0 [1, 2, 1, 2]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
    }

    @Test
    void nearestAndNearestReachingNeighborsDifferAtOneWayLinks() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.context.setStartNodeId(8); // 7 -> 8 is one-way
        assertEquals(List.of("167.0 [8, 13]", "206.0 [8, 3]", "287.0 [8, 13, 14]"),
                     s.analyze(NetworkContext.ANALYSIS_NEAREST_NEIGHBORS));
        // Reaching paths end at node 8, so node 7 appears at 110 over the one-way link, while the
        // outgoing list never has it; 287 drops out because the list stops at three entries.
        assertEquals(List.of("110.0 [7, 8]", "167.0 [13, 8]", "206.0 [3, 8]"),
                     s.analyze(NetworkContext.ANALYSIS_NEAREST_REACHING_NEIGHBORS));
        assertNotNull(s.context.getResultImage());

        s.context.setStartNodeId(-1);
        s.context.setStartLinkId(708);
        s.context.setNumNeighbors(2);
        // From the midpoint of link 708, half its 110 reaches node 8 at 55, and link 813's 167
        // reaches node 13 at 222.
        assertEquals(List.of("55.0 [7, 8]", "222.0 [7, 8, 13]"), s.analyze(NetworkContext.ANALYSIS_NEAREST_NEIGHBORS));
        assertTrue(s.context.getResultText().contains("starts at 0.5 of its first link, ends at 1.0"));
    }

    @Test
    void withinCostAndWithinReachingCost() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.context.setStartNodeId(8);
        // The cost bound keeps 167 and 206 and leaves out the 287 of the path through 13 to 14.
        assertEquals(List.of("167.0 [8, 13]", "206.0 [8, 3]"), s.analyze(NetworkContext.ANALYSIS_WITHIN_COST));
        // 224 is 110 over link 708 plus 114 over link 1207.
        assertEquals(List.of("110.0 [7, 8]", "167.0 [13, 8]", "206.0 [3, 8]", "224.0 [12, 7, 8]"),
                     s.analyze(NetworkContext.ANALYSIS_WITHIN_REACHING_COST));

        s.context.setStartNodeId(-1);
        s.context.setStartLinkId(708);
        s.context.setWithinCost(200);
        // The point on one-way link 708 is reached only through node 7: 55 from there and 169 from
        // node 12, with the 200 bound cutting the rest.
        assertEquals(List.of("55.0 [7, 8]", "169.0 [12, 7, 8]"), s.analyze(NetworkContext.ANALYSIS_WITHIN_REACHING_COST));
        // Reaching paths begin at a node, so the first link starts at 0.0 and the last ends at the
        // point.
        assertTrue(s.context.getResultText().contains("starts at 0.0 of its first link, ends at 0.5"));
    }

    @Test
    void linkLevelUnknownIdsAndMissingPaths() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.context.setStartNodeId(11);
        s.context.setEndNodeId(23);
        assertEquals(List.of("866.0 [11, 16, 17, 22, 23]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        s.context.setLinkLevel(2); // only the middle row and column, with 13 -> 18 one-way
        assertEquals(List.of("1176.0 [11, 12, 13, 18, 23]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        s.context.setStartNodeId(23);
        s.context.setEndNodeId(11);
        // analyze() is called directly because the failure is the expected outcome; the operation
        // still set is the shortest path.
        Exception e = assertThrows(Exception.class, () -> s.context.analyze());
        assertTrue(e.getMessage().startsWith("Path does not exist 23"), e.getMessage());
        s.context.setStartNodeId(1);
        // Node 1 is on neither the middle row nor the middle column, so at level 2 the error names
        // it.
        e = assertThrows(Exception.class, () -> s.context.analyze());
        assertTrue(e.getMessage().contains("Node 1"), e.getMessage());

        // Back at level 1 every grid node from 1 to 25 is present, so only the id 999 can fail.
        s.context.setLinkLevel(1);
        s.context.setStartNodeId(999);
        e = assertThrows(Exception.class, () -> s.context.analyze());
        assertTrue(e.getMessage().contains("Node 999"), e.getMessage());
        s.context.setStartNodeId(-1);
        s.context.setStartLinkId(4242);
        // The unknown start link is tried with the within cost operation, which is set here
        // because Sample.analyze is not used.
        s.context.setOperation(NetworkContext.ANALYSIS_WITHIN_COST);
        e = assertThrows(Exception.class, () -> s.context.analyze());
        assertTrue(e.getMessage().contains("Link 4242"), e.getMessage());
    }
}
