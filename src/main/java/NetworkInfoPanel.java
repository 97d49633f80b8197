/*
 * Shows the current network's name and its info entries as a two-column grid of labels and
 * read-only text fields, all taken from the controller's context. The constructor fills the grid
 * once, and refresh rebuilds every row, so the controller calls refresh to show new data.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NetworkInfoPanel
        extends JPanel {
    // setting
    private static final Dimension dim = new Dimension(500, 270);

    // controller
    NetworkController controller;

    //-----------
    // Constructors and init methods:
    //-----------

    public NetworkInfoPanel(NetworkController controller) {
        super();
        this.controller = controller;
        super.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The content is built right away, so the context and its network info map must already
        // exist.
        this.refresh();
    }

    public Dimension getPreferredSize() {
        // The size stays fixed no matter how many rows refresh adds.
        return NetworkInfoPanel.dim;
    }

    public void refresh() {
        // init context
        String networkName = this.controller.getContext().getNetworkName();
        HashMap<String, String> infoHashMap =
                this.controller.getContext().getNetworkInfo();
        // One extra row holds the heading; for example, 5 entries give a 6 by 2 grid.
        int numRows = infoHashMap.size() + 1;
        // Old rows are removed first so that repeated refreshes do not stack.
        this.removeAll();
        this.setLayout(new GridLayout(numRows, 2));
        this.add(new JLabel("Network " + networkName));
        this.add(new JLabel(""));
        Set<String> keySet = infoHashMap.keySet();
        // The context's map is a LinkedHashMap, so rows follow the order in which readNetworkInfo
        // put the entries. A null value is shown as an empty field.
        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            String key = it.next();
            String value = infoHashMap.get(key);
            if (value == null) {
                value = "";
            }
            this.add(new JLabel(key));
            JTextField textField = new JTextField(value);
            textField.setEditable(false);
            this.add(textField);
        }

        // revalidate lays out the new components, and repaint clears what the old ones drew.
        this.revalidate();
        this.repaint();
    }
}
