/*
 * Starts the application from the command line: main merges optional flag/value pairs into
 * built-in defaults, and the constructor builds the main window around one scrollable panel. That
 * panel is handed to a NetworkController, which is initialized with every setting and then shows
 * the data source form in it. The frame is packed only afterwards, so its size fits the form.
 * Closing the window ends the JVM.
 */
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LODViewer {
    // setting
    private static final Dimension scrollPaneDim = new Dimension(690, 850);
    /**
     * main passes this field to the controller as the image size; no flag changes it.
     */
    private static final Dimension imageDim = new Dimension(650, 650);

    // frame
    JFrame frame = new JFrame("Network Demo");

    // controller
    NetworkController controller;

    public LODViewer(String dbUrl, String dbUser, String dbPassword, String networkName,
                     String mvServiceUrl, String mvDataSourceName, String mvBaseMapName,
                     Dimension imageDim, int logLevel, int linkLevel, long startNodeId, long endNodeId,
                     long startLinkId, double startPercentage, long endLinkId, double endPercentage,
                     int numNeighbors, double withinCost)
            throws Exception {
        // A JFrame only hides on close by default, so this listener is what ends the process.
        this.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        JPanel mainPanel = new JPanel();
        // mainPanel is the root container that the controller clears and refills when it switches
        // between the data source and analysis panels.
        JScrollPane sPane = new JScrollPane(mainPanel);
        sPane.setPreferredSize(scrollPaneDim);
        this.frame.getContentPane().add(sPane);

        // init the controller
        this.controller = new NetworkController(mainPanel);
        // init must run before displayDataSourcePanel, because it creates the context and the
        // panel that the display call adds.
        this.controller.init(dbUrl, dbUser, dbPassword, networkName,
                             mvServiceUrl, mvDataSourceName, mvBaseMapName, imageDim, logLevel,
                             linkLevel, startNodeId, endNodeId, startLinkId, startPercentage,
                             endLinkId, endPercentage, numNeighbors, withinCost);
        this.controller.displayDataSourcePanel();

        // Packing after the form is in place sizes the frame from the scroll pane's preferred
        // size.
        this.frame.pack();
        this.frame.setVisible(true);
    }

    /**
     * Command-line flags override the defaults below. A flag with no value after it is ignored.
     */
    public static void main(String[] args)
            throws Exception {
        // default values:
        String dbUrl = "jdbc:oracle:thin:@localhost:1521:orcl";
        String dbUser = "mdnetwork";
        String dbPassword = "mdnetwork";
        String networkName = "HILLSBOROUGH_NETWORK";
        // No flag sets this value; when Analyze is pressed, the form sends the level chosen in its
        // dropdown.
        int logLevel = 4;
        String mvServiceUrl = "http://localhost:8888/mapviewer/omserver";
        String mvDataSourceName = "mdnetwork";
        String mvBaseMapName = "";
        int linkLevel = 1;
        long startNodeId = 2000;
        long endNodeId = 6700;
        long startLinkId = 145490829;
        long endLinkId = 145475140;
        double startPercentage = 0.5;
        double endPercentage = 0.2;
        int numNeighbors = 100;
        double withinCost = 2000;

        // overwrite with arguments, if any:
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equalsIgnoreCase("-dbUrl")) {
                dbUrl = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-dbUser")) {
                dbUser = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-dbPassword")) {
                dbPassword = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-network")) {
                networkName = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-linkLevel")) {
                // A value that is not a valid number makes the parse throw, which ends main before
                // any window appears.
                linkLevel = Integer.parseInt(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-startNode")) {
                startNodeId = Long.parseLong(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-endNode")) {
                endNodeId = Long.parseLong(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-startLink")) {
                startLinkId = Long.parseLong(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-endLink")) {
                endLinkId = Long.parseLong(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-startPercentage")) {
                startPercentage = Double.parseDouble(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-endPercentage")) {
                endPercentage = Double.parseDouble(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-numNeighbors")) {
                numNeighbors = Integer.parseInt(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-cost")) {
                withinCost = Double.parseDouble(args[i + 1]);
            } else if (args[i].equalsIgnoreCase("-mvServiceUrl")) {
                mvServiceUrl = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-mvDataSourceName")) {
                mvDataSourceName = args[i + 1];
            } else if (args[i].equalsIgnoreCase("-mvBaseMapName")) {
                mvBaseMapName = args[i + 1];
            }
        }

        // The constructor shows the window; main then returns, and the Swing event thread keeps
        // the application running.
        new LODViewer(dbUrl, dbUser, dbPassword, networkName,
                      mvServiceUrl, mvDataSourceName,
                      mvBaseMapName, imageDim, logLevel, linkLevel,
                      startNodeId, endNodeId, startLinkId, startPercentage,
                      endLinkId, endPercentage, numNeighbors, withinCost);
    }
}
