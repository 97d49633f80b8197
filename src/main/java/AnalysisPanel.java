/*
 * Stacks a parameter form above a result area, both built on one shared controller, and tracks
 * whether the result area is attached so the repaint methods can re-add it after removeResult
 * without adding it twice.
 */
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class AnalysisPanel extends JPanel {
	AnalysisParamPanel paramPanel;
	AnalysisResultPanel resultPanel;
	private NetworkController controller;

	boolean isResultAdded = false;

	public AnalysisPanel(NetworkController controller) {
		setOpaque(true);
		this.controller = controller;

		paramPanel = new AnalysisParamPanel(controller);
		resultPanel = new AnalysisResultPanel(controller);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(paramPanel);
		add(resultPanel);

		isResultAdded = true;
	}

	public void repaintResult() {
		addResult();
		resultPanel.repaintResult();
	}

	public void removeResult() {
		remove(resultPanel);
		isResultAdded = false;
	}

	public void addResult() {
		// The flag keeps the result panel from being added a second time when it is already a
		// child.
		if (!isResultAdded) {
			add(resultPanel);
			isResultAdded = true;
		}
	}

	public void repaintPartitionMBRs() {
		addResult();
		resultPanel.repaintPartitionMBRs();
	}

	public void refresh() {

		if (paramPanel != null)
			paramPanel.refresh();
	}
}
