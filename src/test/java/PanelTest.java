/*
 * Each test builds the program through Sample and drives it as a user would: pressing buttons by
 * their text, setting fields and combo boxes, and dispatching mouse and window events. It then
 * checks the NetworkContext state, the windows that show, and the dialog messages that Sample's
 * timer records and closes. The helpers find components by their place in the Swing tree, so field
 * and combo indexes and the label and field pairs of a form are the layout these tests expect. Two
 * tests also look outside the program, counting PostgreSQL sessions in pg_stat_activity and
 * capturing what is written to System.err.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import oracle.spatial.network.lod.LODNetworkManager;

/**
 * The data source panel, the analysis panel's form and buttons, and the result and network info
 * windows.
 */
class PanelTest {

    @Test
    void dataSourcePanelChecksTheConnectionAndListsTheNetworks() throws Exception {
        Sample s = new Sample();
        List<JTextField> fields = Sample.all(s.root, JTextField.class); // URL, user, password, ...
        // The connection values Sample passed are valid, which gives the Info dialog that comes
        // first in the list checked below.
        s.press("Validate Connection");
        fields.get(2).setText("wrong");
        s.press("Validate Connection");
        fields.get(2).setText("mdnetwork");
        // a failed load of the names empties the list
        fields.get(0).setText("jdbc:postgresql://localhost:5432/nosuchdb");
        // The first combo box on the data source panel holds the network names.
        JComboBox<?> names = Sample.all(s.root, JComboBox.class).get(0);
        // Choosing index 0, the reload entry, loads the names again, here from the wrong URL.
        names.setSelectedIndex(0);
        assertEquals(0, names.getItemCount());
        fields.get(0).setText(Sample.DB_URL);
        // With the list empty there is no network to open, which gives the last dialog.
        s.press("Analyze");
        // Sample's constructor cleared dialogs, so the list holds exactly the four messages of the
        // steps above, in order.
        assertEquals(List.of("Info: Connection validated", "Data source Error: DB Connection Error",
                             "Data source Error: Network Names Loading Error, Check DB connection",
                             "data source Error: No Network Selected"), Sample.dialogs);

        // The reload entry stays at index 0, ahead of the two sample networks.
        assertEquals(List.of("Select/Reload Network", "SAMPLE_NETWORK", "LOGICAL_NETWORK"),
                     List.of(names.getItemAt(0), names.getItemAt(1), names.getItemAt(2)));
        names.setSelectedItem("LOGICAL_NETWORK");
        s.press("Analyze");
        assertEquals("LOGICAL_NETWORK", s.context.getNetworkName());
        // Analyze replaces the root's content with the analysis panel.
        assertTrue(s.root.getComponent(0) instanceof AnalysisPanel);

        // reloading the names leaves no database session open
        try (Connection db = DriverManager.getConnection(Sample.DB_URL, "mdnetwork", "mdnetwork")) {
            // Long.MAX_VALUE makes the first read return at once; the count includes the session
            // of db itself.
            long before = sessions(db, Long.MAX_VALUE);
            // With two reloads, a session left open by either would keep the count above before
            // until sessions gives up.
            names.setSelectedIndex(0);
            names.setSelectedIndex(0);
            assertTrue(sessions(db, before) <= before);
        }
    }

    @Test
    void logicalNetworkHasNoMapAndNoPartitionOutlines() throws Exception {
        Sample s = new Sample().open("LOGICAL_NETWORK");
        // The button is looked up once, so after the switch below this same component must be
        // enabled again.
        JButton mbrs = Sample.all(s.root, JButton.class).stream().filter(b -> b.getText().equals("MBRs")).findFirst()
                .orElseThrow();
        assertFalse(s.context.isSpatialNetwork());
        assertFalse(mbrs.isEnabled());
        assertEquals(List.of("14.0 [1, 2, 3, 4, 5]"), s.analyze(NetworkContext.ANALYSIS_SHORTEST_PATH));
        // The network isn't spatial, so no result image is expected.
        assertNull(s.context.getResultImage());
        assertEquals("0", s.context.getNetworkInfo().get("Number Of Partitions"));

        s.open("SAMPLE_NETWORK");
        assertTrue(mbrs.isEnabled());
    }

    @Test
    void networkInfoShowsCountsTablesAndTheReloadedConfig() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        Map<String, String> info = clickNetworkName(s);
        assertEquals("25", info.get("Number Of Nodes"));
        assertEquals("77", info.get("Number Of Links"));
        assertEquals("4", info.get("Number Of Partitions"));
        assertEquals("SAMPLE_NODE", info.get("Node Table Name"));
        assertEquals("SAMPLE_LINK", info.get("Link Table Name"));
        assertEquals("SAMPLE_PART", info.get("Partition Table Name"));
        assertEquals("20000 nodes", info.get("Cache Size"));
        assertEquals("false", info.get("Load From BLOB?"));
        assertEquals("1, 2", info.get("Resident Partitions"));

        // a config of the network's own stands until "Configure" reads LODConfigs.xml again
        LODNetworkManager.getConfigManager().loadConfig(new ByteArrayInputStream(
                ("<LODConfigs><config network='sample_network' readFromBlob='true'>"
                 + "<cachingPolicy linkLevel='1' maxNumberOfNodes='7' residentPartitions='3'/></config></LODConfigs>")
                        .getBytes()));
        // The info read before is dropped, so the next click builds it from the config just
        // loaded.
        s.context.cleanNetworkInfo();
        assertEquals("7 nodes", clickNetworkName(s).get("Cache Size"));
        // Each call clicks the name again and reads whichever info windows are showing.
        assertEquals("true", clickNetworkName(s).get("Load From BLOB?"));
        s.press("Main");
        // Configure is on the data source panel, reached by Main; displayAnalysisPanel then
        // returns without pressing Analyze.
        s.press("Configure");
        s.controller.displayAnalysisPanel();
        assertEquals("20000 nodes", clickNetworkName(s).get("Cache Size"));
        // No other dialog appeared since this Sample was made.
        assertEquals(List.of("Info: Configuration has been reloaded"), Sample.dialogs);
    }

    @Test
    void switchingTheDataSourceClearsTheResultsOfAnotherNetworkOnly() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        // Compute and MBRs leave a result text, a result image and a partition image to keep or
        // clear.
        s.press("Compute");
        s.press("MBRs");
        String text = s.context.getResultText();
        s.open("SAMPLE_NETWORK");
        // assertSame checks the very String object, so reopening the same network must keep the
        // text, not rebuild it.
        assertSame(text, s.context.getResultText());
        assertNotNull(s.context.getResultImage());
        assertNotNull(s.context.getPartitionImage());
        s.open("LOGICAL_NETWORK");
        assertNull(s.context.getResultText());
        assertNull(s.context.getResultImage());
        assertNull(s.context.getPartitionImage());
    }

    @Test
    void aFieldThatDoesNotParseStopsTheCommand() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.context.cleanAnalysisResults(null, null, null, null);
        Sample.all(s.root, JTextField.class).get(2).setText("12x"); // Start Node ID
        s.press("Compute");
        // After the title comes the message of the NumberFormatException that parsing "12x" as a
        // number throws.
        assertEquals(List.of("Network Context Error: For input string: \"12x\""), Sample.dialogs);
        // A null text shows Compute wrote no result after the parse failure.
        assertNull(s.context.getResultText());
    }

    @Test
    void theChosenLogLevelReachesTheLogger() throws Exception {
        Sample s = new Sample();
        JComboBox<?> names = Sample.all(s.root, JComboBox.class).get(0);
        // Index 0 reloads the names, so SAMPLE_NETWORK can be chosen on this fresh Sample.
        names.setSelectedIndex(0);
        names.setSelectedItem("SAMPLE_NETWORK");
        // At FATAL, Compute is expected to write nothing at all to stderr.
        assertEquals("", logOfCompute(s, "FATAL"));
        assertTrue(logOfCompute(s, "INF0").contains("INFO: SELECT link_id"));
    }

    @Test
    void anOperationShowsOnlyTheInputsItReads() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        // On the analysis panel the first combo box is the operation list.
        JComboBox<?> operations = Sample.all(s.root, JComboBox.class).get(0);
        // Choosing an operation sets it on the context and hides the inputs it doesn't read.
        operations.setSelectedItem("Nearest Neighbors");
        assertEquals(List.of("Link Level", "Start Node ID", "Start Link ID", "Start Percentage", "Number Of Neighbors"),
                     inputs(s));
        assertEquals(NetworkContext.ANALYSIS_NEAREST_NEIGHBORS, s.context.getOperation());
        operations.setSelectedItem("Within Reaching Cost");
        assertEquals(List.of("Link Level", "Start Node ID", "Start Link ID", "Start Percentage", "Within Cost"),
                     inputs(s));
        assertEquals(NetworkContext.ANALYSIS_WITHIN_REACHING_COST, s.context.getOperation());
    }

    @Test
    void resultReopensTheLastTextAndMainClosesTheNetworkInfo() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        // Windows left by earlier tests are disposed, so frames() sees only the ones this test
        // opens.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        s.press("Compute");
        // The result window opened by Compute is the only frame showing.
        Frame closed = frames().get(0);
        // WINDOW_CLOSING is what a frame's close button sends, and the result window is expected
        // to hide on it.
        closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
        assertEquals(List.of(), frames());
        s.press("Result");
        assertEquals("Result Text", frames().get(0).getTitle());
        assertEquals(s.context.getResultText(), Sample.all(frames().get(0), JTextArea.class).get(0).getText());
        // 1076.0 is the cost of the default path from node 1 to node 5.
        assertTrue(s.context.getResultText().contains("cost 1076.0"));

        clickNetworkName(s);
        // Clicking the name adds the network info window beside the result window.
        assertEquals(2, frames().size());
        s.press("Main");
        // Main closes the info window but leaves the result window open.
        assertEquals(List.of("Result Text"), frames().stream().map(Frame::getTitle).toList());
        assertTrue(s.root.getComponent(0) instanceof DataSourcePanel);
    }

    /**
     * Chooses the log level on the data source panel, opens the network and returns what Compute
     * writes to stderr, back on the data source panel.
     */
    private static String logOfCompute(Sample s, String level) {
        // Combo box 1 of the data source panel is the log level; index 0 holds the names.
        Sample.all(s.root, JComboBox.class).get(1).setSelectedItem(level);
        // Analyze opens the network selected earlier, with the chosen level.
        s.press("Analyze");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush pushes each line into the buffer as it is written.
        System.setErr(new PrintStream(log, true));
        try {
            s.press("Compute");
        } finally {
            // Restored in finally, so a failing Compute doesn't leave later tests writing into the
            // buffer.
            System.setErr(err);
        }
        // Main returns to the data source panel, where the next call chooses its level.
        s.press("Main");
        return log.toString();
    }

    /**
     * The labels of the analysis form whose field is shown and can be edited.
     */
    private static List<String> inputs(Sample s) {
        // The form is the parent of the first label, and its components alternate label and field.
        Container form = Sample.all(s.root, JLabel.class).get(0).getParent();
        List<String> shown = new ArrayList<>();
        // The bound i + 1 < count skips a trailing component with no partner.
        for (int i = 0; i + 1 < form.getComponentCount(); i += 2) {
            Component field = form.getComponent(i + 1);
            // A hidden or read-only field, or one that isn't a text field, doesn't count as an
            // input.
            if (form.getComponent(i).isVisible() && field.isVisible() && field instanceof JTextField
                && ((JTextField) field).isEditable()) {
                shown.add(((JLabel) form.getComponent(i)).getText());
            }
        }
        return shown;
    }

    /**
     * The sessions of the user mdnetwork, read again for up to five seconds while there are more
     * than atMost: the session of a closed connection ends a moment later.
     */
    private static long sessions(Connection db, long atMost) throws Exception {
        long count = 0;
        // At most 50 reads, 100 ms apart; the sleep sits in the update, so a read within the bound
        // ends the loop without waiting.
        for (int tries = 0; tries < 50; tries++, Thread.sleep(100)) {
            try (ResultSet rs = db.createStatement().executeQuery(
                    "SELECT count(*) FROM pg_stat_activity WHERE usename = 'mdnetwork'")) {
                rs.next();
                count = rs.getLong(1);
            }
            if (count <= atMost) {
                break;
            }
        }
        return count;
    }

    private static List<Frame> frames() {
        List<Frame> shown = new ArrayList<>();
        // Frame.getFrames also returns frames that are hidden or disposed, hence the isShowing
        // filter.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                shown.add(frame);
            }
        }
        return shown;
    }

    /**
     * Clicks the network name of the analysis panel and reads the rows of the info window.
     */
    private static Map<String, String> clickNetworkName(Sample s) {
        // Field 0 of the analysis panel is the network name.
        JTextField name = Sample.all(s.root, JTextField.class).get(0);
        // A single click, with click count 1 at (1, 1), is dispatched straight to the field.
        name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        Map<String, String> rows = new LinkedHashMap<>();
        for (Window window : Window.getWindows()) {
            // Hidden windows are skipped, so a closed info window is not read.
            for (NetworkInfoPanel panel : window.isShowing() ? Sample.all(window, NetworkInfoPanel.class)
                                                             : List.<NetworkInfoPanel>of()) {
                // The first two components are skipped and the rest are label and field pairs; a
                // later window's row replaces an earlier one with the same label.
                for (int i = 2; i + 1 < panel.getComponentCount(); i += 2) {
                    rows.put(((JLabel) panel.getComponent(i)).getText(), ((JTextField) panel.getComponent(i + 1)).getText());
                }
            }
        }
        return rows;
    }
}
