/*
 * Builds the form for the database, network and map-service settings and starts the analysis from
 * it. The constructor fills the fields from the controller's shared NetworkContext, and every
 * button is routed through actionPerformed by its action command. The Analyze path tests both
 * connections, reloads the network list to confirm the chosen name, writes all field values back
 * into the context, and then has the controller swap in the analysis panel. The network combo box
 * is filled on demand: picking its first entry queries the database for the names.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.jdbc.pool.OracleDataSource;
import oracle.lbs.mapclient.MapViewer;

public class DataSourcePanel extends JPanel
        implements ActionListener {
    // setting
    private static final Dimension dsPanelDim = new Dimension(650, 370);
    /**
     * Listed in display order; getLogLevel maps each position to a number, so reordering this
     * array changes the level that is sent.
     */
    private static final String[] logLevelOptions = {"FATAL", "ERROR", "WARN", "INF0", "DEBUG", "FINEST"};
    // components
    private JTextField databaseUrlField;
    private JTextField databaseUserField;
    private JTextField databasePasswordField;
    /**
     * When the list is filled, index 0 holds a placeholder rather than a network name;
     * getNetworkName and the selection listener both rely on that.
     */
    private JComboBox networkNameComboBox;
    private JComboBox logLevelDropdown;
    private JTextField mvServiceUrlField;
    private JTextField mvDataSourceNameField;
    private JTextField mvBaseMapNameField;
    private JTextField imageWidthField;
    private JTextField imageHeightField;
    private JButton submitButton;
    private JButton configButton;
    private JButton validateButton;
    private JButton exitButton;
    private JPanel fieldPanel;
    private JPanel buttonPanel;

    // context
    private NetworkController controller;

    //-----------
    // Constructors and init methods:
    //-----------

    public DataSourcePanel(NetworkController controller) {
        super();
        super.setPreferredSize(DataSourcePanel.dsPanelDim);

        this.controller = controller;
        // The initial field texts come from this context, so the controller must create it before
        // it builds this panel.
        NetworkContext context = controller.getContext();
        super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        this.fieldPanel = new JPanel();
        super.add(this.fieldPanel);

        this.buttonPanel = new JPanel();
        super.add(this.buttonPanel);

        // init fieldPanel:
        // Row Column 1
        this.fieldPanel.add(new JLabel("Network Connection Parameters..."));
        // Empty labels fill the second grid column so that each label and its field share one row.
        this.fieldPanel.add(new JLabel(""));

        // Row Column 2
        this.fieldPanel.add(new JLabel("Network Database URL"));
        this.databaseUrlField = new JTextField(context.getDatabaseUrl());
        this.fieldPanel.add(this.databaseUrlField);

        // layout
        this.fieldPanel.setLayout(new GridLayout(14, 2));

        // Row 3
        this.fieldPanel.add(new JLabel("Network Database User"));
        // The grid set just above applies when the panel is laid out, so it also places the
        // components added before it. With 26 components and 14 rows, GridLayout works out (26 +
        // 13) / 14 = 2 columns, which leaves the last row empty.
        this.databaseUserField = new JTextField(context.getDatabaseUser());
        this.fieldPanel.add(this.databaseUserField);

        // Row 4
        this.fieldPanel.add(new JLabel("Network Database Password"));
        this.databasePasswordField = new JTextField(context.getDatabasePassword());
        this.fieldPanel.add(this.databasePasswordField);

        // Row 5
        this.fieldPanel.add(new JLabel("Network Name"));
        this.networkNameComboBox = new JComboBox();
        // This placeholder sits at index 0; selecting it (see the listener below) starts the first
        // database load.
        this.networkNameComboBox.addItem("Load Network Names...");
        this.fieldPanel.add(this.networkNameComboBox);

        // Row 6
        this.fieldPanel.add(new JLabel("Log Level"));
        this.logLevelDropdown = new JComboBox(DataSourcePanel.logLevelOptions);
        // Index 3 is preselected, and getLogLevel maps it to level 4.
        this.logLevelDropdown.setSelectedIndex(3);
        this.fieldPanel.add(this.logLevelDropdown);

        // Row 7
        this.fieldPanel.add(new JLabel(""));
        this.fieldPanel.add(new JLabel(""));

        // Row 8
        this.fieldPanel.add(new JLabel("MapViewer Parameters..."));
        this.fieldPanel.add(new JLabel(""));

        // Row 9
        this.fieldPanel.add(new JLabel("Map Viewer Service URL"));
        this.mvServiceUrlField = new JTextField(context.getMvServiceUrl());
        this.fieldPanel.add(this.mvServiceUrlField);

        // Row 10
        this.fieldPanel.add(new JLabel("Map Viewer Data Source Name"));
        this.mvDataSourceNameField = new JTextField(context.getMvDataSourceName());
        this.fieldPanel.add(this.mvDataSourceNameField);

        // Row 11
        this.fieldPanel.add(new JLabel("Map Viewer Base Map"));
        this.mvBaseMapNameField = new JTextField(context.getMvBaseMapName());
        this.fieldPanel.add(this.mvBaseMapNameField);

        // Row 12, shared in two columns
        this.fieldPanel.add(new JLabel("Image Width"));
        // The context's dimension is cut to whole pixels for display; refreshDataSource parses
        // these texts back with Integer.parseInt.
        this.imageWidthField = new JTextField(String.valueOf((int) context.getImageDimension().getWidth()));
        this.fieldPanel.add(this.imageWidthField);

        // Row 13, shared in two columns
        this.fieldPanel.add(new JLabel("Image Height"));
        this.imageHeightField = new JTextField(String.valueOf((int) context.getImageDimension().getHeight()));
        this.fieldPanel.add(this.imageHeightField);

        //-------------
        // init buttonPanel:
        //-------------

        this.buttonPanel.setLayout(new GridLayout(1, 2));

        // With one row and four buttons, GridLayout(1, 2) computes (4 + 1 - 1) / 1 = 4 columns, so
        // all the buttons share one row.
        this.submitButton = new JButton("Analyze");
        this.submitButton.addActionListener(this);
        // actionPerformed dispatches on this string, so it must match the literal tested there.
        this.submitButton.setActionCommand("ToAnalysis");
        this.buttonPanel.add(this.submitButton);

        this.configButton = new JButton("Configure");
        this.configButton.addActionListener(this);
        this.configButton.setActionCommand("config");
        this.buttonPanel.add(this.configButton);

        this.validateButton = new JButton("Validate Connection");
        this.validateButton.addActionListener(this);
        this.validateButton.setActionCommand("validate");
        this.buttonPanel.add(this.validateButton);

        this.exitButton = new JButton("Exit");
        this.exitButton.addActionListener(this);
        this.exitButton.setActionCommand("exit");
        this.buttonPanel.add(this.exitButton);

        // listeners
        this.networkNameComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the placeholder at index 0 starts a reload; choosing a real name only
                // changes the selection.
                if (DataSourcePanel.this.networkNameComboBox.getSelectedIndex() == 0) {
                    DataSourcePanel.this.loadNetworkNamesToComboBox();
                }
            }
        });
    }

    //--------------
    // Action listener method
    //--------------

    public void actionPerformed(ActionEvent e) {
        // Any exception from the handlers ends up in the catch below and is shown in a dialog, so
        // none reaches the event thread.
        try {
            // click "ToAnalysis" button
            if ("ToAnalysis".equals(e.getActionCommand())) {
                // Both connections are tested first, so a bad URL or credential stops the flow
                // before the network list is queried or the context changes.
                this.checkConnection();
                // getNetworkName reloads the combo box from the database and returns null if the
                // placeholder was selected or the old name is gone.
                if (this.getNetworkName() == null) {
                    JOptionPane.showMessageDialog(this, "No Network Selected", "data source Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // refreshDataSource calls getNetworkName again, so the list is queried a second
                // time.
                this.refreshDataSource();
                this.doToAnalysis();
            }
            // click "Configure" button
            else if ("config".equals(e.getActionCommand())) {
                this.doConfig();
            }
            // click "Validate" button
            else if ("validate".equals(e.getActionCommand())) {
                this.checkConnection();
                JOptionPane.showMessageDialog(this, "Connection validated", "Info",
                        JOptionPane.INFORMATION_MESSAGE);
            }
            // click "Exit" button
            else if ("exit".equals(e.getActionCommand())) {
                System.exit(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = ex.getMessage();
            // An exception without a message is shown by its fully qualified class name, so the
            // dialog is never blank.
            if (msg == null || msg.equals("")) {
                msg = ex.getClass().getName();
            }
            JOptionPane.showMessageDialog(this, msg, "Data source Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    //------------
    // "Submit" button related methods
    //------------

    private void refreshDataSource()
            throws Exception {
        NetworkContext context = this.controller.getContext();
        int logLevel = getLogLevel(this.logLevelDropdown.getSelectedIndex());

        // Every value is read from the fields as typed right now. A non-numeric width or height
        // makes Integer.parseInt throw before context.refreshDataSource is called, and
        // actionPerformed reports the error.
        context.refreshDataSource(
                this.databaseUrlField.getText(), this.databaseUserField.getText(),
                this.databasePasswordField.getText(), getNetworkName(),
                this.mvServiceUrlField.getText(), this.mvDataSourceNameField.getText(),
                this.mvBaseMapNameField.getText(),
                new Dimension(Integer.parseInt(this.imageWidthField.getText()),
                        Integer.parseInt(this.imageHeightField.getText())),
                logLevel);
    }

    private void doToAnalysis() {
        // The controller replaces this form with the analysis panel in the shared root container
        // and refreshes that panel.
        this.controller.displayAnalysisPanel();

    }

    //----------------------------
    // "Configure" button methods
    //----------------------------

    private void doConfig() {
        try {
            // reloadConfig re-reads the XML configuration and clears the context's network info. A
            // failure is caught here rather than in actionPerformed, so it appears under the plain
            // "Error" title.
            this.controller.reloadConfig();
            JOptionPane.showMessageDialog(this, "Configuration has been reloaded",
                    "Info", JOptionPane.INFORMATION_MESSAGE);
            this.controller.getContext().cleanNetworkInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = ex.getMessage();
            if (msg == null || msg.equals("")) {
                msg = ex.getClass().getName();
            }
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    //--------------
    // internal tools methods
    //--------------

    private boolean getLoadFromBlob(int index) {
        switch (index) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return true;
        }
    }

    // converts the log level dropdown index to log level
    private int getLogLevel(int index) {
        // Positions 0 to 5 give 9, 7, 5, 4, 3 and 0, so the first entry gives the highest number.
        // Any other index, such as -1 when nothing is selected, falls back to 4, the same as the
        // default position 3.
        switch (index) {
            case 0:
                return 9;
            case 1:
                return 7;
            case 2:
                return 5;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 0;
            default:
                return 4;
        }
    }

    /**
     * Reloads the names from the database and then selects the previous name again by its text.
     * Returns null when the placeholder or nothing was selected, or the name is no longer listed.
     * If a name appears twice, the last match is kept.
     */
    private String getNetworkName()
            throws Exception {
        if (this.networkNameComboBox == null) {
            return null;
        }

        // reload combobox:
        int oldSelected = this.networkNameComboBox.getSelectedIndex();
        String networkName = (String) this.networkNameComboBox.getSelectedItem();

        this.loadNetworkNamesToComboBox();

        int selected = 0;
        // Only a real earlier choice is looked up again. Example: "NET_A" was at index 2, and the
        // reload lists the placeholder, "NET_B", "NET_A", so the loop finds index 2 again. If
        // "NET_A" is gone, selected stays 0 and null is returned.
        if (oldSelected > 0) {
            for (int i = 0; i < this.networkNameComboBox.getItemCount(); i++) {
                if (networkName.equals((String) this.networkNameComboBox.getItemAt(i))) {
                    selected = i;
                }
            }
            this.networkNameComboBox.setSelectedIndex(selected);
            if (selected == 0) {
                return null;
            } else {
                return (String) this.networkNameComboBox.getSelectedItem();
            }
        } else {
            return null;
        }
    }

    private void loadNetworkNamesToComboBox() {
        // A null array means the query failed. An empty array is a success and leaves only the
        // placeholder.
        String[] netNameArray = this.getNetworkNamesFromDB();
        if (netNameArray != null) {
            // Clearing first and then adding the placeholder puts it at index 0 before any name is
            // appended.
            this.networkNameComboBox.removeAllItems();
            this.networkNameComboBox.addItem("Select/Reload Network");
            if (this.networkNameComboBox.getItemCount() > 1) { // to avoid repeated loading
                return;
            }
            for (int i = 0; i < netNameArray.length; i++) {
                this.networkNameComboBox.addItem(netNameArray[i]);
            }
        } else {
            if (this.networkNameComboBox != null) {
                this.networkNameComboBox.removeAllItems();
            }
            // On failure the combo box is left empty, without the placeholder.
            JOptionPane.showMessageDialog(this,
                    "Network Names Loading Error, Check DB connection", "Data source Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private String[] getNetworkNamesFromDB() {
        String[] networkNameArray = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.createStatement();
            // Reads the current user's network names from the Oracle Spatial network metadata
            // view; no rows give an empty array, not null.
            ResultSet rs = stmt.executeQuery("SELECT network FROM user_sdo_network_metadata");
            ArrayList<String> networkNameList = new ArrayList<String>();
            while (rs.next()) {
                networkNameList.add(rs.getString(1));
            }
            networkNameArray = networkNameList.toArray(new String[]{});
        } catch (Throwable t) {
            networkNameArray = null;
        } finally {
            // Each close is wrapped on its own, so a failing or null statement (when no connection
            // was opened) does not stop the connection from closing; under JDBC, closing the
            // statement also closes its ResultSet.
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
            // Returning from finally makes the method return normally with whatever value was set
            // above.
            return networkNameArray;
        }
    }

    // connections validation
    private void checkConnection()
            throws Exception {
        // db
        Connection conn = this.getConnection();
        if (conn != null) {
            conn.close();
        }
        // map viewer
        this.checkMapViewerConnection();
    }

    private Connection getConnection()
            throws Exception {
        // Uses the current field texts, not the context, so it tests exactly what is typed. Any
        // failure is replaced by a fixed message, and the original cause is not attached.
        try {
            OracleDataSource ods = new OracleDataSource();
            ods.setURL(this.databaseUrlField.getText());
            ods.setUser(this.databaseUserField.getText());
            ods.setPassword(this.databasePasswordField.getText());
            return ods.getConnection();
        } catch (Exception e) {
            throw new Exception("DB Connection Error");
        }
    }

    private void checkMapViewerConnection()
            throws Exception {
        // Builds a MapViewer client from the typed URL and data source name and runs it; any
        // exception becomes a fixed message without its cause.
        try {
            MapViewer mapViewer = new MapViewer(this.mvServiceUrlField.getText());
            mapViewer.setDataSourceName(this.mvDataSourceNameField.getText());
            mapViewer.run();
        } catch (Exception e) {
            throw new Exception("MapViewer Connection Error");
        }
    }
}
