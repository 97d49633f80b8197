/*
 * Builds the analysis form: a grid of labelled fields seeded from the controller's context, an
 * operation dropdown and a row of command buttons, all routed to one action handler. Every action
 * first copies the form into the context through refreshContext and is dropped if parsing fails.
 * The chosen command then calls the context and asks the controller to repaint or show results.
 * Choosing an operation shows only the rows that operation reads. Zoom and fit build a map
 * rectangle, send it to the context and repaint.
 */
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AnalysisParamPanel extends JPanel implements ActionListener {
	/**
	 * Order must match the cases in getAnalysisOperation, which maps each dropdown index to an
	 * operation code, so reordering these labels changes which operation runs.
	 */
	private static String[] analysisOptions = { "Shortest Path", "Nearest Neighbors", "Nearest Reaching Neighbors",
			"Within Cost", "Within Reaching Cost" };

	private JTextField networkNameField;
	private JComboBox analysisDropdown;
	private JLabel linkLevelLabel;
	private JLabel startNodeIdLabel;
	private JLabel endNodeIdLabel;
	private JLabel startLinkIdLabel;
	private JLabel startPercentageLabel;
	private JLabel endLinkIdLabel;
	private JLabel endPercentageLabel;
	private JLabel numNeighborsLabel;
	private JLabel withinCostLabel;

	private JTextField linkLevelField;
	private JTextField startNodeIdField;
	private JTextField endNodeIdField;
	private JTextField startLinkIdField;
	private JTextField startPercentageField;
	private JTextField endLinkIdField;
	private JTextField endPercentageField;
	private JTextField numNeighborsField;
	private JTextField withinCostField;

	private JButton computeButton;
	private JButton resultTextButton;
	private JButton partitionMBRButton;
	private JButton backButton;
	private JButton zoominButton;
	private JButton zoomoutButton;
	private JButton fitButton;

	/**
	 * Captured at the end of the constructor and put back after each command that shows the wait
	 * cursor.
	 */
	private Cursor oldCursor;

	private NetworkController controller;

	/**
	 * Every field is filled from the context once, here; afterwards only the name field and the
	 * MBR button follow the context, through refresh.
	 */
	public AnalysisParamPanel(NetworkController controller) {
		this.controller = controller;
		NetworkContext context = controller.getContext();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel paramPanel = new JPanel();
		add(paramPanel);
		JPanel buttonPanel = new JPanel();
		add(buttonPanel);

		// Eleven rows of two columns: network name, operation and nine parameter rows, each a
		// label beside its field.
		paramPanel.setLayout(new GridLayout(11, 2));

		paramPanel.add(new JLabel("Network Name"));
		networkNameField = new JTextField(context.getNetworkName());
		// Read-only, so a click on it fetches and shows network information instead of starting an
		// edit.
		networkNameField.setEditable(false);
		networkNameField.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent event) {
				doShowNetworkInfo();
			}

			public void mousePressed(MouseEvent event) {
			}

			public void mouseReleased(MouseEvent event) {
			}

			public void mouseEntered(MouseEvent event) {
			}

			public void mouseExited(MouseEvent event) {
			}
		});
		paramPanel.add(networkNameField);

		paramPanel.add(new JLabel("Network Analysis Operation"));
		analysisDropdown = new JComboBox(analysisOptions);
		analysisDropdown.setSelectedIndex(0);
		analysisDropdown.addActionListener(this);
		// The command string lets actionPerformed tell a dropdown change from a button press,
		// since all of them share this one listener.
		analysisDropdown.setActionCommand("SelectOperation");
		paramPanel.add(analysisDropdown);

		paramPanel.add(linkLevelLabel = new JLabel("Link Level"));
		linkLevelField = new JTextField(String.valueOf(context.getLinkLevel()));
		paramPanel.add(linkLevelField);

		paramPanel.add(startNodeIdLabel = new JLabel("Start Node ID"));
		startNodeIdField = new JTextField(String.valueOf(context.getStartNodeId()));
		paramPanel.add(startNodeIdField);

		paramPanel.add(endNodeIdLabel = new JLabel("End Node ID"));
		endNodeIdField = new JTextField(String.valueOf(context.getEndNodeId()));
		paramPanel.add(endNodeIdField);

		paramPanel.add(startLinkIdLabel = new JLabel("Start Link ID"));
		startLinkIdField = new JTextField(String.valueOf(context.getStartLinkId()));
		paramPanel.add(startLinkIdField);

		paramPanel.add(startPercentageLabel = new JLabel("Start Percentage"));
		startPercentageField = new JTextField(String.valueOf(context.getStartPercentage()));
		paramPanel.add(startPercentageField);

		paramPanel.add(endLinkIdLabel = new JLabel("End Link ID"));
		endLinkIdField = new JTextField(String.valueOf(context.getEndLinkId()));
		paramPanel.add(endLinkIdField);

		paramPanel.add(endPercentageLabel = new JLabel("End Percentage"));
		endPercentageField = new JTextField(String.valueOf(context.getEndPercentage()));
		paramPanel.add(endPercentageField);

		paramPanel.add(numNeighborsLabel = new JLabel("Number Of Neighbors"));
		numNeighborsField = new JTextField(String.valueOf(context.getNumNeighbors()));
		// Starts read-only; doSelectOperation unlocks this field and the cost field below for the
		// operations that read them.
		numNeighborsField.setEditable(false);
		paramPanel.add(numNeighborsField);

		paramPanel.add(withinCostLabel = new JLabel("Within Cost"));
		withinCostField = new JTextField(String.valueOf(context.getWithinCost()));
		withinCostField.setEditable(false);
		paramPanel.add(withinCostField);

		// With a non-zero row count GridLayout ignores the column count, so all seven buttons
		// share one row.
		buttonPanel.setLayout(new GridLayout(1, 4));
		computeButton = new JButton("Compute");
		computeButton.addActionListener(this);
		computeButton.setActionCommand("Compute");
		buttonPanel.add(computeButton);
		resultTextButton = new JButton("Result");
		resultTextButton.addActionListener(this);
		resultTextButton.setActionCommand("ResultText");
		buttonPanel.add(resultTextButton);
		partitionMBRButton = new JButton("MBRs");
		partitionMBRButton.addActionListener(this);
		partitionMBRButton.setActionCommand("PartitionMBR");
		buttonPanel.add(partitionMBRButton);

		zoominButton = new JButton("2X");
		zoominButton.addActionListener(this);
		zoominButton.setActionCommand("ZoomIn");
		buttonPanel.add(zoominButton);
		zoomoutButton = new JButton("0.5X");
		zoomoutButton.addActionListener(this);
		zoomoutButton.setActionCommand("ZoomOut");
		buttonPanel.add(zoomoutButton);
		fitButton = new JButton("Fit");
		fitButton.addActionListener(this);
		fitButton.setActionCommand("Fit");
		buttonPanel.add(fitButton);

		backButton = new JButton("Main");
		backButton.addActionListener(this);
		backButton.setActionCommand("Main");
		buttonPanel.add(backButton);

		// Index 0 is selected above, so this shows the shortest-path rows and hides the neighbour
		// and cost rows at start.
		doSelectOperation();

		oldCursor = getCursor();
	}

	public void actionPerformed(ActionEvent event) {
		// Parsing runs before every command, including zoom and dropdown changes, so a bad value
		// in any field stops them all.
		if (!refreshContext())
			return;

		// Commands are matched by the strings set in the constructor; an unmatched command does
		// nothing beyond the context refresh.
		if ("Compute".equals(event.getActionCommand())) {
			// The command runs on the event thread, so the wait cursor stays up until it returns;
			// the restore on the next line is reached only when the call returns normally.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doCompute();
			setCursor(oldCursor);
		} else if ("Main".equals(event.getActionCommand())) {
			doMain();
		} else if ("ResultText".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doResultText();
			setCursor(oldCursor);
		} else if ("PartitionMBR".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doPartitionMBR();
			setCursor(oldCursor);
		} else if ("SelectOperation".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doSelectOperation();
			setCursor(oldCursor);
		} else if ("ZoomIn".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doZoomIn();
			setCursor(oldCursor);
		} else if ("ZoomOut".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doZoomOut();
			setCursor(oldCursor);
		} else if ("Fit".equals(event.getActionCommand())) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			doFit();
			setCursor(oldCursor);
		}
	}

	/**
	 * Copies the form into the shared context before every command. A blank start or end node ID
	 * is stored as -1, but other blank fields keep the context's previous value. A parse error
	 * shows a dialog and returns false, so the command does not run. Fields parsed before the bad
	 * one stay applied, and the operation is not updated.
	 */
	private boolean refreshContext() {
		try {
			NetworkContext context = controller.getContext();
			if (linkLevelField.getText() != null && !linkLevelField.getText().trim().equals(""))
				context.setLinkLevel(Integer.valueOf(linkLevelField.getText()));
			if (startNodeIdField.getText() != null && !startNodeIdField.getText().trim().equals(""))
				context.setStartNodeId(Long.valueOf(startNodeIdField.getText()));
			else
				context.setStartNodeId(-1L);
			if (endNodeIdField.getText() != null && !endNodeIdField.getText().trim().equals(""))
				context.setEndNodeId(Long.valueOf(endNodeIdField.getText()));
			else
				context.setEndNodeId(-1L);
			if (startLinkIdField.getText() != null && !startLinkIdField.getText().trim().equals(""))
				context.setStartLinkId(Long.valueOf(startLinkIdField.getText()));
			if (endLinkIdField.getText() != null && !endLinkIdField.getText().trim().equals(""))
				context.setEndLinkId(Long.valueOf(endLinkIdField.getText()));
			if (startPercentageField.getText() != null && !startPercentageField.getText().trim().equals(""))
				context.setStartPercentage(Double.valueOf(startPercentageField.getText()));
			if (endPercentageField.getText() != null && !endPercentageField.getText().trim().equals(""))
				context.setEndPercentage(Double.valueOf(endPercentageField.getText()));
			if (numNeighborsField.getText() != null && !numNeighborsField.getText().trim().equals(""))
				context.setNumNeighbors(Integer.valueOf(numNeighborsField.getText()));
			if (withinCostField.getText() != null && !withinCostField.getText().trim().equals(""))
				context.setWithinCost(Double.valueOf(withinCostField.getText()));
			context.setOperation(getAnalysisOperation());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			// Some exceptions carry no message, so the class name is shown rather than an empty
			// dialog; the same pattern appears in each handler below.
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Network Context Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	// Maps the dropdown index to the analysis operation code
	private int getAnalysisOperation() {
		switch (analysisDropdown.getSelectedIndex()) {
		case 0:
			return NetworkContext.ANALYSIS_SHORTEST_PATH;
		case 1:
			return NetworkContext.ANALYSIS_NEAREST_NEIGHBORS;
		case 2:
			return NetworkContext.ANALYSIS_NEAREST_REACHING_NEIGHBORS;
		case 3:
			return NetworkContext.ANALYSIS_WITHIN_COST;
		case 4:
			return NetworkContext.ANALYSIS_WITHIN_REACHING_COST;
		// -1 matches no case in doSelectOperation, which then leaves every row as it was.
		default:
			return -1;
		}
	}

	private void doCompute() {
		try {
			// analyze works on the operation and parameters refreshContext just stored; the image
			// is redrawn and the text shown only if it did not throw.
			controller.getContext().analyze();
			controller.repaintAnalysisResult();
			controller.showResultText();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Analysis Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doMain() {
		// Closes the network information display before switching to the data source screen.
		controller.closeNetworkInfo();
		controller.displayDataSourcePanel();
	}

	private void doResultText() {
		// Only asks the controller to show the text; nothing is recomputed here.
		controller.showResultText();
	}

	private void doPartitionMBR() {
		try {
			// The rectangles are read into the context first, so the controller has them when it
			// switches the result area to the partition image.
			controller.getContext().readPartitionMBRs(1);
			controller.repaintPartitionMBRs();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Analysis Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doSelectOperation() {
		switch (getAnalysisOperation()) {
		case NetworkContext.ANALYSIS_SHORTEST_PATH:
			// Each case hides every parameter row first, then shows and unlocks only the rows its
			// operation reads, so rows from the previous operation do not stay visible.
			hideAllAnalysisInfo();

			startNodeIdLabel.setVisible(true);
			startNodeIdField.setVisible(true);
			startNodeIdField.setEditable(true);
			endNodeIdLabel.setVisible(true);
			endNodeIdField.setVisible(true);
			endNodeIdField.setEditable(true);
			startLinkIdLabel.setVisible(true);
			startLinkIdField.setVisible(true);
			startLinkIdField.setEditable(true);
			startPercentageLabel.setVisible(true);
			startPercentageField.setVisible(true);
			startPercentageField.setEditable(true);
			endLinkIdLabel.setVisible(true);
			endLinkIdField.setVisible(true);
			endLinkIdField.setEditable(true);
			endPercentageLabel.setVisible(true);
			endPercentageField.setVisible(true);
			endPercentageField.setEditable(true);
			break;
		// Both neighbour operations read the same inputs: a start node or link position and a
		// neighbour count.
		case NetworkContext.ANALYSIS_NEAREST_NEIGHBORS:
		case NetworkContext.ANALYSIS_NEAREST_REACHING_NEIGHBORS:
			hideAllAnalysisInfo();

			startNodeIdLabel.setVisible(true);
			startNodeIdField.setVisible(true);
			startNodeIdField.setEditable(true);
			startLinkIdLabel.setVisible(true);
			startLinkIdField.setVisible(true);
			startLinkIdField.setEditable(true);
			startPercentageLabel.setVisible(true);
			startPercentageField.setVisible(true);
			startPercentageField.setEditable(true);
			numNeighborsLabel.setVisible(true);
			numNeighborsField.setVisible(true);
			numNeighborsField.setEditable(true);
			break;
		case NetworkContext.ANALYSIS_WITHIN_COST:
		// Both cost operations read a start node or link position and a cost limit.
		case NetworkContext.ANALYSIS_WITHIN_REACHING_COST:
			hideAllAnalysisInfo();

			startNodeIdLabel.setVisible(true);
			startNodeIdField.setVisible(true);
			startNodeIdField.setEditable(true);
			startLinkIdLabel.setVisible(true);
			startLinkIdField.setVisible(true);
			startLinkIdField.setEditable(true);
			startPercentageLabel.setVisible(true);
			startPercentageField.setVisible(true);
			startPercentageField.setEditable(true);
			withinCostLabel.setVisible(true);
			withinCostField.setVisible(true);
			withinCostField.setEditable(true);
			revalidate();
			break;
		default:
			break;
		}
	}

	private void doZoomIn() {
		try {
			double[] mapMbr = controller.getContext().getCurrentMapMBR();
			if (mapMbr == null)
				return;
			// Ratio 0.5 halves the width and height about the same centre, a 2X zoom in.
			double zoomRatio = 0.5;
			mapMbr = zoom(mapMbr, zoomRatio);
			if (mapMbr == null)
				return;

			// The context receives the new rectangle, and the result area is repainted to draw it.
			controller.getContext().mvZoomRequest(mapMbr);
			controller.repaintAnalysisResult();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Zoom Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doFit() {
		try {
			// Fit sends the result's own rectangle without scaling it and returns quietly when
			// there is none.
			double[] mapMbr = controller.getContext().getAnalysisResultMBR();
			if (mapMbr == null)
				return;
			controller.getContext().mvZoomRequest(mapMbr);
			controller.repaintAnalysisResult();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Fit Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doZoomOut() {
		try {
			double[] mapMbr = controller.getContext().getCurrentMapMBR();
			if (mapMbr == null)
				return;
			// Ratio 2 doubles the width and height about the same centre, a 0.5X zoom out.
			double zoomRatio = 2;
			mapMbr = zoom(mapMbr, zoomRatio);
			if (mapMbr == null)
				return;

			controller.getContext().mvZoomRequest(mapMbr);
			controller.repaintAnalysisResult();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Zoom Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private double[] zoom(double[] mapMbr, double zoomRatio) {
		// A negative ratio is rejected; zero is allowed and collapses the rectangle to its centre
		// point.
		if (mapMbr == null || zoomRatio < 0)
			return null;
		// Indices 0 and 2 are x and 1 and 3 are y; abs keeps the extent positive even if the
		// corners arrive swapped. For {0,0,10,4} with ratio 0.5: extents 10 and 4, centre (5,2),
		// radii 2.5 and 1, result {2.5,1,7.5,3}.
		double zoomX = Math.abs(mapMbr[2] - mapMbr[0]);
		double zoomY = Math.abs(mapMbr[3] - mapMbr[1]);
		double centerx = (mapMbr[0] + mapMbr[2]) / 2;
		double centery = (mapMbr[1] + mapMbr[3]) / 2;

		double radiusX = zoomX * zoomRatio / 2;
		double radiusY = zoomY * zoomRatio / 2;

		// A new array in the same layout; the minimum corner always comes first because both radii
		// are non-negative.
		double[] zoomMbr = new double[4];
		zoomMbr[0] = centerx - radiusX;
		zoomMbr[1] = centery - radiusY;
		zoomMbr[2] = centerx + radiusX;
		zoomMbr[3] = centery + radiusY;

		return zoomMbr;
	}

	/**
	 * The link level row is not touched, so it stays visible for every operation.
	 */
	private void hideAllAnalysisInfo() {
		startNodeIdLabel.setVisible(false);
		startNodeIdField.setVisible(false);
		endNodeIdLabel.setVisible(false);
		endNodeIdField.setVisible(false);
		startLinkIdLabel.setVisible(false);
		startLinkIdField.setVisible(false);
		endLinkIdLabel.setVisible(false);
		endLinkIdField.setVisible(false);
		startPercentageLabel.setVisible(false);
		startPercentageField.setVisible(false);
		endPercentageLabel.setVisible(false);
		endPercentageField.setVisible(false);
		numNeighborsLabel.setVisible(false);
		numNeighborsField.setVisible(false);
		withinCostLabel.setVisible(false);
		withinCostField.setVisible(false);
	}

	public void doShowNetworkInfo() {
		try {
			// showNetworkInfo below runs whether or not this threw, after the modal error dialog
			// is closed.
			controller.getContext().getNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null || msg.equals(""))
				msg = e.getClass().getName();
			JOptionPane.showMessageDialog(this, msg, "Show Network Information Error", JOptionPane.ERROR_MESSAGE);
		}

		controller.showNetworkInfo();
	}

	/**
	 * The MBR button is enabled only for a spatial network.
	 */
	public void refresh() {
		networkNameField.setText(controller.getContext().getNetworkName());
		partitionMBRButton.setEnabled(controller.getContext().isSpatialNetwork());
	}
}
