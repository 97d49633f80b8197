/*
 * Swaps between an analysis image and a partition image in one panel: each repaint method removes
 * the other image, adds its own, repaints it and revalidates so the layout shows the swap.
 */
import javax.swing.JPanel;

public class AnalysisResultPanel extends JPanel {
	private ResultImagePanel analysisImagePanel;
	private PartitionImagePanel partitionImagePanel;
	private NetworkController controller;

	public AnalysisResultPanel(NetworkController controller) {
		this.controller = controller;
		analysisImagePanel = new ResultImagePanel(controller); 
		partitionImagePanel = new PartitionImagePanel(controller);
		repaintResult();
	}

	public void repaintResult() {
		remove(partitionImagePanel);
		add(analysisImagePanel);
		analysisImagePanel.repaint();
		revalidate();
	}

	public void repaintPartitionMBRs() {
		remove(analysisImagePanel);
		add(partitionImagePanel);
		partitionImagePanel.repaint();
		revalidate();
	}
}
