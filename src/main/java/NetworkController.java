/*
 * Coordinates the application's screens around one shared NetworkContext. init creates the context
 * from the start-up settings, then builds the data source and analysis panels that read it, and
 * finally loads the network configuration. The display methods swap one of the two panels into the
 * root container given at construction. Result text and network info each open in their own frame,
 * which is built on the first request and brought to the front and refreshed on later ones. Every
 * panel reaches the settings through getContext.
 */
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import oracle.spatial.network.lod.LODNetworkManager;

public class NetworkController {
    // setting
    private static final String configXmlFile = "LODConfigs.xml";

    // context
    private NetworkContext context = null;

    // components
    private AnalysisPanel   analysisPanel = null;
    private DataSourcePanel dsPanel      = null;
    /**
     * Each frame is created together with its panel; a null panel, not a null frame, signals that
     * the window must be rebuilt.
     */
    private JFrame       resultTextFrame = null;
    private ResultTextPanel resultTextPanel = null;
    private JFrame       networkInfoFrame = null;
    private NetworkInfoPanel networkInfoPanel = null;
    /**
     * Owned by the caller; the display methods clear it and add exactly one panel.
     */
    private JComponent rootContainer;

    public NetworkController(JComponent rootContainer) {
        this.rootContainer = rootContainer;
    }

    public void init(String dbUrl, String dbUser, String dbPassword, String networkName,
                     String mvServiceUrl, String mvDataSourceName, String mvBaseMapName,
                     Dimension imageDim, int logLevel, int linkLevel, long startNodeId, long endNodeId,
                     long startLinkId, double startPercentage, long endLinkId, double endPercentage,
                     int numNeighbors, double withinCost)
            throws Exception {
        // The context must exist before the panels are built, because DataSourcePanel reads its
        // initial field values from it in its constructor.
        this.context =
                new NetworkContext(dbUrl, dbUser, dbPassword, networkName,
                               mvServiceUrl, mvDataSourceName, mvBaseMapName,
                               imageDim, logLevel);
        // The starting operation is shortest path; the setters that follow seed the analysis
        // inputs given on the command line.
        this.context.setOperation(NetworkContext.ANALYSIS_SHORTEST_PATH);
        this.context.setLinkLevel(linkLevel);
        this.context.setStartNodeId(startNodeId);
        this.context.setEndNodeId(endNodeId);
        this.context.setStartLinkId(startLinkId);
        this.context.setStartPercentage(startPercentage);
        this.context.setEndLinkId(endLinkId);
        this.context.setEndPercentage(endPercentage);
        this.context.setNumNeighbors(numNeighbors);
        this.context.setWithinCost(withinCost);

        // init components
        this.dsPanel = new DataSourcePanel(this);
        // The configuration is loaded only after the panels exist, and reloadConfig also clears
        // the network info of the context just created.
        this.analysisPanel = new AnalysisPanel(this);

        // load LOD configs
        this.reloadConfig();
    }

    public void reloadConfig()
            throws Exception {
        // The name has no leading slash, so it is resolved relative to this class's package on the
        // classpath.
        InputStream in = NetworkController.class.getResourceAsStream(NetworkController.configXmlFile);
        LODNetworkManager.getConfigManager().loadConfig(in);

        // reset context
        this.context.cleanNetworkInfo();
    }

    public void displayAnalysisPanel() {
        // Removing everything first leaves only one panel in the container; refresh runs before
        // revalidate, so the panel is laid out with its updated content.
        this.rootContainer.removeAll();
        this.rootContainer.add(this.analysisPanel);
        this.analysisPanel.refresh();
        this.rootContainer.revalidate();
        this.rootContainer.repaint();
    }

    public void displayDataSourcePanel() {
        this.rootContainer.removeAll();
        // Unlike displayAnalysisPanel, this does not refresh the form, so its fields keep what the
        // user typed last.
        this.rootContainer.add(this.dsPanel);
        this.rootContainer.revalidate();
        this.rootContainer.repaint();
    }

    public void repaintAnalysisResult() {
        this.analysisPanel.repaintResult();
    }

    public void repaintPartitionMBRs() {
        this.analysisPanel.repaintPartitionMBRs();
    }

    /**
     * At most one result window exists at a time. Closing it disposes the frame and clears the
     * panel, so the next call builds a new frame.
     */
    public void showResultText() {
        if (this.resultTextPanel == null) {
            this.resultTextFrame = new JFrame("Result Text");
            this.resultTextFrame.setLocation(700, 350);
            this.resultTextPanel = new ResultTextPanel(this);
            JScrollPane sPane = new JScrollPane(this.resultTextPanel);
            sPane.setPreferredSize(new Dimension(430, 430));
            this.resultTextFrame.getContentPane().add(sPane);
            this.resultTextFrame.pack();
            this.resultTextFrame.setVisible(true);
            this.resultTextFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.resultTextFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    NetworkController.this.resultTextPanel = null;
                }
            });
        } else {
            this.resultTextFrame.toFront();
            // The open window is reused; refresh reloads its contents from the current context.
            this.resultTextPanel.refresh();
        }
    }

    public void showNetworkInfo() {
        // Same create-once pattern as showResultText, with the frame placed at the top of the
        // screen.
        if (this.networkInfoPanel == null) {
            this.networkInfoFrame = new JFrame("Network Info");
            this.networkInfoFrame.setLocation(700, 0);
            this.networkInfoPanel = new NetworkInfoPanel(this);
            JScrollPane sPane = new JScrollPane(this.networkInfoPanel);
            sPane.setPreferredSize(new Dimension(530, 300));
            this.networkInfoFrame.getContentPane().add(sPane);
            // expands frame size according to the text
            this.networkInfoFrame.pack();
            this.networkInfoFrame.setVisible(true);
            this.networkInfoFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.networkInfoFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Fires only when the user closes the window; a dispose() call does not
                    // trigger windowClosing, so closeNetworkInfo clears the panel itself.
                    NetworkController.this.networkInfoPanel = null;
                }
            });
        } else {
            this.networkInfoFrame.toFront();
            this.networkInfoPanel.refresh();
        }
    }

    public void closeNetworkInfo() {
        if (this.networkInfoFrame != null) {
            // With the panel cleared, the next showNetworkInfo builds a new frame.
            this.networkInfoPanel = null;
            this.networkInfoFrame.dispose();
        }
    }

    public NetworkContext getContext() {
        return this.context;
    }
}
