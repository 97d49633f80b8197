/*
 * Holds the connection settings, analysis inputs and results for one network, and runs network
 * analyses on it. Callers fill the inputs through the setters, and analyze dispatches on the
 * operation code to the NetworkAnalyst. It collects a text report in resultText and, for spatial
 * networks, reads path geometries and renders them through the shared MapViewer instance. That
 * same MapViewer also draws the partition image and serves zoom and pan requests, and every render
 * updates currentMapMBR. refreshDataSource must run before analyze, isSpatialNetwork,
 * readPartitionMBRs or readNetworkInfo, because the constructor creates neither the network reader
 * nor the analyst.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.jdbc.pool.OracleDataSource;
import oracle.lbs.mapclient.MapViewer;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.MBR;
import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.network.lod.LODNetworkManager;
import oracle.spatial.network.lod.LogicalPath;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkIO;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.SpatialPath;
import oracle.spatial.network.lod.SpatialSubPath;
import oracle.spatial.network.lod.config.CachingPolicy;
import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.config.LODConfig;
import oracle.spatial.network.lod.util.LODTimer;
import oracle.spatial.network.lod.util.PrintUtility;
import oracle.spatial.util.Logger;

/**
 * A context class for storing the state information and computation results of network analysis.
 */
@SuppressWarnings("unchecked")
public class NetworkContext {

  /**
   * Link level passed to the node, link and partition counts in readNetworkInfo.
   */
  private static final int MIN_LINK_LEVEL = 1;
  // Styles related
  private static final String INDENT = "    ";
  /**
   * Style names passed to MapViewer feature calls: path lines, start and end point markers,
   * partition rectangles, and their labels.
   */
  private static final String pathStyle = "L.DPH";
  private static final String startNodeStyle = "M.Green Star";
  private static final String endNodeStyle = "M.CIRCLE";
  private static final String mbrStyle = "L.FERRY";
  private static final String mbrLabelStyle = "T.PARK NAME";
  private static final String nodeLabelStyle = "T.CITY NAME";
  // Analysis operation types
  public static final int ANALYSIS_SHORTEST_PATH = 1;
  /**
   * analyze switches on these codes; any other value runs no analysis and leaves its paths null.
   */
  public static final int ANALYSIS_NEAREST_NEIGHBORS = 2;
  public static final int ANALYSIS_NEAREST_REACHING_NEIGHBORS = 3;
  public static final int ANALYSIS_WITHIN_COST = 4;
  public static final int ANALYSIS_WITHIN_REACHING_COST = 5;

  // Connection parameters
  private String dbUrl;
  /**
   * These connection values are compared against new ones in cleanAnalysisResults to decide
   * whether stored results belong to another network.
   */
  private String dbUser;
  private String dbPassword;
  private String networkName;
  /**
   * Passed to Logger.setGlobalLevel each time the data source parameters are set.
   */
  private int logLevel = 4;

  // Analysis inputs
  private int operation;
  /**
   * Passed to every analyst call made by analyze.
   */
  private int linkLevel;
  /**
   * A value of -1 means this end is not a node but the point at startPercentage (or endPercentage)
   * along startLinkId (or endLinkId).
   */
  private long startNodeId;
  private long endNodeId;
  private long startLinkId;
  private long endLinkId;
  private double startPercentage; // percentage for start point on start link
  private double endPercentage; // percentage for end point on end link
  /**
   * numNeighbors is used only by the two nearest-neighbor operations; withinCost only by the two
   * cost operations.
   */
  private int numNeighbors;
  private double withinCost;

  // Results
  private Image resultImage;
  /**
   * analyze resets this to an empty string and then builds the report by appending headings, path
   * listings and timings.
   */
  private String resultText = "";
  /**
   * Maps partition id to its rectangle geometry for the link level last read; the LinkedHashMap
   * keeps the order in which the entries were read.
   */
  private LinkedHashMap<Integer, JGeometry> partitionMBRs;
  private Image partitionImage;
  /**
   * null means not read yet; getNetworkInfo fills it on demand.
   */
  private LinkedHashMap<String, String> networkInfo = null;

  // NetworkAnalyst object to perform analysis
  private NetworkAnalyst analyst;
  // NetworkIO object to read network info
  private NetworkIO networkReader;
  // the database connection that networkReader reads through
  private Connection connection;
  // MapViewer object to generate analysis result and partition image
  private MapViewer mv;
  /**
   * currentMapMBR is the square [minX, minY, maxX, maxY] view last given to MapViewer; analysisMBR
   * is the enlarged box around the last analysis result.
   */
  private double[] currentMapMBR = null;
  private double[] analysisMBR = null;

  /**
   * Sets fields and MapViewer only; no database connection is opened until refreshDataSource.
   */
  public NetworkContext(String dbUrl, String dbUser, String dbPwd, String name, 
                        String mvUrl, String mvDataSourceName, String mvBaseMapName, 
                        Dimension imageSize, int logLevel) {
    setDataSourceParameters(dbUrl, dbUser, dbPwd, name, 
                            mvUrl, mvDataSourceName, mvBaseMapName, imageSize, logLevel);
  }

  public void refreshDataSource(String dbUrl, String dbUser, String dbPwd, String name, 
                                String mvUrl, String mvDataSourceName, String mvBaseMapName, 
                                Dimension imageSize, int logLevel) throws Exception {
    // Must run before setDataSourceParameters, because it compares the new values with the fields
    // still holding the old ones.
    cleanAnalysisResults(dbUrl, dbUser, dbPwd, name);
    setDataSourceParameters(dbUrl, dbUser, dbPwd, name, 
                            mvUrl, mvDataSourceName, mvBaseMapName, imageSize, logLevel);
    // Opens a new connection and rebuilds the reader and analyst, even when the parameters are
    // unchanged.
    setNetworkConnectors();
  }

  public void cleanNetworkInfo() {
    // Forces the next getNetworkInfo call to read the metadata again.
    networkInfo = null;
  }

  /**
   * Clears results only when an argument is null or differs, ignoring case, from the stored value.
   * Passing the same URL, user, password and name keeps resultImage, resultText and
   * partitionImage, so readPartitionMBRs stays a no-op.
   */
  public void cleanAnalysisResults(String dbUrl, String dbUser, String dbPwd, String name) {
    if (dbUrl == null || !dbUrl.equalsIgnoreCase(this.dbUrl) ||
        dbUser == null || !dbUser.equalsIgnoreCase(this.dbUser) ||
        dbPwd == null || !dbPwd.equalsIgnoreCase(this.dbPassword) || 
        name == null || !name.equalsIgnoreCase(this.networkName)) {
      resultImage = null;
      resultText = null;
      partitionMBRs = null;
      partitionImage = null;
    }
  }

  /**
   * mv is reused across calls, so features already added to it and an earlier base map carry over.
   */
  private void setDataSourceParameters(String dbUrl, String dbUser, String dbPwd, String name, 
                                       String mvUrl, String mvDataSourceName, String mvBaseMapName, 
                                       Dimension imageSize, int logLevel) {
    this.dbUrl = dbUrl;
    this.dbUser = dbUser;
    this.dbPassword = dbPwd;
    this.networkName = name;
    this.logLevel = logLevel;
    Logger.setGlobalLevel(logLevel);
    // Check to see if MapViewer service url has changed
    if (mv == null) {
      // Created on the first call only; later calls change the URL only when it differs ignoring
      // case.
      mv = new MapViewer(mvUrl);
    } else if (!mv.getServiceURL().equalsIgnoreCase(mvUrl)) {
      mv.setServiceURL(mvUrl);
    }
    mv.setDataSourceName(mvDataSourceName);
    mv.setImageFormat(9);
    mv.setDeviceSize(imageSize);
    // A null mvBaseMapName keeps whatever base map was set before.
    if (mvBaseMapName != null) {
      mv.setBaseMapName(mvBaseMapName);
    }
  }

  /**
   * The new connection is opened and the reader and analyst are built on it before the old
   * connection is closed. If any step before the close throws, the previous connection, reader and
   * analyst stay in place.
   */
  private void setNetworkConnectors() throws Exception {
    // Two steps connection method using NetworkManager; the connection of the replaced reader is
    // closed afterwards
    Connection conn = getConnection();
    networkReader = LODNetworkManager.getCachedNetworkIO(conn, networkName, networkName);
    analyst = LODNetworkManager.getNetworkAnalyst(networkReader);
    if (connection != null)
      connection.close();
    connection = conn;
  }

  /**
   * Builds a fresh data source from the stored URL, user and password, and opens a new connection
   * on every call; setNetworkConnectors keeps it and closes the previous one.
   */
  private Connection getConnection() throws SQLException {
    OracleDataSource ds = new OracleDataSource();
    ds.setURL(dbUrl);
    ds.setUser(dbUser);
    ds.setPassword(dbPassword);
    return ds.getConnection();
  }

  /**
   * Clears the previous image and text, runs the chosen operation, then appends the path listing
   * and timing. For spatial networks it also renders the image; it throws when no shortest path is
   * found or a spatial analysis yields null paths.
   */
  public void analyze() throws Exception {
    resultImage = null;
    resultText = "";
    PointOnNet p1 = null;
    LogicalSubPath[] paths = null;
    LODTimer timer = new LODTimer();
    timer.startTotalTimer();

    switch (operation) {
      case ANALYSIS_SHORTEST_PATH:
        LogicalSubPath path = null;
        // Each end is a node when its id is not -1, and otherwise a point on a link. For example,
        // startNodeId = -1 and endNodeId = 7 take the third branch: from startPercentage on
        // startLinkId to node 7.
        if (startNodeId != -1 && endNodeId != -1) {
          appendResultText("Shortest Path from " + startNodeId + " to " + endNodeId + ": ");
          appendNewLine();
          appendNewLine();
          path = analyst.shortestPathDijkstra(new PointOnNet(startNodeId), 
                                              new PointOnNet(endNodeId), linkLevel, null);
        } else if (startNodeId != -1 && endNodeId == -1) {
          appendResultText("Shortest Path from " + startNodeId + " to " + endPercentage + " on " +
                           endLinkId + ": ");
          appendNewLine();
          appendNewLine();
          path = analyst.shortestPathDijkstra(new PointOnNet(startNodeId), 
                                              new PointOnNet(endLinkId, endPercentage), linkLevel, 
                                              null);
        } else if (startNodeId == -1 && endNodeId != -1) {
          appendResultText("Shortest Path from " + startPercentage + " on " + startLinkId + 
                           " to " + endNodeId + ": ");
          appendNewLine();
          appendNewLine();
          path = analyst.shortestPathDijkstra(new PointOnNet(startLinkId, startPercentage), 
                                              new PointOnNet(endNodeId), linkLevel, null);
        } else {
          appendResultText("Shortest Path from " + startPercentage + " on " + startLinkId + 
                           " to " + endPercentage + " on " + endLinkId + ": ");
          appendNewLine();
          appendNewLine();
          path = analyst.shortestPathDijkstra(new PointOnNet(startLinkId, startPercentage), 
                                              new PointOnNet(endLinkId, endPercentage), linkLevel, 
                                              null);
        }
        // The result is wrapped in a one-element array so the rest of analyze treats every
        // operation alike; when no path is found, the heading already appended stays in
        // resultText.
        if (path != null) {
          paths = new LogicalSubPath[1];
          paths[0] = path;
        }
        else
          throw new Exception("Path does not exist " + startNodeId + ", " + startLinkId + ", " + 
                              startPercentage + "->" + endNodeId + ", " + endLinkId + ", " + 
                              endPercentage);
        break;
      // The neighbor and cost operations read only the start side; the end node, link and
      // percentage are ignored.
      case ANALYSIS_NEAREST_NEIGHBORS:
        if (startNodeId != -1) {
          appendResultText(numNeighbors + " Neartest Neighbors from " + startNodeId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.nearestNeighbors(new PointOnNet(startNodeId), numNeighbors, linkLevel, 
                                           null, null);
        } else {
          appendResultText("Nearest Neighbors from " + startPercentage + " on " + startLinkId + 
                           ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.nearestNeighbors(new PointOnNet(startLinkId, startPercentage), 
                                           numNeighbors, linkLevel, null, null);
        }
        break;
      case ANALYSIS_NEAREST_REACHING_NEIGHBORS:
        if (startNodeId != -1) {
          appendResultText(numNeighbors + " Neartest Reaching Neighbors to " + startNodeId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.nearestReachingNeighbors(new PointOnNet(startNodeId), numNeighbors, 
                                                   linkLevel, null, null);
        } else {
          appendResultText("Nearest Reaching Neighbors to " + startPercentage + " on " + 
                           startLinkId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.nearestReachingNeighbors(new PointOnNet(startLinkId, startPercentage), 
                                                   numNeighbors, linkLevel, null, null);
        }
        break;
      case ANALYSIS_WITHIN_COST:
        if (startNodeId != -1) {
          appendResultText("Nodes Within Cost " + withinCost + " from " + startNodeId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.withinCost(new PointOnNet(startNodeId), withinCost, linkLevel, null, null);
        } else {
          appendResultText("Nodes Within Cost " + withinCost + " from " + startPercentage + 
                           " on " + startLinkId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.withinCost(new PointOnNet(startLinkId, startPercentage), withinCost, 
                                     linkLevel, null, null);
        }
        break;
      case ANALYSIS_WITHIN_REACHING_COST:
        if (startNodeId != -1) {
          appendResultText("Nodes Within Reaching Cost " + withinCost + " to " + startNodeId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.withinReachingCost(new PointOnNet(startNodeId), withinCost, linkLevel, 
                                             null, null);
        } else {
          appendResultText("Nodes Within Reaching Cost " + withinCost + " to " + startPercentage + 
                           " on " + startLinkId + ": ");
          appendNewLine();
          appendNewLine();
          paths = analyst.withinReachingCost(new PointOnNet(startLinkId, startPercentage), 
                                             withinCost, linkLevel, null, null);
        }
        break;
    }
    // Stopped before any text formatting, so the reported time covers only the analyst call.
    timer.stopTotalTimer();
    // paths stays null for an unknown operation code or when the analyst returned null; no listing
    // is appended then.
    if (paths != null)
      appendSubPathText(paths);
    appendNewLine();
    appendPerformanceInfo(timer.getTotalTime(), "Time to perform network analysis: ");
    appendNewLine();
    // Non-spatial networks end here with text only, and resultImage stays null.
    if (isSpatialNetwork()) {
      if (paths == null)
        throw new Exception("Paths are null!");
      // Entry i of geoms belongs to paths[i], which is what lets the reference paths below pair up
      // with the geometries.
      JGeometry[] geoms = readSpatialSubPaths(paths);
      // Compute the ref paths for showing labels on icons
      LogicalPath[] lps = new LogicalPath[paths.length];
      for (int i = 0; i < paths.length; ++i)
        if (paths[i] != null)
          lps[i] = paths[i].getReferencePath();
      computeResultImage(lps, geoms);
    }
  }

  public boolean isSpatialNetwork() {
    // networkReader is set only by setNetworkConnectors, so this throws NullPointerException
    // before refreshDataSource has run.
    return networkReader.getNetworkMetadata().isSpatial();
  }

  private void appendPerformanceInfo(double time, String info) {
    // Adds no line break; callers append one.
    resultText += INDENT + info + " " + time;
  }

  private void appendResultText(String result) {
    resultText += result;
  }
  
  private void appendNewLine() {
    resultText += '\n';
  }

  private void appendPathText(LogicalPath[] paths) {
    // Capture output to PrintStream using ByteArrayOutputStream
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);

    PrintUtility.print(ps, paths, 0);
    resultText += baos.toString();
  }

  private void appendSubPathText(LogicalSubPath[] paths) {
    // Capture output to PrintStream using ByteArrayOutputStream
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);

    PrintUtility.print(ps, paths, 0);
    resultText += baos.toString();
  }

  /**
   * this method reads spatial path from the network using NetworkReader object and returns an array
   * of JGeometry objects
   */
  private JGeometry[] readSpatialPaths(LogicalPath[] paths) throws Exception {
    // Result entry i holds the geometry of paths[i]; null spatial paths leave null entries. The
    // retrieval time is appended to resultText.
    LODTimer timer = new LODTimer();
    timer.startTotalTimer();
    JGeometry[] results = new JGeometry[paths.length];
    SpatialPath[] spaths = networkReader.readSpatialPaths(paths);
    for (int i = 0; i < spaths.length; i++) {
      if (spaths[i] != null)
        results[i] = spaths[i].getGeometry();
    }
    timer.stopTotalTimer();
    appendPerformanceInfo(timer.getTotalTime(), "Time to retrieve spatial paths:");
    appendNewLine();
    return results;
  }

  /**
   * Works like readSpatialPaths but for sub-paths; analyze calls it, so its timing line appears in
   * the report.
   */
  private JGeometry[] readSpatialSubPaths(LogicalSubPath[] paths) throws Exception {
    LODTimer timer = new LODTimer();
    timer.startTotalTimer();
    JGeometry[] results = new JGeometry[paths.length];
    SpatialSubPath[] spaths = networkReader.readSpatialSubPaths(paths);
    for (int i = 0; i < spaths.length; i++) {
      if (spaths[i] != null)
        results[i] = spaths[i].getGeometry();
    }
    timer.stopTotalTimer();
    appendPerformanceInfo(timer.getTotalTime(), "Time to retrieve spatial paths:");
    appendNewLine();
    return results;
  }

  /**
   * Clears every feature on mv, frames the bounding box of the geometries enlarged by 1.2, and
   * draws overlapping partitions first. It then draws each path line with start and end markers.
   * If every geometry is null, the map still runs with no features and the previous center.
   */
  private void computeResultImage(LogicalPath[] paths, JGeometry[] spaths) throws Exception {
    if (spaths == null)
      return;
    LODTimer timer = new LODTimer();
    timer.startTotalTimer();
    // Reset
    mv.removeAllPointFeatures();
    mv.removeAllLinearFeatures();
    mv.removeAllPolygonFeatures();

    double[] resultMBR = computeResultMBR(spaths);
    // For example, box [0,0,10,4] has center (5,2); width 10 and height 4 grow to 12 and 4.8,
    // giving [-1,-0.4,11,4.4].
    resultMBR = zoomMBR(resultMBR, 1.2);
    analysisMBR = resultMBR;
    if (resultMBR != null) {
      // Makes the view square on the longer side, so currentMapMBR can be larger than the result
      // box.
      currentMapMBR = setMapCenterAndSize(resultMBR);
      // Partitions are added before the paths, and only those that overlap the view are drawn.
      if (partitionMBRs != null)
        addVisiblePartitionMBRs(currentMapMBR);
      for (int i = 0; i < spaths.length; i++) {
        if (spaths[i] != null)
          mv.addLinearFeature(spaths[i].getOrdinatesArray(), spaths[i].getSRID(), pathStyle, null,
                              null);
      }

      for (int i = 0; i < spaths.length; i++) {
        if (spaths[i] != null) {
          double[] firstPoint = spaths[i].getFirstPoint();
          // The marker is labeled with the node id when a reference path exists for entry i, and
          // with an empty label otherwise.
          if (paths != null && paths[i] != null) {
            mv.addPointFeature(firstPoint[0], firstPoint[1], spaths[i].getSRID(), startNodeStyle,
                               Long.toString(paths[i].getStartNodeId()), nodeLabelStyle, null);
          } else {
            mv.addPointFeature(firstPoint[0], firstPoint[1], spaths[i].getSRID(), startNodeStyle, "",
                               nodeLabelStyle, null);
          }

          double[] lastPoint = spaths[i].getLastPoint();
          if (paths != null && paths[i] != null) {
            mv.addPointFeature(lastPoint[0], lastPoint[1], spaths[i].getSRID(), endNodeStyle,
                               Long.toString(paths[i].getEndNodeId()), nodeLabelStyle, null);
          } else {
            mv.addPointFeature(lastPoint[0], lastPoint[1], spaths[i].getSRID(), endNodeStyle, "",
                               nodeLabelStyle, null);
          }
        }

      }
    }
    // Renders with the features added above, and the image replaces resultImage.
    mv.run();
    resultImage = mv.getGeneratedMapImage(); 
    timer.stopTotalTimer();
    appendPerformanceInfo(timer.getTotalTime(), "Time for MapViewer to compute result image:");
    appendNewLine();
  }

  /**
   * Merges the boxes into one [min ords..., max ords...] box, using the dimension count of the
   * first geometry that is not null. Null entries are skipped. For example, boxes [0,0,2,1] and
   * [1,-1,3,0] give [0,-1,3,1]. An array that is empty or holds only nulls gives null.
   */
  private double[] computeResultMBR(JGeometry[] result) {
    int first = 0;
    while (first < result.length && result[first] == null)
      first++;
    if (first == result.length)
      return null;
    // dims from the first geometry is applied to every later box, whose layout is the lows
    // followed by the highs, each dims long.
    double[] resultMBR = result[first].getMBR();
    int dims = result[first].getDimensions();

    // start from the geometry after it
    double[] temp = null;
    for (int j = first + 1; j < result.length; j++) {
      if (result[j] == null)
        continue;
      temp = result[j].getMBR();

      // The first loop keeps the lower minimum per dimension, and the second keeps the higher
      // maximum.
      for (int i = 0; i < dims; i++) {
        resultMBR[i] = temp[i] < resultMBR[i] ? temp[i] : resultMBR[i];
      }
      for (int i = 0; i < dims; i++) {
        resultMBR[dims + i] = temp[dims + i] > resultMBR[dims + i] ? temp[dims + i] : resultMBR[dims + i];
      }
    }
    return resultMBR;
  }

  public void readPartitionMBRs(int linkLevel) throws Exception {
    // Reads and renders the partitions only while no partition image exists. Once one is built,
    // later calls do nothing whatever the linkLevel, until cleanAnalysisResults clears it.
    if (partitionImage == null) {
      // Replaces the stored map with the partitions of the requested level before rendering.
      partitionMBRs = networkReader.readSpatialPartitionMBRs(linkLevel);
      computePartitionImage();
    }
  }

  private void computePartitionImage() throws Exception {
    // On an empty or null map, partitionImage stays null, so the next readPartitionMBRs call reads
    // again.
    if (partitionMBRs == null || partitionMBRs.size() == 0)
      return;

    LODTimer timer = new LODTimer();
    timer.startTotalTimer();
    // Reset
    mv.removeAllPointFeatures();
    mv.removeAllLinearFeatures();
    mv.removeAllPolygonFeatures();
    
    // Add geometries to base map
    JGeometry[] temp = new JGeometry[partitionMBRs.size()];
    // The view frames the extent of all partitions, so every partition overlaps it and is drawn.
    double[] resultMBR = computeResultMBR(partitionMBRs.values().toArray(temp));
    if (resultMBR != null) {
      currentMapMBR = setMapCenterAndSize(resultMBR);
      addVisiblePartitionMBRs(currentMapMBR);
    }

    mv.run();
    partitionImage = mv.getGeneratedMapImage();
    timer.stopTotalTimer();
  }

  /**
   * Draws each partition whose rectangle, read from its ordinates as [minX, minY, maxX, maxY],
   * overlaps the given view box.
   */
  private void addVisiblePartitionMBRs(double[] resultMBR) {
    Iterator<Integer> partitionIds = partitionMBRs.keySet().iterator();
    double[] partitionMBR = null;
    while (partitionIds.hasNext()) {
      int id = partitionIds.next();
      JGeometry gm = partitionMBRs.get(id);
      partitionMBR = gm.getOrdinatesArray();
      if (intersect(partitionMBR, resultMBR))
        addPartitionMBR(id, gm);
    }
  }

  /**
   * Treats both arrays as 2D boxes [minX, minY, maxX, maxY]; they intersect unless they are apart
   * on x or on y. Strict comparisons make touching edges count, so [0,0,1,1] and [1,1,2,2]
   * intersect.
   */
  private boolean intersect(double[] mbr1, double[] mbr2) {
    int disjoint1 = 0;
    int disjoint2 = 0;

    if (mbr1[2] < mbr2[0] || mbr1[0] > mbr2[2])
      disjoint1 = 1;

    if (mbr1[3] < mbr2[1] || mbr1[1] > mbr2[3])
      disjoint2 = 1;

    if (disjoint1 == 0 && disjoint2 == 0)
      return true;
    else
      return false;
  }

  /**
   * Turns the rectangle into a closed polygon and adds it with the partition id as its label.
   */
  private void addPartitionMBR(int id, JGeometry gm) {
    // assuming it is always a rectangle
    gm = rectangleToPolygon(gm);
    double[] ordinates = gm.getOrdinatesArray();
    double[][] polygonArray = new double[1][ordinates.length];
    polygonArray[0] = ordinates;
    mv.addPolygonFeature(polygonArray, gm.getSRID(), mbrStyle, String.valueOf(id), mbrLabelStyle,
                         false);
  }

  /**
   * Builds the five-point ring (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY) and back to the
   * first point, from a rectangle whose ordinates are [minX, minY, maxX, maxY].
   */
  private JGeometry rectangleToPolygon(JGeometry r) {
    double[] ords = new double[10];
    double[] mbr = r.getOrdinatesArray();
    ords[0] = mbr[0];
    ords[1] = mbr[1];
    ords[2] = mbr[2];
    ords[3] = mbr[1];
    ords[4] = mbr[2];
    ords[5] = mbr[3];
    ords[6] = mbr[0];
    ords[7] = mbr[3];
    ords[8] = ords[0];
    ords[9] = ords[1];
    return JGeometry.createLinearPolygon(ords, 2, r.getSRID());
  }

  /*
   * Set MapViewer map center and size based on given MBR
   */
  private double[] setMapCenterAndSize(double[] mbr) {
    if (mbr == null)
      return null;
    // A multiple of 1 keeps the size equal to the longer side.
    int mbrMultiple = 1;

    int dims = mbr.length / 2;
    double minX = mbr[0];
    double minY = mbr[1];
    double maxX = mbr[dims];
    double maxY = mbr[dims + 1];
    double centerX = (minX + maxX) / 2;
    double centerY = (minY + maxY) / 2;
    double diffX = Math.abs(maxX - minX);
    double diffY = Math.abs(maxY - minY);
    double diff = mbrMultiple * (diffX > diffY ? diffX : diffY);
    mv.setCenterAndSize(centerX, centerY, diff);
    double sideLength = diff / 2;
    return new double[] { centerX - sideLength, centerY - sideLength, centerX + sideLength, 
                          centerY + sideLength };
  }

  /*
   * return the MBR Coordinates [minX, minY, maxX, maxY] as an array of doubles
   */
  private double[] mbrCoords(MBR mbr) {
    int dim = mbr.getNoOfDims();
    double[] coords = new double[dim * 2];

    double[] lowOrds = mbr.getLow().getOrd();
    for (int i = 0; i < dim; ++i) {
      coords[i] = lowOrds[i]; // minX, minY
    }
    double[] highOrds = mbr.getHigh().getOrd();
    for (int i = 0; i < dim; ++i) {
      coords[i + dim] = highOrds[i]; // maxX, maxY
    }

    return coords;
  }

  /**
   * Builds a fresh map whose insertion order is the display order. Counts are read at
   * MIN_LINK_LEVEL, cache settings come from the configuration registered under networkName, and
   * resident partitions are joined with ", ", or an empty string when there are none.
   */
  public void readNetworkInfo() throws Exception {
    // Assigned before any read, so a failure part way through leaves the entries added so far in
    // networkInfo.
    networkInfo = new LinkedHashMap<String, String>();
    NetworkMetadata metadata = networkReader.getNetworkMetadata();

    networkInfo.put("Number Of Nodes", String.valueOf(networkReader.readNumberOfNodes(MIN_LINK_LEVEL)));
    networkInfo.put("Number Of Links", String.valueOf(networkReader.readNumberOfLinks(MIN_LINK_LEVEL)));
    networkInfo.put("Number Of Partitions", String.valueOf(networkReader.readNumberOfPartitions(MIN_LINK_LEVEL)));
    networkInfo.put("Node Table Name", metadata.getNodeGeomMetadata().getTableName());
    networkInfo.put("Link Table Name", metadata.getLinkGeomMetadata().getTableName());
    networkInfo.put("Partition Table Name", metadata.getPartitionTableName());
    networkInfo.put("Partition BLOB Table Name", metadata.getPartitionBlobTableName());
    LODConfig lodConfig = ConfigManager.getConfigManager().getConfig(networkName);
    // Takes the caching policy stored under key 1 of the config's policy collection.
    CachingPolicy caching = (CachingPolicy)lodConfig.getCachingPolicies().get(1);
    networkInfo.put("Cache Size", caching.getMaxNumberOfNodes() + " nodes");
    boolean readFromBlob = lodConfig.isReadFromBlob();
    networkInfo.put("Load From BLOB?", String.valueOf(readFromBlob));
    StringBuffer sb = new StringBuffer();
    int[] rpArray = caching.getResidentPartitionArray();
    if (rpArray.length > 0) {
      sb.append(rpArray[0]);
      for (int i = 1; i < rpArray.length; i++)
        sb.append(", ").append(rpArray[i]);
    }
    networkInfo.put("Resident Partitions", sb.toString());
  }

  public void setLinkLevel(int linkLevel) {
    this.linkLevel = linkLevel;
  }

  public void setStartNodeId(long startNodeId) {
    this.startNodeId = startNodeId;
  }

  public void setEndNodeId(long endNodeId) {
    this.endNodeId = endNodeId;
  }

  public void setStartLinkId(long startLinkId) {
    this.startLinkId = startLinkId;
  }

  public void setEndLinkId(long endLinkId) {
    this.endLinkId = endLinkId;
  }

  public void setStartPercentage(double startPercentage) {
    this.startPercentage = startPercentage;
  }

  public void setEndPercentage(double endPercentage) {
    this.endPercentage = endPercentage;
  }

  public void setNumNeighbors(int numNeighbors) {
    this.numNeighbors = numNeighbors;
  }

  public void setWithinCost(double withinCost) {
    this.withinCost = withinCost;
  }

  public void setOperation(int operation) {
    this.operation = operation;
  }

  // Getters
  public String getDatabaseUrl() {
    return dbUrl;
  }

  public String getDatabaseUser() {
    return dbUser;
  }

  public String getDatabasePassword() {
    return dbPassword;
  }

  public String getNetworkName() {
    return networkName;
  }

  public int getOperation() {
    return operation;
  }

  public int getLinkLevel() {
    return linkLevel;
  }

  public long getStartNodeId() {
    return startNodeId;
  }

  public long getEndNodeId() {
    return endNodeId;
  }

  public long getStartLinkId() {
    return startLinkId;
  }

  public long getEndLinkId() {
    return endLinkId;
  }

  public double getStartPercentage() {
    return startPercentage;
  }

  public double getEndPercentage() {
    return endPercentage;
  }

  public int getNumNeighbors() {
    return numNeighbors;
  }

  public double getWithinCost() {
    return withinCost;
  }

  public Image getResultImage() {
    return resultImage;
  }

  public String getResultText() {
    return resultText;
  }

  public String getMvServiceUrl() {
    return mv.getServiceURL();
  }

  public String getMvDataSourceName() {
    return mv.getDataSourceName();
  }

  public String getMvBaseMapName() {
    return mv.getBaseMapName();
  }

  public Dimension getImageDimension() {
    return mv.getDeviceSize();
  }

  public Image getPartitionImage() {
    return partitionImage;
  }

  public LinkedHashMap<String, String> getNetworkInfo() {
    // Reads on first use only. If reading throws, the stack trace is printed and the map filled so
    // far is returned; since networkInfo is then no longer null, later calls return that same map
    // without reading again.
    if (networkInfo == null) {
      try {
        readNetworkInfo();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return networkInfo;
  }

  public double[] getCurrentMapMBR() {
    return currentMapMBR;
  }

  public double[] getAnalysisResultMBR() {
    return analysisMBR;
  }

  /**
   * Squares newMBR and renders again with the features already on mv; the image replaces
   * resultImage even when the last render was the partition image.
   */
  public void mvZoomRequest(double[] newMBR) throws Exception {
    currentMapMBR = setMapCenterAndSize(newMBR);
    mv.run();
    resultImage = mv.getGeneratedMapImage();
  }

  /**
   * Shifts the current view by the offset between its center and newCenter, keeping its size. For
   * example, view [0,0,10,10] with center (5,5) and newCenter (8,5) becomes [3,0,13,10]. The array
   * held in currentMapMBR is edited in place before being replaced.
   */
  public void mvPanRequest(double[] newCenter) throws Exception {
    double[] currentMBR = getCurrentMapMBR();
    if (currentMBR == null)
      return;
    double curCenterX = (currentMBR[0] + currentMBR[2]) / 2;
    double curCenterY = (currentMBR[1] + currentMBR[3]) / 2;
    double newCenterX = newCenter[0];
    double newCenterY = newCenter[1];
    currentMBR[0] = currentMBR[0] + (newCenterX - curCenterX);
    currentMBR[1] = currentMBR[1] + (newCenterY - curCenterY);
    currentMBR[2] = currentMBR[2] + (newCenterX - curCenterX);
    currentMBR[3] = currentMBR[3] + (newCenterY - curCenterY);
    currentMapMBR = setMapCenterAndSize(currentMBR);
    mv.run();
    resultImage = mv.getGeneratedMapImage();
  }

  /**
   * Scales a 2D box [minX, minY, maxX, maxY] about its center by scale, returning a new array; a
   * null box or negative scale gives null. For example, scale 2 turns [0,0,2,2] into [-1,-1,3,3].
   */
  private double[] zoomMBR(double[] mbr, double scale) {
    if (mbr == null || scale < 0)
      return null;
    double[] resultMBR = new double[4];
    double width = mbr[2] - mbr[0];
    double height = mbr[3] - mbr[1];
    double cx = (mbr[0] + mbr[2]) / 2;
    double cy = (mbr[1] + mbr[3]) / 2;

    resultMBR[0] = cx - scale * width * 0.5;
    resultMBR[2] = cx + scale * width * 0.5;
    resultMBR[1] = cy - scale * height * 0.5;
    resultMBR[3] = cy + scale * height * 0.5;

    return resultMBR;
  }
}
